/*
 * Binds one contact row of the instant-message recipient list to a ListItemInstantMessageContact.
 * setDataItem first calls resetUI, because a recycled holder may still carry the previous row's
 * dimming, colour or pending image load. It then picks the avatar by recipient type, greys out
 * recipients who cannot receive messages, and shows the remove button only when the click listener
 * asks for it.
 */
package seltavan.app.messages.instant_messages;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ViewHolderInstantMessageContact extends BaseViewHolder {

	@BindView(R.id.contact_name) TextView contactName;
	@BindView(R.id.removeParticipantButton) ImageView removeParticipantButton;
	@BindView(R.id.instant_message_recipient) ImageViewCircle contactProfilePicture;
	@BindView(R.id.container) View container;
	@BindView(R.id.secondary_display_data) TextView secondaryText;

	public ViewHolderInstantMessageContact(View v) {
		super(v);
	}

	/**
	 * Restores the default, undimmed look so that the conditional styling below starts from a
	 * known state on each bind.
	 */
	private void resetUI() {
		secondaryText.setVisibility(View.GONE);
		contactName.setTextColor(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), android.R.attr.textColorPrimary));
		contactProfilePicture.setAlpha(1f);
		// Stops any asynchronous load queued for the previous item so it cannot land on this
		// reused view after the new avatar is set.
		ImageLoader.getInstance().cancelDisplayTask(contactProfilePicture);
	}

	@Override
	public void setDataItem(BaseListItem dataItem) {
		super.setDataItem(dataItem);
		// Throws ClassCastException if the adapter hands this holder any other list item type.
		ListItemInstantMessageContact item = (ListItemInstantMessageContact) dataItem;

		resetUI();

		// Checks are made in order: "Project" gets the group placeholder, and "Course" gets the
		// group drawable. Otherwise the item's picture is loaded if it has one, else the generic
		// placeholder is used.
		if (item.getInstantMessageRecipient() != null && item.getInstantMessageRecipient().getTypeName().equals("Project")) {
			contactProfilePicture.setImageResource(R.drawable.group_placeholder_drawable);
		} else if (item.getInstantMessageRecipient() != null && item.getInstantMessageRecipient().getTypeName().equals("Course")) {
			contactProfilePicture.setImageResource(R.drawable.groupdrawable);
			// Loads the group drawable separately so its outer-circle layer can be tinted with the
			// course colour.
			LayerDrawable background = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.groupdrawable);
			// SRC mode replaces the layer's pixels with the course colour. Color.parseColor throws
			// IllegalArgumentException if the string is not a valid colour.
			background.findDrawableByLayerId(R.id.groupoutercircle).setColorFilter(Color.parseColor(PersonCourse.getCourseColor(item.getInstantMessageRecipient().getColorSchema())), PorterDuff.Mode.SRC);
			contactProfilePicture.setImageDrawable(background);
		} else if (item.getProfilePicture() != null) {
			// Clears the old bitmap so a recycled row shows nothing, rather than another contact's
			// face, while the loader fetches the new one.
			contactProfilePicture.setImageResource(0);
			ImageLoader.getInstance().displayImage(item.getProfilePicture(), contactProfilePicture, BitmapUtils.getDefaultDisplayOptions());
		} else {
			contactProfilePicture.setImageResource(R.drawable.placeholder);
		}

		// Dims the row when a person cannot receive messages or is deleted, or when a
		// "Person"-typed recipient cannot receive.
		if ((item.getPersonSimple()!= null && (!item.getPersonSimple().isCanReceive() || item.getPersonSimple().isDeleted())) ||
			(item.getInstantMessageRecipient() != null && !item.getInstantMessageRecipient().isCanReceive() && item.getInstantMessageRecipient().getTypeName().equals("Person"))) {

			secondaryText.setVisibility(View.VISIBLE);
			contactName.setTextColor(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), android.R.attr.textColorSecondary));
			contactProfilePicture.setAlpha(0.4f);
		}

		contactName.setText(item.getLabel());

		container.setClickable(false);
		container.setLongClickable(false);

		// The button is made visible only if one of the listener's requested view ids is the
		// remove button, and hidden when there is no listener or it lists no ids.
		if (getViewClickListener() != null && getViewClickListener().getViewIds().length > 0) {
			int[] viewIds = getViewClickListener().getViewIds();
			for (int viewId : viewIds) {
				if (viewId == R.id.removeParticipantButton) {
					removeParticipantButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			removeParticipantButton.setVisibility(View.GONE);
		}

	}
}
