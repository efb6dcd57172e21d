/*
 * Shows one course bulletin in detail, with its author, text or embed link, first attached image
 * or paged resource links, and its comments, and lets the user post, edit and delete comments.
 * onResume reads the bulletin id from the intent and loads the bulletin. onLightBulletinLoaded
 * then builds the screen, starts the comment and link requests, and invalidates the options menu,
 * so onCreateOptionsMenu can decide which bulletin actions the user may take.
 * currentListOfComments and the children of commentListViewContainer are kept in step: every
 * insert or removal touches both, then checkComments recomputes the "view more" row. Requests
 * added to the shared CompositeDisposable are cancelled in onDestroy.
 */
package seltavan.app.courses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import html.HtmlTextCleaner;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.TextUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.Comment;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinCommentUpdateV1;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.model.jsonclasses.LightBulletinSubscriptionUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.StreamService;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.stream.LandscapeElementLinkView;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.ViewComment;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Objects;

import org.joda.time.DateTime;

import retrofit2.Response;

public class ActivityDetailViewCourseBulletin extends BaseActivity {
    /**
     * Intent extra key for the bulletin id; openThis and onResume use the same literal string
     * rather than this constant.
     */
    public static final String KEY_LIGHTBULLETIN_ID = "key_lightbulletin";
    /**
     * Page size for the first comment request made from onLightBulletinLoaded.
     */
    private final static int INITIAL_COMMENTS_TO_SHOW = 7;
    /**
     * Page size for older-comment requests, and the cap on the number shown in the "view more"
     * label.
     */
    private final static int EXTRA_COMMENTS_TO_LOAD = 5;
    /**
     * Bundle key for updatingCommentId across recreation; onSaveInstanceState and
     * onRestoreInstanceState use the same literal.
     */
    private final static String KEY_COMMENT_UPDATING = "key_comment_updating";
    /**
     * Made once in onCreate and reused for every comment long-click; showEditOrDeletePopup
     * replaces its content view each time.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Last bulletin received from the server; set by onLightBulletinReceived before any UI or menu
     * is built from it.
     */
    LightBulletin lightBulletin;
    int courseId;
    String courseName;
    CourseFeature courseFeature;
    PersonCourse personCourse;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.scrollViewContainer)
    NestedScrollView scrollViewContainer;
    @BindView(R.id.bulletin_detail_text)
    TextView streamText;
    @BindView(R.id.option_image)
    LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.containerLayout)
    LinearLayout elementLinksLayout;
    @BindView(R.id.profile_picture)
    ImageViewCircle profilePicture;
    @BindView(R.id.view_more_comments_container)
    LinearLayout viewMoreCommentsContainer;
    @BindView(R.id.view_more_comments_text)
    TextView viewMoreCommentsText;
    @BindView(R.id.comment_listview)
    LinearLayout commentListViewContainer;
    @BindView(R.id.edit_text_post_comment)
    EditTextBackEvent postCommentEditText;
    @BindView(R.id.post_comment_send_button)
    ImageView postCommentSendButton;
    @BindView(R.id.post_comment_container)
    LinearLayout postCommentsContainer;
    @BindView(R.id.post_comment_profile_image)
    ImageViewCircle postCommentProfilePicture;
    @BindView(R.id.comment_container)
    LinearLayout commentContainer;
    /**
     * Accumulates element links across pages; its identity marks the current pagination chain, so
     * replacing it makes callbacks of an older chain return early.
     */
    private ArrayList<ElementLink> elementLinksPaginationHolder;
    /**
     * Non-null while the edit box holds an existing comment being edited; the send button then
     * updates that comment instead of posting a new one.
     */
    private Long updatingCommentId;
    /**
     * Model copy of the comments shown in commentListViewContainer; the first entry after sorting
     * is the anchor for loading older comments.
     */
    private ListOfComment currentListOfComments;
    /**
     * Set while an older-comments request is running so repeated taps on "view more" start only
     * one request.
     */
    private boolean loadingComments = false;
    /**
     * Time of the last accepted send or bulletin load, in milliseconds; sends within 500 ms of it
     * are dropped.
     */
    private long lastPost = DateTime.now().getMillis();
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept so a rebuild can remove the watcher it added last time before adding a new one.
     */
    private android.text.TextWatcher postCommentTextWatcher;
    /**
     * Recomputed by setCanCreateBulletins on every options-menu build; gates the delete and
     * allow-comments items.
     */
    boolean canCreateBulletins = false;
    /**
     * Set in onLightBulletinLoaded by comparing the publisher's person id with the current
     * profile; gates the edit item and feeds setCanCreateBulletins.
     */
    boolean bulletinCreatedByCurrentUser = false;

    /**
     * Sends the inverse of the current allow-comments flag, so true becomes a request for false
     * and the reverse.
     */
    private void allowComments() {
        lightBulletin.getLightBulletinId();
        disposable.add(
                RetrofitSingleton.getAuth().create(CourseService.class)
                        .allowLightBulletinComments(lightBulletin.getLightBulletinId().longValue(), !lightBulletin.isAllowComments())
                        .subscribe(this::onAllowCommentsSuccess, this::onAllowCommentsError)
        );
    }

    /**
     * Toggles the user's comment-notification subscription by sending the inverse of isSubscribed
     * in the request body.
     */
    private void allowNotificationComments() {
        lightBulletin.getLightBulletinId();
        disposable.add(
                RetrofitSingleton.getAuth().create(StreamService.class)
                        .updateNotificationsForComment(
                                lightBulletin.getLightBulletinId(),
                                new LightBulletinSubscriptionUpdateV1(!lightBulletin.isSubscribed())
                        )
                        .subscribe(this::onAllowNotificationCommentsSuccess, this::onAllowNotificationCommentsError)
        );
    }

    /**
     * Returns true when the course features contain the bulletin-creation feature, and false when
     * findFeature finds none.
     */
    private boolean canCreateBulletin(CourseFeature coursefeature) {
        if (coursefeature.findFeature("Course.Bulletins.CreateBulletins") == null) {
            return false;
        }
        coursefeature.findFeature("Course.Bulletins.CreateBulletins.AllowAllUsersPostBulletin");
        return true;
    }

    /**
     * Recomputes the "view more" row from currentListOfComments, doing nothing before the first
     * comment list arrives.
     */
    private void checkComments(LightBulletin lightbulletin) {
        if (currentListOfComments == null) {
            return;
        }
        // k is the count still loadable, capped at EXTRA_COMMENTS_TO_LOAD: 12 gives 5, 3 gives 3,
        // 1 selects the singular text, and 0 or less hides the row.
        int i = currentListOfComments.numberOfCommentsCanDisplay();
        int k = i;
        if (i >= EXTRA_COMMENTS_TO_LOAD) {
            k = EXTRA_COMMENTS_TO_LOAD;
        }
        if (k <= 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
        } else {
            viewMoreCommentsText.setText(
                    getString(
                            k == 1 ?
                                    R.string.view_more_comments_single : R.string.view_more_comments,
                            String.valueOf(k)
                    )
            );
            // The click handler captures this bulletin, so loadMoreComments fetches for the same
            // one the list was built from.
            viewMoreCommentsContainer.setOnClickListener(view -> loadMoreComments(lightbulletin));
            viewMoreCommentsContainer.setVisibility(View.VISIBLE);
        }
        // Only shows the section; hiding it on an empty list is left to gotStreamComments and
        // hideCommentsAndPost.
        if (currentListOfComments.getTotal() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
        }
        commentContainer.requestLayout();
    }

    /**
     * Deletes on the server first; the view and model entry are removed only in
     * onDeleteCommentSuccess, so a failure leaves the comment shown.
     */
    private void deleteComment(ViewComment commentview, LightBulletin lightbulletin) {
        RetrofitSingleton.getAuth().create(StreamService.class)
                .deleteComment(commentview.getComment().getId())
                .subscribe(response -> onDeleteCommentSuccess(commentview, lightbulletin, response),
                        this::onDeleteCommentError);
    }

    /**
     * Asks for confirmation; the delete request is sent only from the positive button, and success
     * leaves the screen.
     */
    private void deleteLightBulletin() {
        AlertDialog.Builder alertdialog$builder = new AlertDialog.Builder(this);
        alertdialog$builder.setTitle(getString(R.string.delete_bulletin));
        alertdialog$builder.setMessage(getString(R.string.delete_bulletin_helpText));
        alertdialog$builder.setPositiveButton(getString(R.string.action_delete), (dialog, which) -> {
            lightBulletin.getLightBulletinId();
            disposable.add(RetrofitSingleton
                    .getAuth()
                    .create(CourseService.class)
                    .deleteLightBulletin(lightBulletin.getLightBulletinId().longValue())
                    .subscribe(this::onDeleteLightBulletinSuccess, this::onDeleteLightBulletinError));
        });
        alertdialog$builder.setNegativeButton(getString(R.string.action_cancel), ActivityDetailViewCourseBulletin::dismissDialog);
        alertdialog$builder.create().show();
    }

    /**
     * The item is always visible; only its title changes, to enable when not subscribed and to
     * disable when subscribed.
     */
    private void displayAllowNotificationOption(Menu menu) {
        if (!lightBulletin.isSubscribed()) {
            menu.findItem(R.id.action_allow_notification_for_comments).setTitle(getString(R.string.allow_notification_comments));
            menu.findItem(R.id.action_allow_notification_for_comments).setVisible(true);
        } else {
            menu.findItem(R.id.action_allow_notification_for_comments).setTitle(getString(R.string.disable_notification_comments));
            menu.findItem(R.id.action_allow_notification_for_comments).setVisible(true);
        }
    }

    /**
     * Switches the post box into edit mode for the given comment: the stored HTML is cleaned,
     * rendered to plain text, placed in the box with the cursor at the end, and the keyboard is
     * shown.
     */
    private void editInstantMessagePopulateEditText(ViewComment commentView) {
        updatingCommentId = commentView.getComment().getId();
        String text = Html.fromHtml(HtmlTextCleaner.clean(commentView.getComment().getCommentText())).toString();
        postCommentEditText.setText(text);
        postCommentEditText.requestFocus();
        postCommentEditText.setSelection(postCommentEditText.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    private void editLightBulletin() {
        ActivityCreateEditLightBulletin.openThis(this, courseId, courseName, personCourse, courseFeature, false, lightBulletin.getLightBulletinId());
    }

    /**
     * Requests one page of 100 links for the bulletin; the result handler appends it and requests
     * the next page, so pages 0, 1, 2… run one after another until an empty page arrives.
     */
    private void getLightBulletinElementLinks(int lightbulletinId, ArrayList<ElementLink> listExistingLinks, int paginationIndex) {
        disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
                .getLightBulletinElementLinks(
                        lightbulletinId,
                        paginationIndex,
                        100
                )
                .subscribe(links -> onLightBulletinElementLinksReceived(lightbulletinId, listExistingLinks,
                        paginationIndex, links), this::onElementLinksLoadError));
    }

    /**
     * Same paging as getLightBulletinElementLinks through the notification endpoint, but its
     * handler has no stale-chain check.
     */
    private void getNotificationElementLinks(int lightbulletinId, ArrayList<ElementLink> listExistingLinks, int paginationIndex) {
        disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
                .getNotificationElementLinks(
                        lightbulletinId,
                        paginationIndex,
                        100)
                .subscribe(links -> onNotificationElementLinksReceived(lightbulletinId, listExistingLinks,
                        paginationIndex, links), this::onNotificationElementLinksLoadError));
    }

    /**
     * Scans every ViewComment child; if more than one has the id, the last one wins, and when none
     * does it logs and returns null.
     */
    private ViewComment getViewComment(long commentId) {
        ViewComment cv = null;
        for (int i = 0; i < commentListViewContainer.getChildCount(); ++i) {
            if (commentListViewContainer.getChildAt(i) instanceof ViewComment) {
                ViewComment commentView = (ViewComment) commentListViewContainer.getChildAt(i);
                if (commentView.getComment().getId() == commentId) {
                    cv = commentView;
                }
            }
        }
        if (cv == null) {
            Log.appError("Couldn't find comment id of " + commentId + " when trying to find ViewComment view.");
        }
        return cv;
    }

    /**
     * Replaces the link cards with one card per link; a null list leaves the current cards
     * untouched.
     */
    private void gotListOfElementLinks(ArrayList<ElementLink> linkarraylist) {
        if (linkarraylist == null) {
            Log.appDev("listOfElementLink was null when trying to load resources for stream item.");
            return;
        }
        // Layout params are copied from the first child before the children are removed, so the
        // layout must hold at least one child when this runs.
        android.widget.LinearLayout.LayoutParams viewgrouplayoutparams = (android.widget.LinearLayout.LayoutParams) elementLinksLayout
                .getChildAt(0)
                .getLayoutParams();
        elementLinksLayout.removeAllViews();
        android.widget.LinearLayout.LayoutParams viewgroup = viewgrouplayoutparams;
        for (ElementLink elementlink : linkarraylist) {
            LandscapeElementLinkView itemView = new LandscapeElementLinkView(getActivity());
            itemView.setLayoutParams(viewgroup);
            itemView.setFocusable(true);
            itemView.setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(this, R.attr.colorTranslucent));
            itemView.setRadius(getResources().getDimensionPixelSize(R.dimen.card_radius));
            itemView.setElevation(getResources().getDimensionPixelSize(R.dimen.card_elevation));
            itemView.setElementLink(elementlink);
            elementLinksLayout.addView(itemView);
        }
    }

    /**
     * Inserts an older page at the top in date order: positions 0, 1, 2... keep the new page
     * sorted above the comments already shown. An empty page hides the "view more" row but still
     * falls through. loadingComments is cleared here and when a load fails.
     */
    private void gotMoreComments(LightBulletin lightbulletin, ListOfComment currentcomments) {
        // An empty page only hides the row; loop and sort below simply run over nothing.
        if (currentcomments.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
            Log.appDev("No more comments to load.");
            requestLayout();
        }
        // Sorting before the loop makes index 0, 1, 2… put the page in date order above the
        // comments already shown.
        currentcomments.sortByDate();
        int index = 0;
        for (Comment comment : currentcomments.getEntityArray()) {
            insertOrAddCommentToUI(lightbulletin, comment, index++, false);
            currentListOfComments.addComment(comment, false);
        }
        currentListOfComments.sortByDate();
        commentListViewContainer.requestLayout();
        loadingComments = false;
    }

    /**
     * Replaces the whole comment list: views are cleared and the model is swapped before
     * inserting, because insertOrAddCommentToUI and checkComments read currentListOfComments.
     */
    private void gotStreamComments(LightBulletin lightbulletin, ListOfComment currentcomments) {
        commentListViewContainer.removeAllViews();
        currentcomments.sortByDate();
        currentListOfComments = currentcomments;
        // An empty list hides both the "view more" row and the whole comment section, so
        // checkComments is never reached.
        if (currentcomments.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            return;
        }
        for (Object obj : currentcomments.getEntityArray()) {
            insertOrAddCommentToUI(lightbulletin, (Comment) obj, null, false);
        }
    }

    private void hideCommentsAndPost() {
        postCommentsContainer.setVisibility(View.GONE);
        commentContainer.setVisibility(View.GONE);
        requestLayout();
    }

    /**
     * Builds a ViewComment and adds it to the view and the model. A null insertPosition appends at
     * the bottom, as for new posts; an index inserts there, as for older pages. checkComments then
     * refreshes the "view more" row.
     */
    private void insertOrAddCommentToUI(LightBulletin lightbulletin, Comment comment, Integer insertPosition, boolean scrollToComment) {
        ViewComment commentView = new ViewComment(this);
        commentView.setComment(comment);
        // The long-click opens the edit/delete sheet for this comment.
        commentView.setOnLongClickListener(view -> onCommentLongClick(commentView, lightbulletin, view));
        if (insertPosition != null) {
            commentListViewContainer.addView(commentView, insertPosition);
        } else {
            commentListViewContainer.addView(commentView);
        }
        currentListOfComments.addComment(comment, scrollToComment);
        checkComments(lightbulletin);
    }

    private void onAllowCommentsError(Throwable throwable) throws Exception {
        Toast.makeText(this, "Oops, something went wrong", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Rebuilds the whole UI because the allow-comments flag decides whether the post box is shown.
     */
    private void onAllowCommentsSuccess(String s) throws Exception {

        commentListViewContainer.removeAllViews();
        loadLightBulletin(lightBulletin.getLightBulletinId(), true);
    }

    private void onAllowNotificationCommentsError(Throwable throwable) throws Exception {
        Toast.makeText(this, "Oops, something went wrong", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Reloads without rebuilding; only the notification item title depends on the new subscription
     * state.
     */
    private void onAllowNotificationCommentsSuccess(String s) throws Exception {
        loadLightBulletin(lightBulletin.getLightBulletinId(), false);
    }

    private void onDeleteCommentError(Throwable throwable) throws Exception {
        Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.comment_deleted_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the comment from the view and the model, then lets checkComments recount what can
     * still be loaded.
     */
    private void onDeleteCommentSuccess(ViewComment commentView, LightBulletin lightbulletin, Response response) throws Exception {
        commentListViewContainer.removeView(commentView);
        currentListOfComments.removeComment(commentView.getComment());
        Toast.makeText(getActivity(), getActivity().getString(R.string.comment_deleted), Toast.LENGTH_SHORT).show();
        checkComments(lightbulletin);

    }

    private void onDeleteLightBulletinError(Throwable throwable) throws Exception {
        Toast.makeText(this, "Oops, something went wrong", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Deleted bulletins cannot be shown, so the screen closes.
     */
    private void onDeleteLightBulletinSuccess(String s) throws Exception {
        onBackPressed();
    }

    /**
     * Negative-button handler for the delete-bulletin dialog; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }

    /**
     * The page index is that of the page just received.
     */
    private void onLightBulletinElementLinksReceived(int lightBulletinId, ArrayList<ElementLink> linkarraylist, int pageIndex, EntityListOfElementLink entitylistofelementlink) throws Exception {
        // Drops pages from a chain whose holder has been replaced by a later load.
        if (linkarraylist != elementLinksPaginationHolder) return;
        // An empty page marks the end: the accumulated list is rendered. Example: 100, then 30,
        // then 0 links gives three requests and renders 130 cards.
        if (entitylistofelementlink.getEntityArray().size() == 0) {
            gotListOfElementLinks(linkarraylist);
        } else {
            linkarraylist.addAll(entitylistofelementlink.getEntityArray());
            getLightBulletinElementLinks(lightBulletinId, linkarraylist, pageIndex + 1);
        }
    }

    /**
     * On failure, renders only the links carried as cached data in the error, if any; pages
     * gathered so far are not shown.
     */
    private void onElementLinksLoadError(Throwable throwable) throws Exception {
        EntityListOfElementLink entitylistof = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
        if (entitylistof == null || entitylistof.getEntityArray() == null) {
            return;
        }
        gotListOfElementLinks(entitylistof.getEntityArray());
    }

    private void onNotificationElementLinksReceived(int lightBulletinId, ArrayList<ElementLink> linkarraylist, int pageIndex, EntityListOfElementLink entitylistofelementlink) throws Exception {
        if (entitylistofelementlink.getEntityArray().size() == 0) {
            gotListOfElementLinks(linkarraylist);
        } else {
            linkarraylist.addAll(entitylistofelementlink.getEntityArray());
            getNotificationElementLinks(lightBulletinId, linkarraylist, pageIndex + 1);
        }
    }

    private void onNotificationElementLinksLoadError(Throwable throwable) throws Exception {
        EntityListOfElementLink entitylistof = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, throwable);
        if (entitylistof == null || entitylistof.getEntityArray() == null) {
            return;
        }
        gotListOfElementLinks(entitylistof.getEntityArray());
    }

    /**
     * Returning false reports the long-click as not consumed to the view system.
     */
    private boolean onCommentLongClick(ViewComment commentView, LightBulletin lightbulletin, View view) {
        showEditOrDeletePopup(commentView, lightbulletin);
        return false;
    }

    private void onCommentsLoaded(LightBulletin lightbulletin, ListOfComment listofcomment) throws Exception {
        gotStreamComments(lightbulletin, listofcomment);
    }

    /**
     * Offline or failed loads fall back to cached comments carried in the error; without cached
     * data the previous list stays as it was.
     */
    private void onLoadCommentsError(LightBulletin lightbulletin, Throwable throwable) throws Exception {
        ListOfComment listofcomment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, throwable);
        if (listofcomment != null) {
            gotStreamComments(lightbulletin, listofcomment);
        }
    }

    /**
     * Without the bulletin there is nothing to show, so the screen closes.
     */
    private void onLightBulletinLoadError(Throwable throwable) throws Exception {
        onBackPressed();
    }

    /**
     * rebuildUi true rebuilds the full UI. rebuildUi false only stores the bulletin and refreshes the
     * options menu, which is enough after a subscription or comment-permission state change that
     * doesn't touch the shown content.
     */
    private void onLightBulletinReceived(boolean rebuildUi, LightBulletin lightbulletin) throws Exception {
        // Stores the bulletin before rebuilding or invalidating the menu, because both read
        // this.lightBulletin.
        Objects.toString(lightbulletin);
        this.lightBulletin = lightbulletin;
        if (rebuildUi) {
            onLightBulletinLoaded();
        } else {
            invalidateOptionsMenu();
        }
    }

    private void onMoreCommentsLoaded(LightBulletin lightbulletin, ListOfComment listofcomment) throws Exception {
        gotMoreComments(lightbulletin, listofcomment);
    }

    /**
     * The flag is cleared first so "view more" can be tapped again even when no cached page comes
     * with the error.
     */
    private void onLoadMoreCommentsError(LightBulletin lightbulletin, Throwable throwable) throws Exception {
        loadingComments = false;
        ListOfComment listofcomment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, throwable);
        if (listofcomment != null) {
            gotMoreComments(lightbulletin, listofcomment);
        }
    }

    /**
     * Pressing back with the keyboard up leaves edit mode and discards the text in the box,
     * whether it was an edit or a new comment.
     */
    private void onImeBackPressed(EditTextBackEvent edittextbackevent, String s) {
        postCommentEditText.clearFocus();
        updatingCommentId = null;
        postCommentEditText.setText("");
    }

    /**
     * Closes the sheet before the box is filled, so the keyboard opens over the activity rather
     * than the sheet.
     */
    private void onEditCommentClick(ViewComment commentView, View view) {
        bottomSheetDialog.cancel();
        editInstantMessagePopulateEditText(commentView);
    }

    private void onDeleteCommentConfirmed(ViewComment commentView, LightBulletin lightbulletin, DialogInterface dialog, int which) {
        deleteComment(commentView, lightbulletin);
    }

    /**
     * Shows the delete confirmation, then cancels the bottom sheet so only the dialog stays on
     * screen.
     */
    private void showDeleteCommentDialog(ViewComment commentView, LightBulletin lightbulletin, View view) {
        getActivity().setTitle("");
        AlertDialog.Builder alertdialog$builder = new AlertDialog.Builder(getActivity());
        alertdialog$builder.setMessage(getActivity().getString(R.string.delete_comment_message));
        alertdialog$builder.setPositiveButton(getActivity().getString(R.string.action_delete),
                (dialog, which) -> onDeleteCommentConfirmed(commentView, lightbulletin, dialog, which));
        alertdialog$builder.setNegativeButton(getActivity().getString(R.string.action_cancel), null);
        AlertDialog alertdialog = alertdialog$builder.create();
        alertdialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // -2 is DialogInterface.BUTTON_NEGATIVE, so the Cancel button takes focus
                        // when the dialog opens.
                        View view = alertdialog.getButton(-2);
                        view.setFocusable(true);
                        view.requestFocus();
                    }
                }
        );
        alertdialog.show();
        bottomSheetDialog.cancel();
    }

    /**
     * Writes the new text into the comment and calls setComment with the same object so the view
     * redraws, then leaves edit mode.
     */
    private void onUpdateCommentSuccess(ViewComment commentView, String s, Response response) throws Exception {
        commentView.getComment().setCommentText(s);
        commentView.setComment(commentView.getComment());
        updatingCommentId = null;
        postCommentEditText.setText("");
        hideSoftKeyboard();
        Toast.makeText(getActivity(), getActivity().getString(R.string.comment_updated), Toast.LENGTH_SHORT).show();

    }

    private void onUpdateCommentError(Throwable throwable) throws Exception {
        Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.comment_updated_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * insertPosition is sent as the third argument of getCommentsViaPages with 0 as the second;
     * callers pass a count, 7 on first load and 5 when no comments are shown yet.
     */
    private void loadComments(LightBulletin lightbulletin, int insertPosition) {
        disposable.add(RetrofitSingleton.getAuth().create(StreamService.class)
                .getCommentsViaPages(lightbulletin.getLightBulletinId(), 0, insertPosition)
                .subscribe(comments -> onCommentsLoaded(lightbulletin, comments),
                        throwable -> onLoadCommentsError(lightbulletin, throwable)));
    }

    /**
     * rebuildUi is passed through to onLightBulletinReceived; failures close the screen.
     */
    private void loadLightBulletin(Integer lightBulletinId, boolean rebuildUi) {
        disposable.add(RetrofitSingleton.getAuth().create(CourseService.class)
                .getLightBulletin(lightBulletinId)
                .subscribe(bulletin -> onLightBulletinReceived(rebuildUi, bulletin), this::onLightBulletinLoadError));
    }

    /**
     * Builds the screen from lightBulletin; it runs on every load from onResume and after comments
     * are toggled, so it must tolerate running more than once.
     */
    private void onLightBulletinLoaded() {
        // The comment list shows as soon as a comment view is added and hides once the last one is
        // removed.
        commentListViewContainer.setOnHierarchyChangeListener(
                new android.view.ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parentview, View childview) {
                        commentListViewContainer.setVisibility(View.VISIBLE);
                    }

                    public void onChildViewRemoved(View parentview, View childview) {
                        if (((ViewGroup) parentview).getChildCount() < 1) {
                            commentListViewContainer.setVisibility(View.GONE);
                        }
                    }
                }
        );
        // The post box is shown unless the bulletin exists and disallows comments.
        if (lightBulletin != null && !lightBulletin.isAllowComments()) {
            postCommentsContainer.setVisibility(View.GONE);
        } else {
            postCommentsContainer.setVisibility(View.VISIBLE);
        }
        // Removing the previous watcher first keeps rebuilds from stacking watchers on the same
        // box.
        postCommentEditText.removeTextChangedListener(postCommentTextWatcher);
        postCommentEditText.addTextChangedListener(
                postCommentTextWatcher = new android.text.TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                        // The send button is clickable and drawn enabled only while the box has
                        // text; the content description follows the same state.
                        if (editable.length() > 0) {
                            postCommentSendButton.setClickable(true);
                            ThemeUtilsKt.addImageState(postCommentSendButton, android.R.attr.state_enabled);
                            postCommentSendButton.setContentDescription(getResources().getString(R.string.liveclassroom_action_sendText));
                        } else {
                            postCommentSendButton.setClickable(false);
                            ThemeUtilsKt.removeImageState(postCommentSendButton, android.R.attr.state_enabled);
                            postCommentSendButton.setContentDescription(getResources().getString(R.string.action_sendText_empty));
                        }
                    }

                    public void beforeTextChanged(CharSequence charsequence, int j, int k, int i1) {
                    }

                    public void onTextChanged(CharSequence charsequence, int j, int k, int i1) {
                        // Only warns once the text reaches max_char_stream; it does not cut the
                        // text.
                        if (postCommentEditText.getText().length() >= getResources().getInteger(R.integer.max_char_stream)) {
                            Toast.makeText(ActivityDetailViewCourseBulletin.this, getString(R.string.toomuchtext), 0).show();
                        }
                    }
                }
        );
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null && !PersonManager.getPersonProfile().getProfileImageUrl().isEmpty()) {
            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(),
                    postCommentProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        // Resetting here means a send within 500 ms of a load is ignored by
        // PostCommentClickListener.
        lastPost = DateTime.now().getMillis();
        if (lightBulletin.getPublishedBy() != null && !TextUtils.isNullOrEmpty(lightBulletin.getPublishedBy().getFullName())) {
            title.setText(lightBulletin.getPublishedBy().getFullName());
        }
        if (lightBulletin.getPublishedBy() != null && !TextUtils.isNullOrEmpty(lightBulletin.getPublishedBy().getProfileImageUrlSmall())) {
            ImageLoader.getInstance().displayImage(lightBulletin.getPublishedBy().getProfileImageUrlSmall(), profilePicture,
                    BitmapUtils.getDefaultDisplayOptions());
        }

        // Subtitle combines the relative time of getActiveFromDate with the course name taken from
        // the intent extras.
        this.subtitle.setText(
                this.getString(
                        R.string.course_bulletins_posted,
                        DateTimeUtils.getCourseBulletinRelativeTimeString(
                                this.getActivity(),
                                this.lightBulletin.getActiveFromDate()
                        ),
                        this.getIntent().getExtras().getString("key_course_name", null)
                )
        );

        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(
                    PersonManager.getPersonProfile().getProfileImageUrl(),
                    postCommentProfilePicture
            );
        }

        if (lightBulletin == null) {
            if (!TextUtils.isNullOrEmpty(lightBulletin.getText())) {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
                streamText.setTypeface(null, Typeface.ITALIC);
                streamText.setTextColor(getResources().getColor(R.color.greyText));
            } else {
                streamText.setVisibility(View.GONE);
            }
        } else {
            // Text wins when it is not empty or there is no embed URL; an empty text with an embed
            // URL shows the URL. Example: text "" and an embed link shows the link.
            if (!TextUtils.isNullOrEmpty(lightBulletin.getText()) || lightBulletin.getEmbedUrl() == null) {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
            } else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getEmbedUrl()))));
            }
        }
        if (lightBulletin != null) {
            // Must be set before the menu is invalidated below, because setCanCreateBulletins and
            // the edit item read it.
            if (lightBulletin.getPublishedBy() != null &&
                    lightBulletin.getPublishedBy().getPersonId() ==
                            PersonManager.getInstance().getPersonProfile().getPersonId()) {
                bulletinCreatedByCurrentUser = true;
            } else
                bulletinCreatedByCurrentUser = false;

            // Only the first attached image is shown, and only when the bulletin has no resources,
            // since the branch below hides it again.
            if (lightBulletin.getAttachedImages() != null &&
                    lightBulletin.getAttachedImages().size() > 0) {
                LightBulletinImage lightbulletinimage = lightBulletin.getAttachedImages().get(0);
                lightBulletinImageView.setLightBulletinImage(lightbulletinimage);
                lightBulletinImageView.setVisibility(View.VISIBLE);
                lightBulletinImageView.setFocusable(true);
            } else {
                lightBulletinImageView.setVisibility(View.GONE);
            }
            // With resources present, the image view is hidden and the link list is loaded page by
            // page. A new holder is made because pagination appends to it, and a chain still
            // running for the old one is dropped.
            if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources()) {
                elementLinksPaginationHolder = new ArrayList<>();
                getLightBulletinElementLinks(lightBulletin.getLightBulletinId(),
                        elementLinksPaginationHolder, 0);
                lightBulletinImageView.setVisibility(View.GONE);
                elementLinksLayout.setVisibility(View.VISIBLE);
            } else {
                elementLinksLayout.setVisibility(View.GONE);
            }
            // The first page of comments is requested on every rebuild; gotStreamComments clears
            // the old views when it arrives.
            loadComments(lightBulletin, INITIAL_COMMENTS_TO_SHOW);
            // A new listener per rebuild starts with lastTimeClicked at 0, so its click guard
            // begins open.
            postCommentSendButton.setOnClickListener(new PostCommentClickListener(this));
            postCommentSendButton.setClickable(false);
            postCommentSendButton.setContentDescription(getString(R.string.action_sendText_empty));
        } else {
            hideCommentsAndPost();
        }
        // Triggers onCreateOptionsMenu so the menu reflects the freshly loaded bulletin and author
        // flag.
        invalidateOptionsMenu();
    }

    /**
     * Opens this screen; the bulletin id is unboxed by putInt, so integer must be non-null.
     */
    public static void openThis(Context context, Integer organization, PersonCourse personcourse, CourseFeature coursefeature, String s, Integer integer) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(organization);
        bundle.putSerializable("key_person_course", personcourse);
        bundle.putSerializable("key_course_features", coursefeature);
        bundle.putString("key_course_name", s);
        bundle.putInt("key_lightbulletin", integer);
        BaseActivity.startActivityWithBundle(context, ActivityDetailViewCourseBulletin.class, bundle);
    }

    /**
     * Asks the whole window to lay out again after sections change visibility.
     */
    private void requestLayout() {
        getWindow().getDecorView().requestLayout();
    }

    /**
     * Uses exceptions for the deny cases: missing extras, no creation feature, or a user who is
     * neither admin nor author all end in the catch and leave the flag false. Any other exception,
     * such as a null personCourse, ends there too.
     */
    private void setCanCreateBulletins() {
        try {
            Bundle extras = getIntent().getExtras();
            CourseFeature coursefeature1;
            if (extras == null) {
                coursefeature1 = null;
            } else {
                coursefeature1 = (CourseFeature) extras.getSerializable("key_course_features");
            }
            if (coursefeature1 == null || !canCreateBulletin(coursefeature1)) {
                throw new Exception("Can not create Bulletins");
            }
            if (!personCourse.hasAdminPermissions() && !bulletinCreatedByCurrentUser) {
                throw new Exception("Can not edit this edit bulletin");
            }
            canCreateBulletins = true;
        } catch (Exception e) {
            canCreateBulletins = false;
        }
    }


    /**
     * Opens the sheet only when the comment may be edited or deleted; otherwise the long-click
     * does nothing.
     */
    private void showEditOrDeletePopup(ViewComment commentview, LightBulletin lightbulletin) {
        if (commentview.getComment().isAllowDeleteComment() ||
                commentview.getComment().isAllowEditComment()) {
            if (commentview.getComment().isAllowDeleteComment() ||
                    commentview.getComment().isAllowEditComment()) {
                bottomSheetDialog.setContentView(R.layout.view_long_click);
                ((TextView) bottomSheetDialog.findViewById(R.id.create_createdTime_textview_bottom_sheet))
                        .setText(
                                DateTimeUtils.getRelativeTimeString(
                                        commentview.getContext(),
                                        commentview.getComment().getCreatedDateTime().toDateTime()
                                )
                        );
                // Edit is hidden when the comment is not editable, or when the bulletin has
                // comments turned off even if the comment itself is editable.
                if (!commentview.getComment().isAllowEditComment() || lightbulletin != null && !lightbulletin.isAllowComments()) {
                    bottomSheetDialog.findViewById(R.id.edit_icon_bottom_sheet).setVisibility(View.GONE);
                }
                if (!commentview.getComment().isAllowDeleteComment()) {
                    bottomSheetDialog.findViewById(R.id.delete_icon_bottom_sheet).setVisibility(View.GONE);
                }
                // Listeners are set on both rows even when hidden; a row with visibility GONE
                // cannot be tapped.
                bottomSheetDialog.findViewById(R.id.edit_icon_bottom_sheet).setOnClickListener(view -> onEditCommentClick(commentview, view));
                bottomSheetDialog.findViewById(R.id.delete_icon_bottom_sheet).setOnClickListener(view -> showDeleteCommentDialog(commentview, lightbulletin, view));
                // With the delete row hidden, the divider inside the edit row is hidden too so no
                // stray line remains.
                if (bottomSheetDialog.findViewById(R.id.delete_icon_bottom_sheet).getVisibility() != View.VISIBLE) {
                    bottomSheetDialog.findViewById(R.id.edit_icon_bottom_sheet).findViewById(R.id.divider_top_in_bottom_sheet)
                            .setVisibility(View.GONE);
                }
                bottomSheetDialog.show();
                return;
            }
        }
    }

    /**
     * Sends the edited text; on success onUpdateCommentSuccess updates the shown comment, on
     * failure the box keeps its text and edit mode.
     */
    private void updateComment(ViewComment commentview, String s) {
        RetrofitSingleton.getAuth().create(StreamService.class)
                .updateComment(commentview.getComment().getId(), new LightBulletinCommentUpdateV1(s))
                .subscribe(response -> onUpdateCommentSuccess(commentview, s, response),
                        this::onUpdateCommentError);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View models created with the default factory here receive no creation extras.
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Rebuilds the list from the views each call, in on-screen order, skipping any child that is
     * not a ViewComment.
     */
    public ArrayList<Comment> getListOfVisibleComments() {
        ArrayList<Comment> listviewcomment = new ArrayList<>();
        for (int i = 0; i < commentListViewContainer.getChildCount(); ++i) {
            if (commentListViewContainer.getChildAt(i) instanceof ViewComment) {
                listviewcomment.add(((ViewComment) commentListViewContainer.getChildAt(i)).getComment());
            }
        }
        return listviewcomment;
    }

    public synchronized void loadMoreComments(LightBulletin lightbulletin) {
        // With no comments on screen there is no anchor id, so the first page is requested with
        // the smaller size instead.
        if (lightbulletin != null && getListOfVisibleComments().isEmpty()) {
            loadComments(lightbulletin, EXTRA_COMMENTS_TO_LOAD);
        } else {
            // A request is already running; extra taps are ignored until a success or error clears
            // the flag.
            if (loadingComments)
                return;
            loadingComments = true;
            // The first comment in currentListOfComments is the anchor id for the older page;
            // gotMoreComments inserts the result at the top.
            disposable.add(RetrofitSingleton.getAuth().create(StreamService.class)
                    .getCommentsViaId(lightbulletin.getLightBulletinId(),
                            currentListOfComments.getEntityArray().get(0).getId(),
                            false,
                            EXTRA_COMMENTS_TO_LOAD)
                    .subscribe(comments -> onMoreCommentsLoaded(lightbulletin, comments),
                            throwable -> onLoadMoreCommentsError(lightbulletin, throwable)));
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the slide-out transition and finishes, so every back path here, including errors,
        // leaves the same way.
        super.onBackPressed();
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getIntent().getExtras();
        this.setContentView(R.layout.activity_detail_view_bulletin);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
            this.getSupportActionBar().setTitle("");
        }

        // Created once and shared by every long-click popup.
        bottomSheetDialog = new BottomSheetDialog(this.getActivity(), R.style.BottomSheetDialog);
        // Must exist before onResume, which clears it on every resume.
        elementLinksPaginationHolder = new ArrayList<>();
        postCommentEditText.setOnEditTextImeBackListener(this::onImeBackPressed);
        // On a fresh start the send button begins drawn disabled until text is typed.
        if (bundle == null) {
            ThemeUtilsKt.removeImageState(postCommentSendButton, android.R.attr.state_enabled);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so item visibility always follows the
        // current lightBulletin and permissions.
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.detailed_course_bulletin, menu);
        setCanCreateBulletins();
        // Users allowed to manage bulletins get delete and the allow-comments toggle; only the
        // author also gets edit.
        if (canCreateBulletins && lightBulletin != null) {
            menu.findItem(R.id.action_delete_bulletin).setVisible(true);
            if(bulletinCreatedByCurrentUser)
                menu.findItem(R.id.action_edit_bulletin).setVisible(true);
            else
                menu.findItem(R.id.action_edit_bulletin).setVisible(false);
            if (!lightBulletin.isAllowComments()) {
                menu.findItem(R.id.action_allow_comments).setTitle(getString(R.string.allow_comments));
                menu.findItem(R.id.action_allow_comments).setVisible(true);
            } else {
                menu.findItem(R.id.action_allow_comments).setTitle(getString(R.string.disable_comments));
                menu.findItem(R.id.action_allow_comments).setVisible(true);
            }

            displayAllowNotificationOption(menu);
            return true;
        }
        // Everyone else sees no bulletin actions, and the notification toggle appears only once a
        // bulletin is loaded.
        menu.findItem(R.id.action_edit_bulletin).setVisible(false);
        menu.findItem(R.id.action_delete_bulletin).setVisible(false);
        menu.findItem(R.id.action_allow_comments).setVisible(false);
        if (lightBulletin == null)
            menu.findItem(R.id.action_allow_notification_for_comments).setVisible(false);
        else
            displayAllowNotificationOption(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests added to the composite so their callbacks do not run on a destroyed
        // activity.
        disposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {

            case R.id.action_delete_bulletin:
                deleteLightBulletin();
                return true;

            case R.id.action_edit_bulletin:
                editLightBulletin();
                return true;

            case R.id.action_allow_notification_for_comments:
                allowNotificationComments();
                return true;

            case R.id.action_allow_comments:
                allowComments();
                return true;

            case android.R.id.home:// Respond to the action bar's Up/Home button
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores edit mode so the next send after recreation still updates the comment instead
        // of posting a new one.
        if (savedInstanceState.containsKey("key_comment_updating")) {
            updatingCommentId = savedInstanceState.getLong("key_comment_updating");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 stands for "no bulletin id" when extras or the key are missing; such a start closes
        // the screen.
        int i = -1;

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            i = extras.getInt("key_lightbulletin", -1);
        }
        if (i == ((-1))) {
            this.onBackPressed();
        }
        // Clearing the holder at each resume empties the list any old pagination chain was still
        // filling.
        elementLinksPaginationHolder.clear();
        this.courseId = this.getIntent().getExtras().getInt("key_course_visit_course_id");
        this.courseName = this.getIntent().getExtras().getString("key_course_name", null);
        this.courseFeature = (CourseFeature) this.getIntent().getExtras().getSerializable("key_course_features");
        this.personCourse = (PersonCourse) this.getIntent().getExtras().getSerializable("key_person_course");
        BaseActivity.setAnalyticsScreenNameAndSend("Stream-Detail-View");
        // Reloads and rebuilds on every resume, so returning from the edit screen shows the
        // changed bulletin.
        loadLightBulletin(i, true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves only a non-null id; a missing key means no edit was in progress.
        if (updatingCommentId != null)
            bundle.putLong("key_comment_updating", updatingCommentId);
    }

    /**
     * Handles the send button: throttles taps, then either updates the comment in edit mode or
     * posts a new one.
     */
    private class PostCommentClickListener implements View.OnClickListener {
        /**
         * Reference to the activity, used for its methods and as the Toast context.
         */
        final ActivityDetailViewCourseBulletin activity;
        /**
         * Minimum gap in milliseconds between accepted taps.
         */
        private static final long CLICK_TIME_MAX_MS = 1000;
        private long lastTimeClicked;

        public PostCommentClickListener(ActivityDetailViewCourseBulletin activitydetailviewstream) {
            activity = activitydetailviewstream;
            lastTimeClicked = 0L;
        }

        /**
         * Appends the new comment at the bottom with the scroll flag set. When the user is neither
         * subscribed nor the author, the bulletin is reloaded with rebuildUi false, which refreshes
         * only the menu, including the notification toggle title.
         */
        private void onPostCommentSuccess(Comment comment) throws Exception {
            Toast.makeText(activity, activity.getString(R.string.addcomment_successful), Toast.LENGTH_SHORT).show();
            postCommentEditText.setText("");
            activity.insertOrAddCommentToUI(activity.lightBulletin, comment, null, true);
            hideSoftKeyboard();
            postCommentEditText.clearFocus();
            scrollViewContainer.fullScroll(View.FOCUS_DOWN);
            if (lightBulletin.isSubscribed() == false && lightBulletin.getPublishedBy() != null && PersonManager.getPersonProfile() != null &&
                    lightBulletin.getPublishedBy().getPersonId() != PersonManager.getPersonProfile().getPersonId()) {
                activity.loadLightBulletin(lightBulletin.getLightBulletinId(), false);
            }
        }

        private void onPostCommentError(Throwable throwable) throws Exception {

            Toast.makeText(activity, activity.getString(R.string.addcomment_failed), Toast.LENGTH_SHORT).show();
        }

        /**
         * Two guards apply: a tap is ignored unless 1000 ms have passed since the last accepted
         * tap, then dropped if within 500 ms of lastPost. Example: load at 10,000 and tap at
         * 10,300 passes the first guard, records 10,300, then fails the second, so the next tap
         * must come after 11,300.
         */
        public void onClick(View view) {
            if (lastTimeClicked + CLICK_TIME_MAX_MS < System.currentTimeMillis()) {
                lastTimeClicked = System.currentTimeMillis();
                if (lastPost + 500 > DateTime.now().getMillis()) {
                    Log.appDev("Hit max requests per N-ms for sending posts");
                    return;
                }
                lastPost = DateTime.now().getMillis();
                // Edit mode takes priority; if the edited comment's view is gone, edit mode ends
                // with a failure message and nothing is sent.
                if (updatingCommentId != null) {
                    ViewComment commentView = activity.getViewComment(updatingCommentId);
                    if (commentView == null) {
                        updatingCommentId = null;
                        Toast.makeText(activity, activity.getString(R.string.comment_updated_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.updateComment(commentView, postCommentEditText.getText().toString());
                } else {
                    BaseActivity.sendActionEventAnalytics("Post-a-stream-comment");
                    // New comments go to the server with the raw box text; the view is added only
                    // in onPostCommentSuccess, with the server's comment.
                    RetrofitSingleton.getAuth().create(StreamService.class)
                            .postComment(lightBulletin.getLightBulletinId(), postCommentEditText.getText().toString())
                            .subscribe(this::onPostCommentSuccess, this::onPostCommentError);
                }
            }
        }


    }
}
