package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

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

    @BindView(2131296736)
    ImageViewCircle pictureLeft;

    @BindView(2131296901)
    TextView timeAgo;

    @BindView(2131296634)
    ImageView messageArrow;

    @BindView(2131296424)
    LinearLayout background;

    @BindView(2131296587)
    TextView title;

    @BindView(2131296904)
    TextView titleDetails;

    @BindView(2131296853)
    TextView subject;

    @BindView(2131296743)
    TextView previewText;

    @BindView(2131296651)
    ImageView replyIcon;

    @BindView(2131296641)
    ImageView forwardIcon;

    @BindView(2131296635)
    ImageView attachmentIcon;

    @BindView(2131296661)
    ImageView trashIcon;

    /**
     * Set on each draft bind for the trash listener; it is null until a draft has been bound.
     */
    private Long draftId;
    private View.OnClickListener deleteDraftIconClickListener;

    public ViewHolderPersonalMessage(View currentView) {
        super(currentView);
        // One listener is made per holder and reused. It reads draftId at click time, so it acts
        // on the draft bound most recently.
        deleteDraftIconClickListener = clickedView -> deleteDraft(currentView, clickedView);
    }

    @Override
    public void setDataItem(BaseListItem baseListItem) {
        super.setDataItem(baseListItem);

        ListItemPersonalMessage listItemPersonalMessage = (ListItemPersonalMessage) baseListItem;
        // Holders are recycled, so every field is reset on each bind. The draft branch below then
        // overrides the relevant ones.
        trashIcon.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(pictureLeft);
        pictureLeft.setImageResource(2131230955);
        title.setText(listItemPersonalMessage.getTitle());
        titleDetails.setVisibility(listItemPersonalMessage.hasDraft() ? View.VISIBLE : View.GONE);
        forwardIcon.setVisibility(listItemPersonalMessage.isForwarded() ? View.VISIBLE : View.GONE);
        subject.setText(listItemPersonalMessage.getSubject());
        previewText.setText(listItemPersonalMessage.getPreviewText());
        background.setBackgroundColor(listItemPersonalMessage.getBackgroundColor());
        messageArrow.setImageResource(listItemPersonalMessage.getArrowResource());
        attachmentIcon.setVisibility(listItemPersonalMessage.hasAttachments() ? View.VISIBLE : View.GONE);
        replyIcon.setVisibility(listItemPersonalMessage.isReplied() ? View.VISIBLE : View.GONE);

        // Drafts show the draft icon, no time and no status icons, and get a trash button wired to
        // delete this draft.
        if (listItemPersonalMessage.hasDraft()) {
            pictureLeft.setImageResource(2131230877);
            timeAgo.setText("");
            this.replyIcon.setVisibility(View.GONE);
            this.forwardIcon.setVisibility(View.GONE);
            this.attachmentIcon.setVisibility(View.GONE);
            trashIcon.setVisibility(View.VISIBLE);
            this.draftId = listItemPersonalMessage.getDraftId();
            trashIcon.setOnClickListener(deleteDraftIconClickListener);
        } else {
            // Messages show relative time. The profile image, when present, replaces the
            // placeholder set above.
            this.timeAgo.setText(listItemPersonalMessage.getDateReceivedAsTimeAgo(getCurrentView().getContext()));
            if (listItemPersonalMessage.getProfileImageUrl() != null) {
                ImageLoader.getInstance().displayImage(listItemPersonalMessage.getProfileImageUrl(), pictureLeft, BitmapUtils.getDefaultDisplayOptions());
            }
        }
    }

    /**
     * Does nothing if no draft was ever bound. After deleting, it asks the main UI to refresh the
     * message list so the row goes away, then confirms with a toast.
     */
    private void deleteDraft(final View view, final View clickedView) {
        if (draftId != null) {
            PersonalMessageDraftController.getInstance().deleteDraftByDraftId(draftId);
            ActivityMainUI.refreshMessageList(view.getContext());
            Toast.makeText(view.getContext(), view.getContext().getString(2131755234), Toast.LENGTH_SHORT).show();
        }
    }
}
