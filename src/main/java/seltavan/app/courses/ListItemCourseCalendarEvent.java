/*
 * Wraps a calendar entry as a list row that the adapter draws with the course-calendar-event
 * layout and ViewHolderCourseCalendarEvent. The entry's course event is copied out at
 * construction, and both are then only read through the two getters.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.CalendarEventCourse;

public class ListItemCourseCalendarEvent extends BaseListItem {

    private FragmentCalendar.CalendarEntry calendarEntry;
    private CalendarEventCourse calendarEventCourse;

    /**
     * calendarEntry must be non-null because it is read at once. courseName is not stored.
     */
    public ListItemCourseCalendarEvent(FragmentCalendar.CalendarEntry calendarEntry, String courseName) {
        // The view type passed to super is whatever registerViewHolderType returns for this layout
        // and holder class pair.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_calendar_event, ViewHolderCourseCalendarEvent.class));
        this.calendarEntry = calendarEntry;
        // Fetched once and cached, so if the entry later returns a different event object,
        // getCalendarEventCourse still gives this one.
        this.calendarEventCourse = calendarEntry.getCalendarEventCourse();
    }

    public FragmentCalendar.CalendarEntry getCalendarEntry() {
        return calendarEntry;
    }

    public CalendarEventCourse getCalendarEventCourse() {
        return calendarEventCourse;
    }
}
