package seltavan.app.mainui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.ThemeUtilsKt;

/**
 * Holder for notification rows. Unread rows get a medium font, a different time colour and an
 * extra spoken prefix.
 */
public class ViewHolderNotifications extends BaseViewHolder {

    private final TextView title;
    private final TextView timeAgo;
    private final TextView secondaryText;
    private final ImageViewCircle icon;
    private Typeface originalTitleTypeface;
    private Typeface originalSecondaryTextTypeface;
    private Typeface originalTimeAgoTypeface;

    public ViewHolderNotifications(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        secondaryText = (TextView) view.findViewById(R.id.secondaryText);
        icon = (ImageViewCircle) view.findViewById(R.id.icon);
        timeAgo = (TextView) view.findViewById(R.id.timeAgo);
        // The layout's typefaces are captured at creation, so a reused holder can restore them
        // when it later shows a read notification.
        originalTitleTypeface = title.getTypeface();
        originalSecondaryTextTypeface = secondaryText.getTypeface();
        originalTimeAgoTypeface = timeAgo.getTypeface();
    }

    @Override
    public void setDataItem(BaseListItem item) {
        super.setDataItem(item);

        ListItemNotification li = (ListItemNotification) item;
        String fullName = li.getNotification().getPublishedBy().getFullName();

        // The default icon is set first, so a reused row does not keep the previous sender's
        // picture while loading or when there is none.
        icon.setImageResource(R.drawable.image_view_circle_profileholder); //default icon
        if ((li.getNotification().getPublishedBy() != null) && (li.getNotification().getPublishedBy().getProfileImageUrl() != null)) {
            ImageLoader.getInstance().displayImage(li.getNotification().getPublishedBy().getProfileImageUrl(), icon, BitmapUtils.getDefaultMessageDisplayOptions());
        } else {
            // Cancels any pending load on this reused view, so an earlier image cannot arrive late
            // and replace the default.
            ImageLoader.getInstance().cancelDisplayTask(icon);
        }

        title.setText(li.getTitle());
        secondaryText.setText(li.getText());
        timeAgo.setText(DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), li.getNotification().getPublishedDate()));

        // The secondary text is announced as a label followed by the publisher's name.
        secondaryText.setContentDescription(getCurrentView().getContext().getString(R.string.notification_published_by) + " " + fullName);

        // Both branches set every styled property, because holders are reused and styling from the
        // previous item would otherwise remain.
        if (!li.getNotification().isRead()) {
            title.setTextAppearance(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.textAppearanceSubtitle2));
            timeAgo.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            secondaryText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            timeAgo.setTextColor(getCurrentView().getContext().getColor(R.color.notification_time_unread));

            String preAction = getCurrentView().getContext().getString(R.string.accessibility_unread);
            // Unread rows are announced with a prefix string before the text.
            title.setContentDescription(preAction + ". " + li.getText());
        } else {
            title.setTextAppearance(ThemeUtilsKt.getThemeAttribute(getCurrentView().getContext(), R.attr.textAppearanceBody2));
            title.setTypeface(originalTitleTypeface);
            timeAgo.setTypeface(originalTimeAgoTypeface);
            title.setTypeface(originalTitleTypeface);
            secondaryText.setTypeface(originalSecondaryTextTypeface);
            timeAgo.setTextColor(getCurrentView().getContext().getColor(R.color.notification_time_read));
            title.setContentDescription(li.getText());
        }
    }

}
