/*
 * Binds a ListItemCourse to one course row: title, an icon whose back layer is tinted with the
 * course colour, a badge with the new bulletins plus notifications count, and an optional
 * last-updated line. Every call sets both the visible and hidden states of the badge and the
 * last-updated view, so a recycled row carries nothing over from its previous course.
 */
package seltavan.app.courses;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ViewHolderCourse extends BaseViewHolder {

    // View Items
    @BindView(R.id.item_title)
    TextView courseName;
    @BindView(R.id.course_details_notification_count)
    TextView notificationCount;
    @BindView(R.id.item_icon)
    ImageView icon;
    @BindView(R.id.item_last_visited)
    TextView lastUpdated;

    public ViewHolderCourse(View itemView) {
        super(itemView);
    }

    @Override
    public void setDataItem(BaseListItem listItem) {
        super.setDataItem(listItem);
        ListItemCourse listitemCourse = (ListItemCourse) listItem;
        PersonCourse personCourse = listitemCourse.getCourseItem();

        courseName.setText(personCourse.getTitle());
        // Loads a fresh layered icon drawable on each bind, then tints only the layer with id
        // back.
        LayerDrawable drawable = (LayerDrawable)getCurrentView().getContext().getDrawable(R.drawable.course_icon_clean);
        Drawable gradientDrawable = drawable.findDrawableByLayerId(R.id.back);
        // parseColor throws IllegalArgumentException on a string it cannot parse, so
        // getCourseColor must give a colour string such as "#3366CC"; SRC mode replaces that
        // layer's colour with it.
        gradientDrawable.setColorFilter(Color.parseColor(personCourse.getCourseColor()), PorterDuff.Mode.SRC);
        icon.setImageDrawable(drawable);

        // Bulletins and notifications are summed into one badge, e.g. 2 new bulletins and 3 new
        // notifications show 5.
        int finalNotificationCount = personCourse.getNewBulletinsCount() + personCourse.getNewNotificationsCount();

        // Zero (or a negative sum) hides the badge entirely.
        if (finalNotificationCount < 1) {
            notificationCount.setVisibility(View.GONE);
        } else {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(TextUtils.roundToNinetyNinePlus(finalNotificationCount));

            // The count text and the string resource are joined with no separator, so any spacing
            // must come from the resource; exactly 1 picks the singular string.
            if (finalNotificationCount == 1 ) {
                notificationCount.setContentDescription(TextUtils.roundToNinetyNinePlus(finalNotificationCount) + getCurrentView().getResources().getString(R.string.course_new_notification));
            } else {
                notificationCount.setContentDescription(TextUtils.roundToNinetyNinePlus(finalNotificationCount) + getCurrentView().getResources().getString(R.string.course_new_notifications));
            }
        }

        // Hidden when there is no timestamp, so a recycled row does not keep the previous course's
        // text.
        if (personCourse.getLastUpdatedUtc() != null) {
            lastUpdated.setVisibility(View.VISIBLE);
            lastUpdated.setText(getCurrentView().getContext().getString(R.string.course_last_updated, DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), personCourse.getLastUpdatedUtc().toDateTime())));
        } else {
            lastUpdated.setVisibility(View.GONE);
        }
    }

}
