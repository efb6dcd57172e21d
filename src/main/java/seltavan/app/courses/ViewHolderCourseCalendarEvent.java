/*
 * Fills a calendar list row for a course event with its title, a location icon tinted with the
 * event's colour, and a time line. The form of the time line depends on how the event overlaps the
 * day the row is listed under. setDataItem gets that text from getTimeStringForStartAndEndDate,
 * which compares the row's entry date with the event's start and end by calendar day.
 */
package seltavan.app.courses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.CalendarEventCourse;

public class ViewHolderCourseCalendarEvent extends BaseViewHolder {
    @BindView(R.id.item_title)
    TextView title;

    @BindView(R.id.item_last_visited)
    TextView subtext;

    @BindView(R.id.item_icon)
    ImageView icon;

    public ViewHolderCourseCalendarEvent(View currentView) {
        super(currentView);
    }

    /**
     * Both dates are cut to the start of their day before comparing, so only the day matters. For
     * a row on the 3rd and an event from the 3rd at 10:00 to the 4th at 12:00, only startOnSameDay
     * is true, so the starts-at string with the 10:00 start is returned. A row for the middle day
     * of a three-day event matches neither end and gets the all-day text.
     */
    private String getTimeStringForStartAndEndDate(FragmentCalendar.CalendarEntry calendarEntry, CalendarEventCourse event) {
        Context context = getCurrentView().getContext();

        boolean startOnSameDay = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(event.getFromDate().withTimeAtStartOfDay());
        boolean endOnSameDay = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(event.getToDate().withTimeAtStartOfDay());

        if (startOnSameDay && endOnSameDay) {
            // An event that starts and ends on the row's day shows as a start - end range. Both
            // times use the start-time formatter.
            String timeText = DateTimeUtils.getEventStartTimeFormat(context, event.getFromDate());
            timeText += " - ";
            timeText += DateTimeUtils.getEventStartTimeFormat(context, event.getToDate());
            return timeText;
        } else if (startOnSameDay) {
            return context.getString(R.string.event_starts_at, DateTimeUtils.getEventStartTimeFormat(context, event.getFromDate()));
        } else if (endOnSameDay) {
            return context.getString(R.string.event_ends_at, DateTimeUtils.getEventStartTimeFormat(context, event.getToDate()));
        } else {
            return context.getString(R.string.all_day_event);
        }
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);

        ListItemCourseCalendarEvent item = (ListItemCourseCalendarEvent) dataItem;
        CalendarEventCourse courseCalendarEvent = item.getCalendarEventCourse();

        String descriptionText = getTimeStringForStartAndEndDate(item.getCalendarEntry(), courseCalendarEvent);

        // If the event has no location colour, the tint below is skipped and the layer keeps the
        // colour the drawable defines.
        LayerDrawable layerDrawable = (LayerDrawable) getCurrentView().getContext().getDrawable(R.drawable.calendar_event_location_icon);

        title.setText(courseCalendarEvent.getTitleToDisplay());

        if (!TextUtils.isNullOrEmpty(courseCalendarEvent.getLocationColor())) {
            // Color.parseColor throws IllegalArgumentException if the location colour string is
            // not a colour it recognises.
            layerDrawable.findDrawableByLayerId(R.id.calendar_location_icon_drawable_id).setColorFilter(Color.parseColor(courseCalendarEvent.getLocationColor()), PorterDuff.Mode.SRC);
        }

        icon.setImageDrawable(layerDrawable);
        subtext.setText(descriptionText);
    }
}
