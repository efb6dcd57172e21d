/*
 * Wraps one calendar entry as a list row whose view type comes from registering
 * list_item_calendar_event with ViewHolderCalendarICAL; it keeps the entry and its event for the
 * holder to read.
 */
package seltavan.app.mainui;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.mainui.tasks_tab.ViewHolderCalendarICAL;
import seltavan.app.model.jsonclasses.CalendarEventV2;

public class ListItemCalendarICAL extends BaseListItem {

    private final CalendarEventV2 event;
    private FragmentCalendar.CalendarEntry calendarEntry;

    public ListItemCalendarICAL(FragmentCalendar.CalendarEntry calendarEntry) {
        // The type returned by registerViewHolderType is passed to the base item, so the adapter
        // can pick the matching holder for this row.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar_event, ViewHolderCalendarICAL.class));
        this.calendarEntry = calendarEntry;
        // The event is fetched once here, and getCalendarEvent returns this stored value rather
        // than asking the entry again.
        this.event = calendarEntry.getCalendarEvent();
    }

    public FragmentCalendar.CalendarEntry getCalendarEntry() {
        return calendarEntry;
    }

    public CalendarEventV2 getCalendarEvent() {
        return event;
    }
}
