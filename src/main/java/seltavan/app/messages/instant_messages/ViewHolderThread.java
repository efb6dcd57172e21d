package seltavan.app.messages.instant_messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.jsonclasses.PersonSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one thread row: subject, preview, relative time, unread styling, and an avatar chosen by
 * thread type.
 */
public class ViewHolderThread extends BaseViewHolder {

	@BindView(R.id.item_title) TextView title;
	@BindView(R.id.timeago) TextView timeAgo;
	@BindView(R.id.accessibility_message_sender) TextView accessibilityMessageSender;
	@BindView(R.id.accessibility_message_status) TextView accessibility_message_status;

	@BindView(R.id.item_secondary_text) TextView secondaryText;
	@BindView(R.id.attachment_icon) ImageView attachmentIcon;

	@BindView(R.id.item_left_icon) ImageViewCircle leftIcon;

	@BindView(R.id.two_items_content) RelativeLayout twoItemsContainer;
	@BindView(R.id.two_items_content_drawback) ImageViewCircle profileImageBack;
	@BindView(R.id.two_items_content_drawfront) ImageViewCircle profileImageFront;

	/**
	 * Splits a thread's participants by person id into the signed-in person (user) and everyone
	 * else.
	 */
	public class Participants {
		private PersonSimple user = new PersonSimple();
		private List<PersonSimple> others = new ArrayList<>();
		private List<PersonSimple> othersWithProfilePicture = new ArrayList<>();

		public Participants(InstantMessageThread threadItem) {
			// With no profile, thread or participant list, both lists stay empty and user stays a
			// blank PersonSimple.
			if (PersonManager.getPersonProfile() != null && threadItem != null && threadItem.getParticipants() != null)
				for (PersonSimple p : threadItem.getParticipants()) {
					if (p.getPersonId() != PersonManager.getPersonProfile().getPersonId()) {
						others.add(p);
						// Only participants with a non-empty small image URL go here, in
						// participant order. Index 0 and 1 are therefore the first two with a
						// picture.
						if (!TextUtils.isNullOrEmpty(p.getProfileImageUrlSmall())) {
							othersWithProfilePicture.add(p);
						}
					} else {
						user = p;
					}
				}
		}

		public List<PersonSimple> getOthers() {
			return others;
		}

		public List<PersonSimple> getOthersWithProfilePicture() {
			return othersWithProfilePicture;
		}

		public PersonSimple getUser() {
			return user;
		}
	}

	public ViewHolderThread(View view) {
		super(view);
	}

	/**
	 * Restores the read-state styling and the single-avatar layout, so a recycled row does not
	 * keep bold text, an attachment icon or the two-avatar layout.
	 */
	private void resetMessage() {
		ImageLoader.getInstance().cancelDisplayTask(profileImageBack);
		ImageLoader.getInstance().cancelDisplayTask(profileImageFront);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.placeholder);
		twoItemsContainer.setVisibility(View.GONE);
		profileImageBack.setImageResource(R.drawable.placeholder);
		profileImageFront.setImageResource(R.drawable.placeholder);
		title.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		timeAgo.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		secondaryText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		timeAgo.setTextAppearance(R.style.TextAppearance_AppCompat_Caption);
		secondaryText.setTextAppearance(R.style.TextAppearance_AppCompat_Caption);

