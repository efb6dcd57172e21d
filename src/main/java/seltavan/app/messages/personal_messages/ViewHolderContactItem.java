/*
 * Recycler row for an ItemPersonalContact: the constructor finds the name and picture views once,
 * and each bind resets the picture before loading the new contact's image.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;

/**
 * Displays information about an individual person contact.
 */
public class ViewHolderContactItem extends BaseViewHolder {

    private final TextView contactName;
    private final ImageView contactPicture;

    public ViewHolderContactItem(final View currentView) {
        super(currentView);
        contactName = (TextView) currentView.findViewById(R.id.text_contact_recipient);
        contactPicture = (ImageView) currentView.findViewById(R.id.contact_image);
    }

    /**
     * Cancels any image load still aimed at this picture and restores the placeholder, so a
     * recycled row does not keep showing the previous contact's image.
     */
    @Override
    public void resetView() {
        super.resetView();
        ImageLoader.getInstance().cancelDisplayTask(contactPicture);
        contactPicture.setImageResource(R.drawable.image_view_circle_profileholder);
    }

    @Override
    public void setDataItem(final BaseListItem baseListItem) {
        super.setDataItem(baseListItem);

        // The reset runs on every bind; when the person has no image URL the placeholder simply
        // stays.
        resetView();

        ItemPersonalContact itemPersonalContact = (ItemPersonalContact) baseListItem;

        if (itemPersonalContact.getPerson().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(itemPersonalContact.getPerson().getProfileImageUrl(), contactPicture, BitmapUtils.getDefaultDisplayOptions());
        }
        contactName.setText(itemPersonalContact.getFullName());
    }

}
