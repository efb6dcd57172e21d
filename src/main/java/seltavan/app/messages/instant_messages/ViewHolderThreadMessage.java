/*
 * Binds one chat message row of a thread list: resetView returns every view to a neutral "other
 * sender" state, then setDataItem fills it from a ListItemThreadMessage that carries the message,
 * its thread and the hosting activity. A message shows either its attachment, through
 * loadAttachmentIntoView (Glide for images, Universal Image Loader for video thumbnails, a file
 * row otherwise), or its styled text plus an optional quoted child message that goes through the
 * same helpers with a child flag. The quoted-card views, the star and the sender-warning state are
 * shared by these paths, and the card layout-param fields are only assigned in resetView, so
 * resetView has to run before setDataItem. setDataItemWithPayloads takes a lighter path that
 * refreshes only the star.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import seltavan.app.R;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.utility.ImageLoaderMemoryCache;
import seltavan.app.utility.Log;

import java.util.List;

/**
 * Each bind first undoes every visual change a previous bind may have made, because a recycled
 * holder keeps all view state from the last row it showed.
 */
public class ViewHolderThreadMessage extends BaseViewHolder {

    /**
     * Replaced on every bind from the list item and used to post updateSenderWarning to the UI
     * thread.
     */
    private Activity activity;

    @BindView(R.id.editPencilUser) ImageView editPencilUser;
    @BindView(R.id.editPencilOther) ImageView editPencilOther;
    @BindView(R.id.nameContainer) LinearLayout nameContainer;
    @BindView(R.id.profilePicture) ImageViewCircle profilePicture;
    @BindView(R.id.profileName) TextView profileName;
    @BindView(R.id.messageBubbleText) TextView messageBubbleText;
    @BindView(R.id.messageBubbleWarningMessage) TextView messageBubbleWarningMessage;
    @BindView(R.id.timestamp) TextView timestamp;
    @BindView(R.id.mediaContainer) LinearLayout mediaContainer;
    @BindView(R.id.mediaImageRelativeLayout) RelativeLayout mediaImageInnerLayout;
    @BindView(R.id.mediaImage) ImageView mediaImage;
    @BindView(R.id.mediaSpinner) ProgressBar mediaSpinner;
    @BindView(R.id.attachmentContainer) LinearLayout attachmentContainer;
    @BindView(R.id.attachmentIcon) ImageView attachmentIcon;
    @BindView(R.id.attachmentName) TextView attachmentName;
    @BindView(R.id.attachmentType) TextView attachmentType;
    @BindView(R.id.lastInSequenceSpacer) Space lastInSequenceSpacer;
    @BindView(R.id.childMessageAttachmentContainer) LinearLayout childMessageAttachmentContainer;
    @BindView(R.id.childMessageAttachmentIcon) ImageView childMessageAttachmentIcon;
    @BindView(R.id.childMessageAttachmentDivider) View childMessageAttachmentDivider;
    @BindView(R.id.childMessageAttachmentName) TextView childMessageAttachmentName;
    @BindView(R.id.childMessageAttachmentType) TextView childMessageAttachmentType;
    @BindView(R.id.childMessageCardView) CardView childMessageCardView;
    @BindView(R.id.childMessageInnerLayout) LinearLayout childMessageInnerLayout;
    @BindView(R.id.childMessageTagline) TextView childMessageTagline;
    @BindView(R.id.childMessageText) TextView childMessageText;
    @BindView(R.id.childMessageMediaContainer) LinearLayout childMessageMediaContainer;
    @BindView(R.id.childMessageMediaImageRelativeLayout) RelativeLayout childMessageMediaImageInnerLayout;
    @BindView(R.id.childMessageMediaImage) ImageView childMessageMediaImage;
    @BindView(R.id.childMessageProfilePicture) ImageViewCircle childMessageProfilePicture;
    @BindView(R.id.childMessageMediaSpinner) ProgressBar childMessageMediaSpinner;
    @BindView(R.id.cardView) CardView cardView;
    @BindView(R.id.star) ImageView star;

