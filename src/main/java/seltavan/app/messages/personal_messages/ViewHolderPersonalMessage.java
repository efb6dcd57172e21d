/*
 * Binds a ListItemPersonalMessage to one message row in one of two modes: received messages show
 * the time ago, status icons and the sender's picture, while drafts show a draft avatar and a
 * trash icon. Each bind first hides the trash icon and restores the placeholder picture, then sets
 * the shared fields, then overrides some of them for drafts. Tapping the trash deletes the draft
 * through PersonalMessageDraftController and asks the main activity to refresh the message list.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonalMessageDraftController;

/**
 * Displays a previewed {@link ListItemPersonalMessage} to as a list in {@link FragmentPersonalMessages}
 */
public class ViewHolderPersonalMessage extends BaseViewHolder {

    @BindView(R.id.personal_message_picture)
    ImageViewCircle pictureLeft;

    @BindView(R.id.personal_message_time_ago)
    TextView timeAgo;

    @BindView(R.id.personal_message_arrow)
    ImageView messageArrow;

    @BindView(R.id.personal_message_background)
    LinearLayout background;

    @BindView(R.id.personal_message_title)
    TextView title;

    @BindView(R.id.personal_message_title_details)
    TextView titleDetails;

    @BindView(R.id.personal_message_subject)
    TextView subject;

    @BindView(R.id.personal_message_preview_text)
    TextView previewText;

    @BindView(R.id.personal_message_reply_icon)
    ImageView replyIcon;

    @BindView(R.id.personal_message_forward_icon)
    ImageView forwardIcon;

    @BindView(R.id.personal_message_attachment_icon)
    ImageView attachmentIcon;

    /**
     * Visible only on draft rows; its click listener deletes the draft whose id was stored at bind
     * time.
     */
    @BindView(R.id.personal_message_trash_icon)
    ImageView trashIcon;

    /**
     * Set only when a draft is bound and not cleared for later non-draft binds, but the trash icon
     * is hidden for those, so the old id is not reachable through it.
     */
    private Long draftId;
    private View.OnClickListener deleteDraftIconClickListener;

    public ViewHolderPersonalMessage(View currentView) {
        super(currentView);
        // One listener per holder, created once and reused for every draft this holder shows; it
        // reads draftId at click time, so it deletes whichever draft was bound last.
        deleteDraftIconClickListener = clickedView -> deleteDraft(currentView, clickedView);
    }

    @Override
    public void setDataItem(BaseListItem baseListItem) {
        super.setDataItem(baseListItem);

        ListItemPersonalMessage listItemPersonalMessage = (ListItemPersonalMessage) baseListItem;
        // Hiding the trash icon and restoring the placeholder first undoes what an earlier draft
        // or image bind left on this recycled row.
        trashIcon.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(pictureLeft);
        pictureLeft.setImageResource(R.drawable.image_view_circle_profileholder);
        title.setText(listItemPersonalMessage.getTitle());
        titleDetails.setVisibility(listItemPersonalMessage.hasDraft() ? View.VISIBLE : View.GONE);
        forwardIcon.setVisibility(listItemPersonalMessage.isForwarded() ? View.VISIBLE : View.GONE);
        subject.setText(listItemPersonalMessage.getSubject());
        previewText.setText(listItemPersonalMessage.getPreviewText());
        background.setBackgroundColor(listItemPersonalMessage.getBackgroundColor());
        messageArrow.setImageResource(listItemPersonalMessage.getArrowResource());
        attachmentIcon.setVisibility(listItemPersonalMessage.hasAttachments() ? View.VISIBLE : View.GONE);
        replyIcon.setVisibility(listItemPersonalMessage.isReplied() ? View.VISIBLE : View.GONE);

        // Drafts hide the reply, forward and attachment icons set just above, whatever the
        // preview's flags say, and show an empty time instead of a relative one.
        if (listItemPersonalMessage.hasDraft()) {
            pictureLeft.setImageResource(R.drawable.personal_message_draft_avatar);
            timeAgo.setText("");
            this.replyIcon.setVisibility(View.GONE);
            this.forwardIcon.setVisibility(View.GONE);
            this.attachmentIcon.setVisibility(View.GONE);
            trashIcon.setVisibility(View.VISIBLE);
            this.draftId = listItemPersonalMessage.getDraftId();
            trashIcon.setOnClickListener(deleteDraftIconClickListener);
        } else {
            this.timeAgo.setText(listItemPersonalMessage.getDateReceivedAsTimeAgo(getCurrentView().getContext()));
            // Without a sender image URL the placeholder set at the start of the bind stays.
            if (listItemPersonalMessage.getProfileImageUrl() != null) {
                ImageLoader.getInstance().displayImage(listItemPersonalMessage.getProfileImageUrl(), pictureLeft, BitmapUtils.getDefaultDisplayOptions());
            }
        }
    }

    /**
     * Acts only if a draft id was bound; the row's own view supplies the context for the refresh
     * call and the toast.
     */
    private void deleteDraft(final View view, final View clickedView) {
        if (draftId != null) {
            PersonalMessageDraftController.getInstance().deleteDraftByDraftId(draftId);
            ActivityMainUI.refreshMessageList(view.getContext());
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.personal_message_draft_deleted), Toast.LENGTH_SHORT).show();
        }
    }
}
