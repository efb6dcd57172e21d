/*
 * Shows one stream item passed in through the intent: the publisher header, a relative-time
 * subtitle, the post text, an optional bulletin image, attached resource links and a comment
 * thread that can be posted to, edited, deleted and paged. onCreate reads the item and hands it to
 * loadStreamItem, which fills the header views and starts the network loads. Resource links arrive
 * 100 per page and are rendered once an empty page comes back. Comments load as a first page, and
 * loadMoreComments then inserts older batches above the existing rows. currentListOfComments
 * mirrors the ViewComment rows in commentListViewContainer, and checkComments recomputes the "view
 * more" row after every change. updatingCommentId switches the send button between posting and
 * updating, and it survives instance-state save and restore.
 */
package seltavan.app.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinCommentUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.StreamService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

import retrofit2.HttpException;

import org.joda.time.DateTime;

public class ActivityDetailViewStream extends BaseActivity {




    /**
     * Page size for the first comment request made from loadStreamItem.
     */
    private static final int INITIAL_COMMENTS_TO_SHOW = 7;
    /**
     * Batch size for each "view more" request, and also the cap on the number shown in the "view
     * more" label.
     */
    private static final int EXTRA_COMMENTS_TO_LOAD = 5;
    /**
     * Bundle key for updatingCommentId; it is written only while an edit is in progress.
     */
    private static final String KEY_COMMENT_UPDATING = "key_comment_updating";
    /**
     * Intent extra key; onCreate casts the Serializable stored under it to StreamItemV2, so the
     * extra must be present.
     */
    public static final String STREAM_ITEM_KEY = "stream_item_key";




