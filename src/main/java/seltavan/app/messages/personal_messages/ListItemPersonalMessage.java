/*
 * Adapter item around one PersonalMessagePreview that gives ViewHolderPersonalMessage everything a
 * row needs. Colors, arrow drawables and the draft title are resolved from the Context once, when
 * the item is built. The read, reply, draft and text getters read the preview live each time, so
 * marking it read changes the values returned the next time the row is bound.
 */
package seltavan.app.messages.personal_messages;

import android.content.Context;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;

/**
 * An item which the {@link FragmentPersonalMessages} uses to display each previewed {@link PersonalMessagePreview}
 */
public class ListItemPersonalMessage extends BaseListItem {

    /**
     * Color values for read and unread rows, picked on each call from the preview's read flag; the
     * arrow fields hold drawable ids, not colors.
     */
    private int backgroundRead;
    private int arrowRead;
    private int backgroundNotRead;
    private int arrowNotRead;

    private String draftString;

    /**
     * Stays null when the preview has no sender or the sender has no image URL; the view holder
     * then keeps its placeholder picture.
     */
    private String profileImageUrl;
    private PersonalMessagePreview personalMessagePreview;

    public ListItemPersonalMessage(Context context, PersonalMessagePreview personalMessagePreview) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_personal_message, ViewHolderPersonalMessage.class));
        this.personalMessagePreview = personalMessagePreview;

        backgroundRead = context.getColor(R.color.personal_message_read_background);
        arrowRead = R.drawable.personal_message_arrow_read;
        backgroundNotRead = context.getColor(R.color.personal_message_unread_background);
        arrowNotRead = R.drawable.personal_message_arrow_unread;
        draftString = context.getString(R.string.personal_message_draft_title);

        if (personalMessagePreview.getFrom() != null && personalMessagePreview.getFrom().getProfileImageUrl() != null) {
            this.profileImageUrl = personalMessagePreview.getFrom().getProfileImageUrl();
        }
    }

    public int getBackgroundColor() {
        return personalMessagePreview.isRead() ? backgroundRead : backgroundNotRead;
    }

    public int getArrowResource() {
        return personalMessagePreview.isRead() ? arrowRead : arrowNotRead;
    }

    public boolean isRead() {
        return personalMessagePreview.isRead();
    }

    public boolean isReplied() {
        return personalMessagePreview.isReplied();
    }

    public boolean isForwarded() {
        return personalMessagePreview.isForwarded();
    }

    public boolean hasAttachments() {
        return personalMessagePreview.hasAttachments();
    }

    public boolean isDraft() {
        return personalMessagePreview.isDraft();
    }

    /**
     * Gives the same answer as isDraft; both read the preview's draft flag.
     */
    public boolean hasDraft() {
        return personalMessagePreview.isDraft();
    }

    /**
     * Changes the wrapped preview itself, so the previews the fragment collects from the adapter
     * count it as read afterward.
     */
    public void setIsRead() {
        personalMessagePreview.setRead(true);
    }

    public String getDateReceivedAsTimeAgo(Context context) {
        return DateTimeUtils.getRelativeTimeString(context, personalMessagePreview.getDateReceived());
    }

    public String getSubject() {
        return personalMessagePreview.getSubject();
    }

    public String getPreviewText() {
        return personalMessagePreview.getPreviewText();
    }

    public String getFullName() {
        return personalMessagePreview.getFrom().getFullName();
    }

    /**
     * Drafts show the fixed draft title; other messages show the sender's full name.
     */
    public String getTitle() {
        if (personalMessagePreview.isDraft()) {
            return draftString;
        } else {
            return personalMessagePreview.getFrom().getFullName();
        }
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public long getMessageId() {
        return personalMessagePreview.getMessageId();
    }

    public long getDraftId() {
        return personalMessagePreview.getDraftId();
    }

    public PersonalMessagePreview getPersonalMessagePreview() {
        return this.personalMessagePreview;
    }
}