		attachmentIcon.setVisibility(View.GONE);
	}

	@Override
	public void setDataItem(BaseListItem dataItem) {
		super.setDataItem(dataItem);
		final Context context = title.getContext();


		final InstantMessageThread item = ((ListItemInstantMessageThread) dataItem).getInstantMessageThread();

		resetMessage();

		// Message subject
		title.setText(Html.fromHtml(item.createThreadName()).toString());

		// Spoken only for unread threads. The hint plus ". " is put before the sender label.
		String readingUnreadMessage = item.isRead() ? "" : context.getString(R.string.messages_instantmessagelist_accessibility_hint_unreadMessage) + ". ";
		// The thread name may contain HTML. fromHtml followed by toString leaves plain text.
		accessibilityMessageSender.setContentDescription(new StringBuilder().append(readingUnreadMessage).append(context.getString(R.string.accessibility_messagethreads_senderlabeltext, Html.fromHtml(item.createThreadName()).toString())).toString());

		secondaryText.setText(item.getLastMessage().getPreviewText());
		timeAgo.setText(DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), item.getMessagesList().getLastMessage().getCreated()));//timestamp

		if (!item.isRead()) {
			title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			timeAgo.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			secondaryText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			secondaryText.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
			timeAgo.setTextColor(getCurrentView().getContext().getColor(R.color.link));
			accessibility_message_status.setVisibility(View.VISIBLE);
		}
		if (item.getMessagesList().getLastMessage().getAttachmentUrl() != null)
			attachmentIcon.setVisibility(View.VISIBLE);


		// Built once per bind and used by all the avatar branches below.
		Participants participantsUrl = new Participants(item);
		// A type not matched below keeps the placeholder icon from resetMessage.
		switch (item.getType()) {
			case "OneToOne":

				// Replaces the sender description set above with the one-to-one wording, keeping
				// the unread prefix.
				accessibilityMessageSender.setContentDescription(new StringBuilder().append(readingUnreadMessage).append(context.getString(R.string.accessibility_messagethreads_onetoonecollaboration_senderlabeltext, Html.fromHtml(item.createThreadName()).toString())).toString());

				// If no other participant has a picture, cancelling stops a pending load from an
				// earlier bind of this row, so it does not replace the placeholder.
				if (participantsUrl.getOthersWithProfilePicture().size() != 0) {
					ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), leftIcon, BitmapUtils.getDefaultMessageDisplayOptions());
				} else {
					ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				}
				break;
			case "Collaboration":
			case "Group":

				// Mass messages keep the single icon. Other groups switch to the front/back avatar
				// pair.
				if (item.isBroadcastMassMessage()) {
					LayerDrawable background = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.mass_message_icon);
					leftIcon.setImageDrawable(background);
					ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				} else {
					twoItemsContainer.setVisibility(View.VISIBLE);
					leftIcon.setVisibility(View.GONE);

 					// With two or more others, fewer than two may have pictures. get(0) or get(1)
 					// then throws, the exception is caught, and that avatar stays a placeholder.
 					// The break here leaves the switch early.
 					if (participantsUrl.getOthers().size() >= 2) {
 						try {
							//front avatar
							ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
						} catch (Exception ex) {

						}

						try {
							//back avatar
							ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(1).getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());
						} catch (Exception ex) {

						}
						break;
					} else {
						// Fewer than two others. With no pictures, the user's own picture goes in
						// front. With exactly one picture, it goes in front and the user's own
						// goes behind.
						if (participantsUrl.getOthersWithProfilePicture().size() == 0 && !TextUtils.isNullOrEmpty(participantsUrl.getUser().getProfileImageUrlSmall())) {
							ImageLoader.getInstance().displayImage(participantsUrl.getUser().getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
						} else if (participantsUrl.getOthersWithProfilePicture().size() == 1) {
							ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
							if (!TextUtils.isNullOrEmpty(participantsUrl.getUser().getProfileImageUrlSmall())) {
								ImageLoader.getInstance().displayImage(participantsUrl.getUser().getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());
							}
						}
					}

					if (participantsUrl.getOthersWithProfilePicture().size() > 1) {
						//front avatar
						ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
						//back avatar
						ImageLoader.getInstance().displayImage(participantsUrl.getOthersWithProfilePicture().get(1).getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());

					}
				}
				break;
			case "Course":
				// A course thread shows the group drawable with its outer circle tinted from the
				// thread's colour scheme.
				LayerDrawable background = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.groupdrawable);
				background.findDrawableByLayerId(R.id.groupoutercircle).setColorFilter(Color.parseColor(PersonCourse.getCourseColor(item.getColorSchema())), PorterDuff.Mode.SRC);
				leftIcon.setImageDrawable(background);
				// Stops a pending avatar load from an earlier bind so it cannot overwrite the icon
				// just set.
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;
			case "Project":
				leftIcon.setImageResource(R.drawable.group_placeholder_drawable);
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;
			case "GroupPlaceHolder":
				leftIcon.setImageResource(R.drawable.educationdrawable);
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;

		}

	}

}