    /**
     * Holds one ViewComment per displayed comment; a hierarchy listener set in onCreate ties this
     * container's visibility to its child count.
     */
    @BindView(R.id.commentListViewCOntiner) LinearLayout commentListViewContainer;
    @BindView(R.id.streamPostedCommentContainer) LinearLayout commentContainer;
    @BindView(R.id.postCommentsContainer) LinearLayout postCommentsContainer;
    @BindView(R.id.stream_detail_scroll_view) NestedScrollView scrollViewContainer;
    @BindView(R.id.linkLayoutContainer) LinearLayout elementLinksLayout;
    @BindView(R.id.postCommentSendButton) ImageView postCommentSendButton;
    @BindView(R.id.postCommentEditText) EditTextBackEvent postCommentEditText;
    /**
     * Row that triggers loadMoreComments; checkComments shows or hides it and gotMoreComments
     * hides it when a batch comes back empty.
     */
    @BindView(R.id.viewMoreCommentsContainer) LinearLayout viewMoreCommentsContainer;
    @BindView(R.id.lightbulletinimage) LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.viewMoreCommentsText) TextView viewMoreCommentsText;
    @BindView(R.id.postComentProfilePicture) ImageViewCircle streamPostCommentPicture;
    @BindView(R.id.streamDetailedViewTitle) TextView streamTitle;
    @BindView(R.id.streamDetailedViewSubtitle) TextView streamSubtitle;
    @BindView(R.id.streamPosotEditText) TextView streamText;
    @BindView(R.id.detailedViewProfilePicture) ImageViewCircle streamPostedProfilePicture;

    /**
     * Id of the comment currently being edited; null means the send button posts a new comment
     * instead of updating one.
     */
    private Long updatingCommentId;
    /**
     * Time of the last accepted send, used to drop sends that come within 500 ms of it;
     * loadStreamItem resets it as well.
     */
    private long lastPost = DateTime.now().getMillis();
    /**
     * Set while a "view more" request is in flight so overlapping requests are skipped; it is
     * cleared in gotMoreComments, or in the error path when no cached data exists.
     */
    private boolean loadingComments = false;
    /**
     * Stays null until the first comment page arrives in gotStreamComments; from then on each
     * insert, delete and "view more" reads it.
     */
    private ListOfComment currentListOfComments;
    /**
     * Accumulates paged element links; both link fetchers append into this same list before it is
     * rendered.
     */
    private ArrayList<ElementLink> elementLinksPaginationHolder;
    private StreamItemV2 streamItemV2;

    /**
     * One bottom sheet is reused for every long-press on a comment; showEditOrDeletePopup inflates
     * its content again each time.
     */
    BottomSheetDialog bottomSheetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so starting this activity without extras fails
        // here.
        streamItemV2 = (StreamItemV2) getIntent().getExtras().getSerializable(STREAM_ITEM_KEY);
        setContentView(R.layout.activity_stream_detail_view);
        setSupportActionBar(findViewById(R.id.stream_detail_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        // Created once here and reused, so showEditOrDeletePopup only has to reset its content
        // before showing it.
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Widget_App_BottomSheetDialogTheme);
        elementLinksPaginationHolder = new ArrayList<>();

        // The keyboard back key abandons any edit in progress: it drops focus, leaves edit mode
        // and empties the field.
        postCommentEditText.setOnEditTextImeBackListener((ctrl, text) -> {
            postCommentEditText.clearFocus();
            updatingCommentId = null;
            postCommentEditText.setText("");
        });

        loadStreamItem(streamItemV2);
        // The container becomes visible when any child is added and hides again only when the last
        // child is removed, for example after deleting the only comment.
        commentListViewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                commentListViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if(((ViewGroup)parent).getChildCount() < 1){
                    commentListViewContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the header views from the item, chooses which text to show, starts the link and
     * comment loads and wires the send button. Comments are only enabled when the item carries a
     * LightBulletin.
     */
    private void loadStreamItem(StreamItemV2 streamItemV2) {
        // Group notifications with resources fetch their links by notification id starting at page
        // 0, and the toolbar gets the downloads title.
        if (streamItemV2.isGroupNotificationWithResources()){
            getNotificationElementLinks(streamItemV2.getNotificationId(),elementLinksPaginationHolder,0);
            getSupportActionBar().setTitle(getString(R.string.activity_list_notification_item_downloads));
        }

        LightBulletin lightBulletin = streamItemV2.getLightBulletin();

        //hide comment section layout display.
        if (lightBulletin != null && !lightBulletin.isAllowComments()) {
            postCommentsContainer.setVisibility(View.GONE);

        } else {
            postCommentsContainer.setVisibility(View.VISIBLE);
        }

        postCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher only warns, showing a toast on every change while the length is at
                // or above the integer resource limit.
                if (postCommentEditText.getText().length() >= getResources().getInteger(R.integer.max_comment_length)) {
                    Toast.makeText(ActivityDetailViewStream.this, getString(R.string.edit_text_character_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three things follow whether the field is empty: the button's clickability, its
                // drawable enabled state and its accessibility description.
                if (editable.length() > 0) {
                    postCommentSendButton.setClickable(true);
                    ThemeUtilsKt.addImageState(postCommentSendButton, android.R.attr.state_enabled);
                    postCommentSendButton.setContentDescription(getResources().getString(R.string.content_description_text_to_speech_send_comment));
                } else {
                    postCommentSendButton.setClickable(false);
                    ThemeUtilsKt.removeImageState(postCommentSendButton, android.R.attr.state_enabled);
                    postCommentSendButton.setContentDescription(getResources().getString(R.string.content_description_text_to_speech_invalid_send_comment));
                }
            }
        });
        // Starts in the disabled look because afterTextChanged has not fired yet for the empty
        // field.
        ThemeUtilsKt.removeImageState(postCommentSendButton, android.R.attr.state_enabled);
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null && !PersonManager.getPersonProfile().getProfileImageUrl().isEmpty()) {

            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), streamPostCommentPicture, BitmapUtils.getDefaultDisplayOptions());
        }
        // Resetting the timestamp here means a send tapped within 500 ms of loading is dropped by
        // the throttle in the click handler.
        lastPost = DateTime.now().getMillis();
        if (streamItemV2.getPublishedBy() != null && streamItemV2.getPublishedBy().getProfileImageUrl() != null && !TextUtils.isNullOrEmpty(streamItemV2.getPublishedBy().getProfileImageUrl())) {

            ImageLoader.getInstance().displayImage(streamItemV2.getPublishedBy().getProfileImageUrl(), streamPostedProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }
        // Falls back to an empty title when the item has no publisher.
        streamTitle.setText(streamItemV2.getPublishedBy() != null ? streamItemV2.getPublishedBy().getFullName() : "");
        streamSubtitle.setText(makeStreamSubTitle(getActivity(), streamItemV2));
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), streamPostCommentPicture);
        }
        // Without a bulletin, the item text is shown in italics with the link colour, or hidden
        // when empty. With a bulletin, the order is the bulletin text, then its embed URL, then
        // the item text.
        if (lightBulletin == null) {
            if (TextUtils.isNullOrEmpty(streamItemV2.getText())) {
                streamText.setVisibility(View.GONE);
            }
            else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
                streamText.setTypeface(null, Typeface.ITALIC);
                streamText.setTextColor(getResources().getColor(R.color.link_twenty_five_percent_transparent));
            }
        } else {
            if (TextUtils.isNullOrEmpty(lightBulletin.getText())) {
                if (lightBulletin.getEmbedUrl() != null) {
                    streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getEmbedUrl()))));
                } else {
                    streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
                }
            } else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
            }
        }
        if (lightBulletin != null) {


            // Only the first attached image is displayed.
            if (lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0) {
                lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
                lightBulletinImageView.setVisibility(View.VISIBLE);
                lightBulletinImageView.setFocusable(true);
            }
            // When the bulletin has resources, the links are fetched by bulletin id and the image
            // is hidden, even if the step above just made it visible.
            if (lightBulletin.getHasResources() != null && lightBulletin.getHasResources()) {
                getLightBulletinElementLinks(lightBulletin.getLightBulletinId(),elementLinksPaginationHolder,0);
                lightBulletinImageView.setVisibility(View.GONE);
            }

            // Requests the first page of up to INITIAL_COMMENTS_TO_SHOW comments for this
            // bulletin.
            loadComments(streamItemV2, lightBulletin.getLightBulletinId(), INITIAL_COMMENTS_TO_SHOW);

            postCommentSendButton.setOnClickListener(new View.OnClickListener() {
                ///One second.
                private static final long CLICK_TIME_MAX_MS = 1000;
                // Kept per listener instance; 0 lets the very first click through.
                private long lastTimeClicked = 0;

                @Override
                public void onClick(View view) {
                    //Ignore repeated clicks within one second.
                    if (lastTimeClicked + CLICK_TIME_MAX_MS < System.currentTimeMillis()) {

                        lastTimeClicked = System.currentTimeMillis();
                        // Second guard against lastPost. With clicks already one second apart,
                        // this mostly drops a send made within 500 ms of loadStreamItem.
                        if (lastPost + 500 > DateTime.now().getMillis()) {
                            Log.appDev("Hit max requests per N-ms for sending posts");
                            return;
                        } else {
                            lastPost = DateTime.now().getMillis();
                        }

                        // In edit mode the matching row is looked up; if it is gone, an error
                        // toast is shown and edit mode stays set.
                        if (updatingCommentId != null) {
                            ViewComment editedViewComment = getViewComment(updatingCommentId);
                            if (editedViewComment == null) {
                                Toast.makeText(ActivityDetailViewStream.this, getString(R.string.error_while_updating), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            updateComment(editedViewComment, postCommentEditText.getText().toString());
                        } else {
                            sendActionEventAnalytics("Post-a-stream-comment");
                            // On success the field is cleared, the new comment is appended with
                            // replaceIfDuplicate true, the keyboard closes and the view scrolls to
                            // the bottom. On error the typed text stays for another try.
                            RetrofitSingleton.getAuth().create(StreamService.class).postComment(lightBulletin.getLightBulletinId(), postCommentEditText.getText().toString()).subscribe(streamComment -> {
                                Toast.makeText(ActivityDetailViewStream.this, getString(R.string.sent), Toast.LENGTH_SHORT).show();
                                postCommentEditText.setText("");
                                insertOrAddCommentToUI(streamItemV2, streamComment,null, true);
                                hideSoftKeyboard();
                                postCommentEditText.clearFocus();
                                scrollViewContainer.fullScroll(View.FOCUS_DOWN);
                            }, error -> {

                                Toast.makeText(ActivityDetailViewStream.this, getString(R.string.error_while_posting), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                }

            });

            // The listener is attached but the button stays unclickable until the watcher sees
            // text.
            postCommentSendButton.setClickable(false);
            postCommentSendButton.setContentDescription(getString(R.string.content_description_text_to_speech_invalid_send_comment));
        } else {
            // With no bulletin there is nothing to post to or load comments for, so both comment
            // areas are hidden.
            hideCommentsAndPost();
        }
    }

    /**
     * Requests 100 links per page and calls itself with page+1 after appending each non-empty
     * page, rendering the whole list when an empty page arrives. Example: 230 links come back as
     * pages 0, 1 and 2 with 100, 100 and 30 items, page 3 is empty, and 230 cards are rendered.
     */
    private void getLightBulletinElementLinks(int lightBulletinId, ArrayList<ElementLink> listOfElementLink, int page) {

        RetrofitSingleton.getAuth().create(CourseService.class).getLightBulletinElementLinks(lightBulletinId,page,100).subscribe(listOfElementLink2 -> {
            //This means we paginated everything, load the list.
            if (listOfElementLink2.getEntityArray().size() == 0) {
                gotListOfElementLinks(listOfElementLink);
            }
            else{
                listOfElementLink.addAll(listOfElementLink2.getEntityArray());
                getLightBulletinElementLinks(lightBulletinId,listOfElementLink,page+1);
            }
        }, error -> {
        // On error only the cached list carried by the error is rendered, not the pages gathered
        // so far; with no cache nothing is rendered.
        EntityListOfElementLink entityListOfElementLink = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, error);
            if (entityListOfElementLink != null && entityListOfElementLink.getEntityArray()!=null) {
                gotListOfElementLinks(entityListOfElementLink.getEntityArray());
            }
        });
    }

    /**
     * Same paging and cache fallback as getLightBulletinElementLinks, keyed by notification id.
     */
    private void getNotificationElementLinks(int notificationId, ArrayList<ElementLink> listOfElementLink, int page) {

        RetrofitSingleton.getAuth().create(CourseService.class).getNotificationElementLinks(notificationId,page,100).subscribe(listOfElementLink2 -> {
            //This means we paginated everything, load the list.
            if (listOfElementLink2.getEntityArray().size() == 0) {
                gotListOfElementLinks(listOfElementLink);
            }
            else{
                listOfElementLink.addAll(listOfElementLink2.getEntityArray());
                getNotificationElementLinks(notificationId,listOfElementLink,page+1);
            }
        }, error -> {
            EntityListOfElementLink entityListOfElementLink = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfElementLink.class, error);
            if (entityListOfElementLink != null && entityListOfElementLink.getEntityArray()!=null) {
                gotListOfElementLinks(entityListOfElementLink.getEntityArray());
            }
        });
    }

    /**
     * Stamps every link with the stream item's location type and id, then replaces the link
     * layout's children with one card per link.
     */
    private void gotListOfElementLinks(ArrayList<ElementLink> listOfElementLink) {

        if(listOfElementLink == null){
            Log.appDev("listOfElementLink was null when trying to load resources for stream item.");
            return;
        }
        if(streamItemV2!=null){
            for (ElementLink eLink : listOfElementLink) {
                eLink.setLocationType(streamItemV2.getLocationType());
                eLink.setLocationId(streamItemV2.getLocationId());
            }
        }
        // Reads layout params from the layout's first existing child, so the layout must hold at
        // least one child before this runs; every new card shares that params object.
        LinearLayout.LayoutParams threeViewsInScreen = (LinearLayout.LayoutParams) elementLinksLayout.getChildAt(0).getLayoutParams();

        elementLinksLayout.removeAllViews();

        for (ElementLink elementLink : listOfElementLink) {

            LandscapeElementLinkView landscapeElementLinkView = new LandscapeElementLinkView(getActivity());
            landscapeElementLinkView.setLayoutParams(threeViewsInScreen);
            landscapeElementLinkView.setFocusable(true);
            landscapeElementLinkView.setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(this,R.attr.custom_color_cardview_background));
            landscapeElementLinkView.setRadius(getResources().getDimensionPixelSize(R.dimen.elementlink_landscape_view_radius));
            landscapeElementLinkView.setElevation(getResources().getDimensionPixelSize(R.dimen.elementlink_landscape_view_elevation));
            landscapeElementLinkView.setElementLink(elementLink);
            elementLinksLayout.addView(landscapeElementLinkView);
        }
    }

    /**
     * Returns the relative publish time, wrapped in a string together with the location title when
     * one is present. The method is static, so it works with any Context.
     */
    public static String makeStreamSubTitle(Context context, StreamItemV2 streamItemV2) {
        if (!TextUtils.isNullOrEmpty(streamItemV2.getLocationTitle())) {
            return context.getString(R.string.stream_subtitle_from_journal_time, DateTimeUtils.getRelativeTimeString(context, streamItemV2.getPublishedDate().toDateTime()), streamItemV2.getLocationTitle());
        } else {
            return DateTimeUtils.getRelativeTimeString(context, streamItemV2.getPublishedDate().toDateTime());
        }
    }

    /**
     * Hides both the post area and the posted-comment area, then asks the window to lay out again.
     */
    private void hideCommentsAndPost() {
        //We don't allow comments for this Latest Activity.
        postCommentsContainer.setVisibility(View.GONE);
        commentContainer.setVisibility(View.GONE);
        requestLayout();
    }

    /**
     * If no comment rows are visible there is no anchor to page from, so the first page is loaded
     * again with EXTRA_COMMENTS_TO_LOAD; that path runs before the loadingComments guard.
     * Otherwise it pages from the id of the first entry in currentListOfComments, which
     * gotMoreComments and gotStreamComments keep sorted by date.
     */
    public synchronized void loadMoreComments(StreamItemV2 streamItemV2) {

        if (streamItemV2.getLightBulletin() != null && getListOfVisibleComments().isEmpty()){
            loadComments(streamItemV2,streamItemV2.getLightBulletin().getLightBulletinId(),EXTRA_COMMENTS_TO_LOAD);
            return;
        }
        if (loadingComments) {
            return;
        }
        loadingComments = true;
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaId(streamItemV2.getLightBulletin().getLightBulletinId(), currentListOfComments.getEntityArray().get(0).getId(), false, EXTRA_COMMENTS_TO_LOAD)
                .subscribe(streamComments -> {
                    gotMoreComments(streamItemV2, streamComments);
                }, error -> {
                    // Cached data from the error is used like a normal result; without it the flag
                    // is cleared so the user can tap again.
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);
                    if (listOfComment != null) {
                        gotMoreComments(streamItemV2, listOfComment);
                    } else {
                        loadingComments = false;
                    }
                });

    }

    /**
     * Always asks for page 0; on error only cached data is shown, and with no cache the existing
     * list is left untouched.
     */
    private void loadComments(StreamItemV2 streamItemV2, long lightbulletinId, int limit) {
        RetrofitSingleton.getAuth().create(StreamService.class).getCommentsViaPages(lightbulletinId, 0, limit)
                .subscribe(streamComments -> {
                    gotStreamComments(streamItemV2, streamComments);
                }, error -> {
                    ListOfComment listOfComment = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfComment.class, error);
                    if (listOfComment != null) {
                        gotStreamComments(streamItemV2, listOfComment);
                    }
                });
    }


    /**
     * An empty batch hides the "view more" row for good; the loop then runs zero times and the
     * flag is still cleared below.
     */
    private void gotMoreComments(StreamItemV2 streamItemV2, ListOfComment streamComments) {

        //This means there's no more to be loaded, since we can't load negative side.
        if (streamComments.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
            Log.appDev("No more comments to load.");
            requestLayout();
        }
        // Rows are inserted at index 0, 1, 2 and so on, so the sorted batch keeps its order and
        // sits above the existing rows. Example: a sorted batch A, B, C puts A at the top, then B,
        // then C, followed by the older top row.
        streamComments.sortByDate();
        int i = 0;
        for (Comment streamComment : streamComments.getEntityArray()) {
            insertOrAddCommentToUI(streamItemV2, streamComment, i, false);
                i++;
            currentListOfComments.addComment(streamComment,false);
        }
        // Sorting again keeps the first entry usable as the anchor for the next loadMoreComments
        // request.
        currentListOfComments.sortByDate();
        commentListViewContainer.requestLayout();
        loadingComments = false;
    }
    /**
     * Replaces the mirror list with the fresh page, then adds a row for each comment in sorted
     * order. An empty page hides both comment rows and returns before checkComments runs.
     */
    private void gotStreamComments(StreamItemV2 streamItemV2, ListOfComment streamComments) {

        streamComments.sortByDate();
        currentListOfComments = streamComments;
        if (streamComments.getEntityArray().size() == 0) {
            viewMoreCommentsContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            return;
        }

            for(Comment streamComment: streamComments.getEntityArray()){
                //Insert the comment into the UI
                insertOrAddCommentToUI(streamItemV2,streamComment, null,false);
            }
        }

    /**
     * Scans the container's children, skipping any that are not ViewComment; if several match, the
     * last match wins. When none matches it logs the id and returns null.
     */
    private ViewComment getViewComment(long commentId){

        ViewComment viewComment = null;
        for (int i = 0 ; i< commentListViewContainer.getChildCount();i++){
            if(commentListViewContainer.getChildAt(i) instanceof ViewComment){
                ViewComment thisViewComment = (ViewComment)commentListViewContainer.getChildAt(i);
                if(thisViewComment.getComment().getId() == commentId){
                    viewComment = thisViewComment;
                }
            }
        }
        if(viewComment==null){
            Log.appError("Couldn't find comment id of " + commentId + " when trying to find ViewComment view.");
        }
        return viewComment;
    }

    /**
     * Builds a row for the comment, adds it at index or at the end when index is null, records the
     * comment in currentListOfComments and refreshes the "view more" row.
     */
    private void insertOrAddCommentToUI(StreamItemV2 streamItemV2, Comment streamComment,Integer index, boolean replaceIfDuplicate) {
        final ViewComment viewComment = new ViewComment(this);
        viewComment.setComment(streamComment);
        viewComment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showEditOrDeletePopup(viewComment,streamItemV2);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        if(index!=null){
            commentListViewContainer.addView(viewComment,(int)index);
        }
        else {
            commentListViewContainer.addView(viewComment);
        }
        currentListOfComments.addComment(streamComment,replaceIfDuplicate);
        checkComments(streamItemV2);
    }

    /**
     * The sheet opens only when the comment allows edit or delete. Each row is hidden when its
     * action is not allowed, and editing is also hidden when the bulletin disallows comments.
     */
    private void showEditOrDeletePopup(ViewComment viewComment,StreamItemV2 streamItemV2) {
        if (viewComment.getComment().isAllowDeleteComment() || viewComment.getComment().isAllowEditComment()) {
            if (!viewComment.getComment().isAllowDeleteComment() && !viewComment.getComment().isAllowEditComment()) {
                return;
            }

            // Setting the layout again inflates fresh views, so row visibility hidden for an
            // earlier comment does not carry over.
            bottomSheetDialog.setContentView(R.layout.view_editcomment_bottomsheet);
            ((TextView) bottomSheetDialog.findViewById(R.id.comment_timestamp)).setText(DateTimeUtils.getRelativeTimeString(viewComment.getContext(), viewComment.getComment().getCreatedDateTime().toDateTime()));

            if (!viewComment.getComment().isAllowEditComment() || (streamItemV2.getLightBulletin() != null && !streamItemV2.getLightBulletin().isAllowComments())) {
                bottomSheetDialog.findViewById(R.id.bottom_view_edit_comment).setVisibility(View.GONE);
            }

            if(!viewComment.getComment().isAllowDeleteComment()){
                bottomSheetDialog.findViewById(R.id.bottom_view_delete_comment).setVisibility(View.GONE);
            }
            // Picking edit closes the sheet and switches the input field into edit mode for this
            // comment.
            bottomSheetDialog.findViewById(R.id.bottom_view_edit_comment).setOnClickListener(view -> {
                bottomSheetDialog.cancel();
                editInstantMessagePopulateEditText(viewComment);
            });
            bottomSheetDialog.findViewById(R.id.bottom_view_delete_comment).setOnClickListener(view -> {

                getActivity().setTitle("");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.alert_dialog_delete_comment_message));
                builder.setPositiveButton(getActivity().getString(R.string.edit_text_ok_button), (di, i) -> {
                    deleteComment(viewComment,streamItemV2);
                });
                builder.setNegativeButton(getActivity().getString(R.string.edit_text_cancel_button), null);
                final AlertDialog alertDialog = builder.create();
                // Focus goes to the cancel button when the dialog opens, so the default key action
                // does not delete.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button negativeButton =
                                alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                        negativeButton.setFocusable(true);
                        negativeButton.requestFocus();
                    }
                });
                alertDialog.show();
                bottomSheetDialog.cancel();
            });
            // When the delete row is hidden, the divider inside the edit row is hidden as well.
            if (!(bottomSheetDialog.findViewById(R.id.bottom_view_delete_comment).getVisibility() == View.VISIBLE)) {
                bottomSheetDialog.findViewById(R.id.bottom_view_edit_comment).findViewById(R.id.top_divider).setVisibility(View.GONE);
            }
            bottomSheetDialog.show();
        }
    }


    /**
     * deletes the selected comment and its respective view.
     *
     * @param viewComment the view_comment object that is the view created when loading each comment.
     */
    private void deleteComment(ViewComment viewComment,StreamItemV2 streamItemV2) {

        RetrofitSingleton.getAuth().create(StreamService.class).deleteComment(viewComment.getComment().getId()).subscribe(response -> {
            // A non-successful response is thrown as HttpException, so the view removal below runs
            // only after a successful delete.
            if (!response.isSuccessful()) throw new HttpException(response);
            //successfully deleted comment, go ahead with removing its view.
            commentListViewContainer.removeView(viewComment);
            currentListOfComments.removeComment(viewComment.getComment());
            // Leaves edit mode if the deleted comment was the one being edited, so the next send
            // posts instead of looking for a missing row.
            if (updatingCommentId != null && updatingCommentId.longValue() == viewComment.getComment().getId()) {
                updatingCommentId = null;
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.view_message_comment_edit_success), Toast.LENGTH_SHORT).show();
            // Recomputes the "view more" row and the comment container now that the list is
            // shorter.
            checkComments(streamItemV2);
        }, error -> {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_while_deleting), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * populates the edit text with the selected comments text and tracks the comment id being updated.
     *
     * @param viewComment the view_comment object that is the view created when loading each comment.
     */
    private void editInstantMessagePopulateEditText(ViewComment viewComment) {
        // From here on, the send button updates this comment instead of posting a new one, until
        // the edit is saved, abandoned with the keyboard back key, or the comment is deleted.
        updatingCommentId = viewComment.getComment().getId();
        postCommentEditText.setText(viewComment.getComment().getCommentText());
        postCommentEditText.requestFocus();
        postCommentEditText.setSelection(postCommentEditText.getText().length());
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * updates the comment on the server's side and updates its text at the layout view.
     *
     * @param viewComment layout_comment object that is the comments layout
     * @param comment     String object that is the new fixed comment text.
     */
    private void updateComment(ViewComment viewComment, String comment) {
        // On success the Comment object is changed in place and set on its view again so the row
        // redraws; edit mode ends and the field is cleared. On error edit mode stays, so pressing
        // send again retries.
        RetrofitSingleton.getAuth().create(StreamService.class).updateComment(viewComment.getComment().getId(), new LightBulletinCommentUpdateV1(comment)).subscribe(response -> {
            if (!response.isSuccessful()) throw new HttpException(response);
            //Successfully updated comment
            viewComment.getComment().setCommentText(comment);
            viewComment.setComment(viewComment.getComment());
            updatingCommentId = null;
            postCommentEditText.setText("");
            hideSoftKeyboard();
            Toast.makeText(getActivity(), getActivity().getString(R.string.view_message_comment_update_success), Toast.LENGTH_SHORT).show();
        }, error -> {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_while_updating), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Caps the label count at EXTRA_COMMENTS_TO_LOAD. Example: 12 displayable comments give a
     * label of 5, exactly 1 uses the singular string, and 0 or less hides the row and removes its
     * listener. The container is shown only when the total is above 0 and is never hidden here.
     */
    private void checkComments(StreamItemV2 streamItemV2) {

        if (currentListOfComments == null) {
            //We have nothing to handle on the comments.
            return;
        }


        int amountCanDisplay = currentListOfComments.numberOfCommentsCanDisplay();
        if( amountCanDisplay >= EXTRA_COMMENTS_TO_LOAD){
            amountCanDisplay = EXTRA_COMMENTS_TO_LOAD;
        }
        if(amountCanDisplay<=0){
            viewMoreCommentsContainer.setVisibility(View.GONE);
            viewMoreCommentsContainer.setOnClickListener(null);
        }
        else {
            int stringId = R.string.stream_view_more_comments;
            if (amountCanDisplay == 1) {
                stringId = R.string.stream_view_more_comment;
            }
            viewMoreCommentsText.setText(getString(stringId, String.valueOf(amountCanDisplay)));
            viewMoreCommentsContainer.setOnClickListener(view -> {
                loadMoreComments(streamItemV2);
            });
            viewMoreCommentsContainer.setVisibility(View.VISIBLE);
        }
        if(currentListOfComments.getTotal()>0) {
            commentContainer.setVisibility(View.VISIBLE);
        }
        commentContainer.requestLayout();
    }

    /**
     * Collects the comment behind each ViewComment child in view order; loadMoreComments uses an
     * empty result to decide to reload the first page.
     */
    public ArrayList<Comment> getListOfVisibleComments(){
        ArrayList<Comment> visibleComments= new ArrayList<>();
        for (int i = 0 ; i< commentListViewContainer.getChildCount();i++){
            if(commentListViewContainer.getChildAt(i) instanceof ViewComment){
                ViewComment thisViewComment = (ViewComment)commentListViewContainer.getChildAt(i);
                visibleComments.add(thisViewComment.getComment());
            }
        }
        return visibleComments;
    }
    /**
     * Supplies empty extras to ViewModel factories in place of the default set.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Activity activity = getActivity();
        // Applies the custom exit animation after the normal back handling finishes the activity.
        activity.overridePendingTransition(R.anim.same_page, R.anim.pop_new);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //Doesn't really support menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up button goes through onBackPressed so it gets the same exit animation.
            case android.R.id.home: {
                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Puts edit mode back on when an id was saved; when none was saved the field keeps its
        // null default.
        if (savedInstanceState.containsKey(KEY_COMMENT_UPDATING)) {
            updatingCommentId = savedInstanceState.getLong(KEY_COMMENT_UPDATING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setAnalyticsScreenNameAndSend("Stream-Detail-View");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The id is saved only while an edit is in progress, so restoring without the key leaves
        // the screen in posting mode.
        if (updatingCommentId != null) {
            savedInstanceState.putLong(KEY_COMMENT_UPDATING, updatingCommentId);
        }

    }

    private void requestLayout() {
        // Requests layout on the whole window's decor view rather than on a single container.
        getWindow().getDecorView().requestLayout();
    }
}