    /**
     * Both are captured from the views in resetView and then mutated in place by setDataItem for
     * own messages, so they stay null until resetView has run once.
     */
    ConstraintLayout.LayoutParams cardViewLayoutParams;
    ConstraintLayout.LayoutParams childMessageCardViewLayoutParams;

    /**
     * Recomputed on every full bind and read only by updateSenderWarning; false shows the warning
     * line, a warning-coloured name and a dimmed avatar.
     */
    private boolean canReceiveMessages = true;
    /**
     * Captured once from the inflated layout so resetView can undo the disabled colour that
     * setBubbleText applies to deleted messages.
     */
    private int originalColor;

    /**
     * Shared by all holders for video thumbnails: the VIDEO media type is handed to the image
     * loader's downloader as its extra, and the old bitmap is cleared before each load so a
     * recycled view does not briefly show another row's frame.
     */
    private static DisplayImageOptions videoDisplayImageOptions = new DisplayImageOptions.Builder()
            .extraForDownloader(ActivityDisplayMedia.TypeOfMedia.VIDEO)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    public ViewHolderThreadMessage(View view) {
        super(view);

        // Views have to be bound before the text colour below is read from messageBubbleText.
        ButterKnife.bind(this, view);
        originalColor = messageBubbleText.getCurrentTextColor();
    }

    @Override
    public void resetView() {
        super.resetView();
        // With null the star becomes INVISIBLE, so it keeps its layout space while hidden.
        setStar(null);

        // Default placement is start-aligned (bias 0) with list margins; setDataItem changes these
        // same params to end-aligned for the current user's own messages.
        cardViewLayoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        cardViewLayoutParams.horizontalBias = 0;
        cardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.left_and_right_margin_of_list));
        cardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.margin_of_list));
        cardView.setLayoutParams(cardViewLayoutParams);
        cardView.setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.colorSurfaceBright));
        messageBubbleText.setText("");
        messageBubbleText.setVisibility(View.GONE);
        messageBubbleText.setTextColor(originalColor);
        timestamp.setText("");
        // Cancels any avatar load still pending from the previous row so it cannot land in this
        // reused view later.
        ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        profilePicture.setToProfileholder();
        profilePicture.setVisibility(View.INVISIBLE);
        profileName.setText("");
        profileName.setVisibility(View.GONE);
        nameContainer.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        // Images are loaded by Glide and video thumbnails by ImageLoader, so both must be
        // cancelled for the same ImageView.
        Glide.with(getCurrentView()).clear(mediaImage);
        ImageLoader.getInstance().cancelDisplayTask(mediaImage);
        mediaImage.setVisibility(View.GONE);
        // Removes the play overlay that onLoadingComplete sets as the foreground on video
        // thumbnails.
        mediaImage.setForeground(null);
        attachmentContainer.setVisibility(View.GONE);
        attachmentName.setText("");
        attachmentType.setText("");
        attachmentIcon.setImageResource(R.drawable.attachment_file);

        // The quoted card gets the same start-aligned defaults as the main card, with its own
        // margins and mid-gray background.
        childMessageCardViewLayoutParams = (ConstraintLayout.LayoutParams) childMessageCardView.getLayoutParams();
        childMessageCardViewLayoutParams.horizontalBias = 0;
        childMessageCardView.setLayoutParams(childMessageCardViewLayoutParams);
        childMessageCardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.quoted_message_margin_start));
        childMessageCardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.quoted_message_margin_end));
        childMessageCardView.setVisibility(View.GONE);
        childMessageInnerLayout.setBackground(getCurrentView().getContext().getDrawable(R.drawable.mid_gray_background));
        childMessageAttachmentDivider.setBackgroundColor(ThemeUtilsKt.getThemeAttribute( getCurrentView().getContext(), R.attr.colorSurfaceVariant));
        childMessageTagline.setText("");
        childMessageText.setText("");
        childMessageText.setVisibility(View.GONE);
        childMessageMediaContainer.setVisibility(View.GONE);
        Glide.with(getCurrentView()).clear(childMessageMediaImage);
        ImageLoader.getInstance().cancelDisplayTask(childMessageMediaImage);
        childMessageMediaImage.setForeground(null);
        ImageLoader.getInstance().cancelDisplayTask(childMessageProfilePicture);
        childMessageProfilePicture.setToQuotedProfileholder();
        childMessageAttachmentContainer.setVisibility(View.GONE);
        childMessageAttachmentContainer.setBackgroundColor(ThemeUtilsKt.getThemeAttribute( getCurrentView().getContext(), R.attr.colorSurfaceBright));
        childMessageAttachmentName.setText("");
        childMessageAttachmentType.setText("");
        childMessageAttachmentIcon.setImageResource(R.drawable.attachment_file);

        // INVISIBLE rather than GONE keeps the pencils' space, so bubble width does not change
        // with the edited flag.
        editPencilUser.setVisibility(View.INVISIBLE);
        editPencilOther.setVisibility(View.INVISIBLE);
        lastInSequenceSpacer.setVisibility(View.GONE);
        messageBubbleWarningMessage.setVisibility(View.GONE);
        // Undoes the 0.4 alpha that updateSenderWarning gives the avatar of a sender who cannot
        // receive messages.
        profilePicture.setAlpha(1);

        // The theme attribute is used as a text appearance style resource for the name, resetting
        // its look after updateSenderWarning may have recoloured it.
        profileName.setTextAppearance(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.TextAppearanceSubtitle2));
    }

    /**
     * Builds the line under the bubble as sender name, " - ", then a relative time string, for
     * example "Name - 5 min ago" style output from DateTimeUtils.
     */
    public static String getSmallText(InstantMessage instantMessage, Context context) {
        return instantMessage.getCreatedByName()+ " - " + DateTimeUtils.getRelativeTimeString(context, instantMessage.getCreated());
    }

    /**
     * Shows the styled text with link spans swapped, but gives screen readers the raw text; only
     * the first message in a run is prefixed, with the "my message" string for own messages or the
     * sender's name for others.
     */
    private void setText(TextView messageTextView, InstantMessage instantMessage, boolean isCreatedByCurrentUser, boolean isFirstInSequence) {
        // SpannableString copies the spans of the styled text, so any URLSpan in it reaches
        // addUrlSpans.
        messageTextView.setText(addUrlSpans(new SpannableString(instantMessage.getStyledText())));

        if (isCreatedByCurrentUser){
            if (isFirstInSequence){
                messageTextView.setContentDescription(getCurrentView().getResources().getString(R.string.my_message_talkback)+". "+instantMessage.getRawText());
            } else {
                messageTextView.setContentDescription(instantMessage.getRawText());
            }
        } else {
            if (isFirstInSequence){
                messageTextView.setContentDescription(instantMessage.getCreatedByName()+". "+instantMessage.getRawText());
            } else {
                messageTextView.setContentDescription(instantMessage.getRawText());
            }
        }
    }

    /**
     * Mutates the given string in place and returns it: each URLSpan is replaced by a
     * CustomURLSpan with the same URL over the same range; a string without links comes back
     * unchanged.
     */
    private SpannableString addUrlSpans(SpannableString spannablePlainString) {
        URLSpan[] urls = spannablePlainString.getSpans(0, spannablePlainString.length(), URLSpan.class);
        for (URLSpan span : urls) {
            // Start and end are read before removeSpan, since a removed span no longer reports its
            // position.
            int spanStart = spannablePlainString.getSpanStart(span);
            int spanEnd = spannablePlainString.getSpanEnd(span);
            spannablePlainString.removeSpan(span);
            spannablePlainString.setSpan(new CustomURLSpan(span.getURL()), spanStart, spanEnd, 0);
        }
        return spannablePlainString;
    }

    /**
     * Hides the warning first so the view reflects only the current value; the name colour and
     * avatar alpha it changes are restored by resetView, not here.
     */
    private void updateSenderWarning(){
        messageBubbleWarningMessage.setVisibility(View.GONE);
        if (!canReceiveMessages) {
            messageBubbleWarningMessage.setVisibility(View.VISIBLE);
            profileName.setTextColor(getCurrentView().getResources().getColor(R.color.semantic_warning_message));
            profilePicture.setAlpha(0.4f);
        }
    }

    // Applies the visibility to every view below the group, recursively
    private void setVisibilityOfAllDescendants(ViewGroup viewGroup, int visibility) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setVisibility(visibility);
            if (child instanceof ViewGroup) {
                setVisibilityOfAllDescendants((ViewGroup) child, visibility);
            }
        }
    }

    @Override
    public void setDataItem(BaseListItem baseListItem) {
        super.setDataItem(baseListItem);

        // Without a loaded profile the current user's id is unknown, so the row is left in its
        // reset state.
        if(PersonManager.getPersonProfile() == null){
            // no profile loaded yet
            return;
        }

        final ListItemThreadMessage listItemThreadMessage = (ListItemThreadMessage)baseListItem;

        this.activity = listItemThreadMessage.getActivity();
        final InstantMessage instantMessage = listItemThreadMessage.getInstantMessage();
        InstantMessageThread instantMessageThread = listItemThreadMessage.getInstantMessageThread();

        // Debug logging of the attachment URL for each bind.
        Log.appDebug("ImageLoader ViewHolderThreadMessage setDataItem() "+instantMessage.getAttachmentUrl());

        // The warning check applies only to the first message in a run from someone else in a
        // thread that is neither OneToOne nor broadcast; a sender removed from a Group thread is
        // treated as reachable, every other such sender is asked of the thread.
        if (listItemThreadMessage.isFirstInSequence() && !instantMessage.isMine() && !listItemThreadMessage.getInstantMessageThread().getType().equals("OneToOne") && !instantMessage.getIsBroadcastMassMessage()){
            if (instantMessageThread.userHasBeenRemovedFromConversation(instantMessage.getCreatedBy())
                    && listItemThreadMessage.getInstantMessageThread().getType().equals("Group") ){
                canReceiveMessages = true;
            } else {
                canReceiveMessages = instantMessageThread.studentCanReceiveMessages(instantMessage.getCreatedBy());
            }
        } else {
            canReceiveMessages = true;
        }

        final boolean isCreatedByCurrentUser;
        // A message with no creator id is never counted as the current user's.
        if (instantMessage.getCreatedBy() != null && PersonManager.getPersonProfile().getPersonId() == instantMessage.getCreatedBy()) {
            isCreatedByCurrentUser = true;
        } else {
            isCreatedByCurrentUser = false;
        }

        // own messages get the user's bubble colour and are aligned to the end
        if (!instantMessage.getIsBroadcastMassMessage() && isCreatedByCurrentUser){
            // Own messages show no avatar, and GONE lets the bubble take that space.
            profilePicture.setVisibility(View.GONE);

            cardView.setCardBackgroundColor(getCurrentView().getContext().getColor(R.color.message_bubble_color));
            // Bias 1 pushes the bubble to the end side; the margins are swapped to the "small"
            // variants for that side.
            cardViewLayoutParams.horizontalBias = 1f;
            cardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.left_and_small_margin_of_list));
            cardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.small_and_right_margin_of_list));
            cardView.setLayoutParams(cardViewLayoutParams);

            // The quoted card inside an own bubble uses the darker background, end alignment and
            // the "darker" margin set.
            childMessageInnerLayout.setBackground(getCurrentView().getContext().getDrawable(R.drawable.darker_gray_background));
            childMessageCardViewLayoutParams.horizontalBias = 1f;
            childMessageCardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.quoted_message_margin_start_darker));
            childMessageCardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.quoted_message_margin_end_darker));
            childMessageCardView.setLayoutParams(childMessageCardViewLayoutParams);
            childMessageAttachmentDivider.setBackgroundColor(ThemeUtilsKt.getThemeAttribute( getCurrentView().getContext(), R.attr.colorSurfaceVariant));

        } else if(listItemThreadMessage.getInstantMessageThread() != null && !listItemThreadMessage.getInstantMessageThread().getType().equals("OneToOne") && listItemThreadMessage.isFirstInSequence()){
            // Sender names appear only on the first message of a run in non-OneToOne threads, and
            // only for messages not routed to the own-message branch above.
            profileName.setText(instantMessage.getCreatedByName());
            profileName.setVisibility(View.VISIBLE);
            nameContainer.setVisibility(View.VISIBLE);
        }

        // Later messages of a run keep the INVISIBLE avatar from resetView, so their bubbles stay
        // indented like the first one.
        if (listItemThreadMessage.isFirstInSequence() && !isCreatedByCurrentUser){
            profilePicture.setVisibility(View.VISIBLE);
        }

        if (listItemThreadMessage.isLastInSequence()){
            // Adds vertical space after the last message of a run to separate it from the next
            // sender.
            lastInSequenceSpacer.setVisibility(View.VISIBLE);
        }

        // Runs for attachment messages too, so edit pencils show for them, although their text
        // view stays GONE.
        setBubbleText(messageBubbleText, instantMessage, isCreatedByCurrentUser, listItemThreadMessage.isFirstInSequence());
        timestamp.setText(ViewHolderThreadMessage.getSmallText(instantMessage, getCurrentView().getContext()));

        // Broadcast messages skip the avatar load because they show the mass message icon set just
        // below.
        if(instantMessage.getCreatedByAvatar() != null && !instantMessage.getIsBroadcastMassMessage()){
            // load the sender's avatar
            ImageLoader.getInstance().displayImage(instantMessage.getCreatedByAvatar(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        if(instantMessage.getIsBroadcastMassMessage()){
            // show as broadcast icon
            profilePicture.setVisibility(View.VISIBLE);
            LayerDrawable layerDrawable = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.mass_message_icon);
            profilePicture.setImageDrawable(layerDrawable);
        }

        // When binding already runs on the UI thread, runOnUiThread executes the warning update
        // immediately rather than queueing it.
        activity.runOnUiThread(this::updateSenderWarning);

        // handle attachments like images, videos or other files
        if(listItemThreadMessage.getInstantMessage().getAttachmentUrl() != null) {

            loadAttachmentIntoView(getCurrentView().getContext(), false, isCreatedByCurrentUser, listItemThreadMessage.isFirstInSequence(), instantMessage,
                    mediaContainer, mediaImage, mediaSpinner, attachmentContainer, attachmentName, attachmentType, attachmentIcon);

        } else {
            messageBubbleText.setVisibility(View.VISIBLE);

            // The text bubble reacts only to long presses, and the star is not clickable.
            messageBubbleText.setClickable(false);
            star.setClickable(false);
            messageBubbleText.setLongClickable(true);
            InstantMessage quotedMsg = instantMessage.getChildMessage();
            // The quoted card is shown only when a child message exists and the message is marked
            // as shared or as a reply.
            if (quotedMsg != null && (instantMessage.isHasShared() || instantMessage.isHasRepliedTo())){
                childMessageCardView.setVisibility(View.VISIBLE);
                childMessageTagline.setText(quotedMsg.getAdditionalHeading());
                if (quotedMsg.getCreatedByAvatar() != null) {
                    // load the quoted sender's avatar
                    childMessageProfilePicture.setForeground(getCurrentView().getContext().getDrawable(R.drawable.own_message_gradient_background));
                    // The gradient foreground set just before is kept over the loaded avatar
                    // unless the quoted message is a broadcast.
                    ImageLoader.getInstance().displayImage(quotedMsg.getCreatedByAvatar(), childMessageProfilePicture, BitmapUtils.getDefaultDisplayOptions());
                }
                // Ownership of the quoted message is judged on its own creator, so its file-row
                // colours follow the quoted author rather than the outer message.
                final boolean isChildCreatedByCurrentUser = quotedMsg.getCreatedBy() != null && (quotedMsg.getCreatedBy() == PersonManager.getPersonProfile().getPersonId());

                if (quotedMsg.getAttachmentUrl() != null){
                    // isChildView true keeps the outer card colour and star untouched;
                    // isFirstInSequence false means no name prefix in descriptions.
                    loadAttachmentIntoView(getCurrentView().getContext(), true, isChildCreatedByCurrentUser, false, quotedMsg,
                            childMessageMediaContainer, childMessageMediaImage, childMessageMediaSpinner, childMessageAttachmentContainer, childMessageAttachmentName, childMessageAttachmentType, childMessageAttachmentIcon);
                } else {
                    // The quoted text is never prefixed in its content description, as
                    // isFirstInSequence is passed as false.
                    setText(childMessageText, quotedMsg, isChildCreatedByCurrentUser, false);
                    childMessageText.setVisibility(View.VISIBLE);
                }

                if(quotedMsg.getIsBroadcastMassMessage()){
                    // show as broadcast icon
                    childMessageProfilePicture.setForeground(null);
                    LayerDrawable layerDrawable = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.mass_message_icon);
                    childMessageProfilePicture.setImageDrawable(layerDrawable);
                }

            }

             // Text messages set their star here; attachment messages set it when their content
             // resolves.
             setStar(instantMessage);

        }
    }

    /**
     * A ListItemThreadMessage as the first payload means only the star changed; any other or empty
     * payload list falls back to a full setDataItem.
     */
    @Override
    public void setDataItemWithPayloads(BaseViewHolder baseViewHolder, int adapterPosition, List<Object> payloads, BaseListItem baseListItem) {

        // only update star's visibility
        if(!payloads.isEmpty() && payloads.get(0) instanceof ListItemThreadMessage){
            // Only the first payload is read; later entries are ignored.
            ListItemThreadMessage listItemThreadMessage = (ListItemThreadMessage)payloads.get(0);

            activity = listItemThreadMessage.getActivity();
            InstantMessage instantMessage = listItemThreadMessage.getInstantMessage();

            // The listener is cleared first so an item without one does not keep the previous
            // item's listener.
            viewClickListener = null;
            currentBaseListItem = baseListItem;
            currentPosition = adapterPosition;
            if(baseListItem.getViewClickListener() != null) {
                setViewClickListener(baseListItem.getViewClickListener());
            }

            // The star follows the payload's message, while currentBaseListItem takes the item
            // passed in.
            setStar(instantMessage);
        } else {
            setDataItem(baseListItem);
        }
    }

    /**
     * Handles edit markers and deleted messages before plain text; an edited, deleted message
     * still shows its pencil next to the placeholder.
     */
    private void setBubbleText(TextView messageBubbleText, InstantMessage instantMessage, boolean isCreatedByCurrentUser, boolean isFirstInSequence ){
        if (instantMessage.isEdited()) {
            if (isCreatedByCurrentUser) {
                editPencilUser.setVisibility(View.VISIBLE);
            } else {
                editPencilOther.setVisibility(View.VISIBLE);
            }
        }

        if(instantMessage.isDeleted()){
            String deletedString = getCurrentView().getResources().getString(R.string.deleted_discussions_message);
            // Deleted messages replace their content with the localized placeholder in italics.
            messageBubbleText.setText(Html.fromHtml("<i>" + deletedString + "</i>"));
            // Greyed text is undone by resetView restoring originalColor.
            messageBubbleText.setTextColor(getCurrentView().getResources().getColor(R.color.text_color_disabled));
            // Content description mirrors setText: the first message of a run is prefixed with "my
            // message" or the sender's name, later ones read just the placeholder.
            if (isFirstInSequence){
                if (isCreatedByCurrentUser){
                    messageBubbleText.setContentDescription(getCurrentView().getResources().getString(R.string.my_message_talkback)+". "+deletedString);
                } else {
                    messageBubbleText.setContentDescription(instantMessage.getCreatedByName()+". "+deletedString);
                }
            } else {
                messageBubbleText.setContentDescription(deletedString);
            }
        } else {
            setText(messageBubbleText, instantMessage, isCreatedByCurrentUser, isFirstInSequence);
        }
    }

    /**
     * Visible only for a non-null, starred, not deleted message; otherwise INVISIBLE so the layout
     * does not shift.
     */
    private void setStar(InstantMessage instantMessage){
        if (instantMessage != null && instantMessage.isStarred() && !instantMessage.isDeleted()) {
            star.setVisibility(View.VISIBLE);
        } else{
            star.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The target views are parameters so the same code fills either the main attachment slot or
     * the quoted one; isChildView keeps the quoted case from touching the outer card colour and
     * the star.
     */
    private void loadAttachmentIntoView(Context context, boolean isChildView, boolean isCreatedByCurrentUser, boolean isFirstInSequence, InstantMessage instantMessage,
                                        View mediaContainer, ImageView imageView, ProgressBar loadingSpinnerView, View fileAttachmentContainerView, TextView fileAttachmentNameView, TextView fileAttachmentType, ImageView iconView){

        if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.IMAGE) {
            // Image messages in the main slot switch the card to the plain surface colour behind
            // the picture.
            if (!isChildView) {
                cardView.setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.colorSurface));
            }

            // The spinner is shown only when ImageLoader's memory cache holds no entry for the
            // cleaned URL; Glide's own cache is not consulted here.
            if (MemoryCacheUtils.findCacheKeysForImageUri(ImageLoaderMemoryCache.cleanKey(instantMessage.getAttachmentUrl()), ImageLoader.getInstance().getMemoryCache()).isEmpty()) {
                loadingSpinnerView.setVisibility(View.VISIBLE);
            }
            mediaContainer.setVisibility(View.VISIBLE);

            // Both listener methods return false, so Glide still applies its normal failure or
            // success handling to imageView after them.
            Glide.with(getCurrentView()).load(instantMessage.getAttachmentUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On a failed image the media section is hidden and the attachment is
                            // shown as a file row with the default file icon.
                            mediaContainer.setVisibility(View.GONE);

                            showAsFile(null, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, iconView, fileAttachmentContainerView, isChildView, isCreatedByCurrentUser);
                            loadingSpinnerView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingSpinnerView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                            String contentDescription = getContentDescriptionForImage(isCreatedByCurrentUser, isFirstInSequence);
                            imageView.setContentDescription(contentDescription);
                            // A colour filter of -1 is opaque white, and multiplying by white
                            // leaves the image colours unchanged.
                            imageView.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
                            if (!isChildView){
                                setStar(instantMessage);
                            }

                            return false;
                        }

                        // Example: an own first-in-run image reads "my message. image"; another
                        // sender's reads "Name. image"; any later image in a run reads just
                        // "image".
                        public String getContentDescriptionForImage(boolean isCreatedByCurrentUser, boolean isFirstInSequence) {
                            Resources resources = getCurrentView().getResources();
                            if (isCreatedByCurrentUser) {
                                if (isFirstInSequence) {
                                    return resources.getString(R.string.my_message_talkback) + ". " + resources.getString(R.string.image);
                                } else {
                                    return resources.getString(R.string.image);
                                }
                            } else {
                                if (isFirstInSequence) {
                                    return instantMessage.getCreatedByName() + ". " + resources.getString(R.string.image);
                                } else {
                                    return resources.getString(R.string.image);
                                }
                            }
                        }
                    })
                    .into(imageView);

        } else if  (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.VIDEO){
            // Video thumbnails go through ImageLoader with the shared video options instead of
            // Glide.
            ImageLoader.getInstance().displayImage(instantMessage.getAttachmentUrl(), imageView, videoDisplayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, View view) {
                    // Same card colour and cache-gated spinner as images, but done once loading
                    // starts and keyed by the loader's URI.
                    if (!isChildView) {
                        cardView.setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.colorSurface));
                    }
                    if (MemoryCacheUtils.findCacheKeysForImageUri(ImageLoaderMemoryCache.cleanKey(imageUri), ImageLoader.getInstance().getMemoryCache()).isEmpty()){
                        loadingSpinnerView.setVisibility(View.VISIBLE);
                    }
                    mediaContainer.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Only this attachment's image is hidden before the failed video is shown as
                    // a file.
                    imageView.setVisibility(View.GONE);
                    mediaContainer.setVisibility(View.GONE);

                    // A failed video falls back to the unsupported-video icon, with its oval layer
                    // tinted by ownership: own messages use one colour, others the warning colour.
                    LayerDrawable layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.attachment_unsupported_video_empty);
                    Drawable videoOvalBackgroundShape = layerDrawable.findDrawableByLayerId(R.id.videoOvalBackgroundShape);
                    videoOvalBackgroundShape.setColorFilter(context.getColor(isCreatedByCurrentUser ? R.color.till_date_message_bubble_color : R.color.semantic_warning_message), PorterDuff.Mode.SRC);
                    showAsFile(layerDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, iconView, fileAttachmentContainerView, isChildView, isCreatedByCurrentUser);
                    loadingSpinnerView.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingSpinnerView.setVisibility(View.GONE);
                    // The video thumbnail drawable is placed centred in the foreground over the
                    // frame; resetView clears it again.
                    imageView.setForegroundGravity(Gravity.CENTER);
                    imageView.setForeground(context.getDrawable(R.drawable.video_thumbnail));
                    imageView.setVisibility(View.VISIBLE);
                    // Videos always read as "video", with no sender prefix, unlike images.
                    imageView.setContentDescription(getCurrentView().getResources().getString(R.string.video));
                    imageView.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
                    if (!isChildView) {
                        setStar(instantMessage);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) { }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
        } else {
            // Remaining types never load a preview: unsupported video and both audio types get
            // tinted layered icons, anything else keeps the default file icon.
            if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_VIDEO){
                LayerDrawable layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.attachment_unsupported_video_empty);
                Drawable videoOvalBackgroundShape = layerDrawable.findDrawableByLayerId(R.id.videoOvalBackgroundShape);
                videoOvalBackgroundShape.setColorFilter(context.getColor(isCreatedByCurrentUser ? R.color.till_date_message_bubble_color : R.color.semantic_warning_message), PorterDuff.Mode.SRC);
                showAsFile(layerDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, iconView, fileAttachmentContainerView, isChildView, isCreatedByCurrentUser);
            } else if  (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.AUDIO || instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_AUDIO ){
                LayerDrawable layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.attachment_audio_empty);
                Drawable videoOvalBackgroundShape = layerDrawable.findDrawableByLayerId(R.id.audioCircleBackgroundShape);
                videoOvalBackgroundShape.setColorFilter(context.getColor(isCreatedByCurrentUser ? R.color.till_date_message_bubble_color : R.color.semantic_warning_message), PorterDuff.Mode.SRC);
                showAsFile(layerDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, iconView, fileAttachmentContainerView, isChildView, isCreatedByCurrentUser);
            } else {
                showAsFile(null, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, iconView, fileAttachmentContainerView, isChildView, isCreatedByCurrentUser);
            }
        }

    }

    /**
     * Turns an attachment into a file row: hides the spinner, colours the row by ownership, shows
     * name and extension, optionally swaps the icon, then shows the row.
     */
    private void showAsFile(Drawable icon, ProgressBar loadingSpinnerView, InstantMessage instantMessage, TextView fileAttachmentNameView, TextView fileAttachmentType, ImageView iconView, View fileAttachmentContainerView, boolean isChildView, boolean isCreatedByCurrentUser) {
        loadingSpinnerView.setVisibility(View.GONE);

        if (isCreatedByCurrentUser) {
            fileAttachmentContainerView.setBackgroundColor(getCurrentView().getContext().getColor(R.color.message_bubble_color));
        } else {
            fileAttachmentContainerView.setBackgroundColor(getCurrentView().getContext().getColor(R.color.message_outer_bubble_color));
        }
        // If for some reason name and/or type are null, we skip from showing them in View
        if (!TextUtils.isNullOrEmpty(instantMessage.getAttachmentName())) {
            // The lookahead matches only a dot followed by non-dot characters up to the end, so
            // the split happens at the last dot: "report.final.PDF" gives "report.final" and
            // "pdf"; "README" or "name." give the whole string and an empty type.
            String[] split = instantMessage.getAttachmentName().split("\\.(?=[^\\.]+$)");
            String name = split[0];
            String extension = split.length > 1 ? split[1] : "";
            fileAttachmentNameView.setText(name);
            fileAttachmentType.setText(extension.toLowerCase());
        }

        // A null icon leaves the icon already in the view, which after resetView is the generic
        // file icon.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        fileAttachmentContainerView.setVisibility(View.VISIBLE);

        // The star is left alone for quoted attachments, since it belongs to the outer message.
        if (!isChildView){
            setStar(instantMessage);
        }
    }
}
