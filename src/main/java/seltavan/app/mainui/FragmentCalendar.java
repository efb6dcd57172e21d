/*
 * Shows upcoming calendar events as a paginated list grouped under day headers. The list, set up
 * in onCreateView, asks for pages through requestItems, fetchCalendarItems and getCalendarItems.
 * getCalendarItems either reports the feature as disabled when no calendar link is set, or
 * requests up to 100 events starting from the current UTC time. A response goes through
 * handleCalendarEvents to convertEventsToListItems, which splits events into one entry per day,
 * sorts them and adds headers; errors go through handleCalendarError. onStart, refresh and an
 * update bundle carrying the update key each start a new request.
 */
package seltavan.app.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.DispatchingComparator;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.CalendarEventV2;
import seltavan.app.model.jsonclasses.Events;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;
import seltavan.app.onboarding.ActivityConfirmationDialogCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FragmentCalendar extends BaseFragment {
    /**
     * Bundle key that makes updateWithBundle reload the list; that method checks the same text as
     * a literal, so the two must change together.
     */
    public static final String UPDATE_CALENDAR_LIST = "key_update_calendar_list";
    /**
     * Applied first in convertEventsToListItems; because Collections.sort is stable, the order it
     * produces survives wherever the second comparator returns 0.
     */
    public static Comparator<CalendarEntry> sortCalendarEntriesByEntryDate = new DispatchingComparator(2);
    public static Comparator<CalendarEntry> sortCalendarEntriesBySubsequent = new DispatchingComparator(3);

    @BindView(R.id.calendarListView)
    ListViewWithPagination listViewWithPagination;

    /**
     * Each event ending today or later yields one CalendarEntry per calendar day it spans; the
     * entries are sorted, and a header row goes before each new day group. Only entries dated
     * today or later become rows, and an empty input gives an empty array.
     */
    private BaseListItem[] convertEventsToListItems(ArrayList<CalendarEventV2> calendarEventArray) {
        DateTime dateTimeNow = new DateTime(System.currentTimeMillis());
        DateTimeFormatter patternPrintDate = DateTimeFormat.forPattern("EE d MMMM yyyy");
        ArrayList<CalendarEntry> calendarEntries = new ArrayList<>();
        Iterator<CalendarEventV2> it = calendarEventArray.iterator();
        while (it.hasNext()) {
            CalendarEventV2 calendarEvent = it.next();
            // Looping from midnight of the start day to the last millisecond of the end day gives
            // each touched day one entry, whatever the times. Example: Monday 14:00 to Wednesday
            // 10:00 gives entries for Monday, Tuesday and Wednesday, each dated at midnight.
            DateTime startDateTime = new DateTime(calendarEvent.getFromDate()).withTime(0, 0, 0, 0);
            DateTime endDateTime = new DateTime(calendarEvent.getToDate()).withTime(23, 59, 59, 999);
            // Drops events whose end lies before the start of today; an event that ended earlier
            // today is still kept.
            if (!new DateTime(calendarEvent.getToDate()).isBefore(dateTimeNow.withTimeAtStartOfDay())) {
                DateTime startDateTimeLoop = new DateTime(startDateTime);
                while (!startDateTimeLoop.isAfter(endDateTime)) {
                    // Days after the event's first day are flagged as subsequent; in the example
                    // above Monday is not, while Tuesday and Wednesday are.
                    if (startDateTimeLoop.isAfter(new DateTime(calendarEvent.getFromDate()).withTime(23, 59, 59, 999))) {
                        calendarEntries.add(new CalendarEntry(startDateTimeLoop, calendarEvent, true));
                    } else {
                        calendarEntries.add(new CalendarEntry(startDateTimeLoop, calendarEvent, false));
                    }
                    startDateTimeLoop = startDateTimeLoop.plusDays(1);
                }
            }
        }
        Collections.sort(calendarEntries, sortCalendarEntriesByEntryDate);
        // Second, stable pass: within one calendar day it moves subsequent entries ahead of
        // first-day entries, and because it returns 0 across different days, the date order from
        // the first pass stays.
        Collections.sort(calendarEntries, sortCalendarEntriesBySubsequent);
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        String headerString = "";
        boolean todayShown = false;
        boolean tomorrowShown = false;
        int previousDay = 0;
        String previousHeaderString = "";
        Iterator<CalendarEntry> entries = calendarEntries.iterator();
        while (true) {
            if (!entries.hasNext()) {
                break;
            }
            CalendarEntry calendarEntry = entries.next();
            // Whole days from today's local date to the entry's date: 0 for today, 1 for tomorrow,
            // and negative for days of running events that began earlier.
            int dayDifferenceFromToday = Days.daysBetween(dateTimeNow.toLocalDate(), calendarEntry.getEntryDate().toLocalDate()).getDays();
            // From two days ahead on, a new formatted date header is chosen whenever the day
            // number grows. For a second entry on the same day no branch matches, so headerString
            // is unchanged. Example: entries on days 2, 2 and 3 get headers only before the first
            // day-2 entry and the day-3 entry.
            if (dayDifferenceFromToday > previousDay && dayDifferenceFromToday > 1) {
                headerString = patternPrintDate.print(calendarEntry.getEntryDate().toLocalDate());
            } else if (!todayShown && dayDifferenceFromToday == 0 && getActivity() != null) {
                headerString = getActivity().getString(R.string.today);
                todayShown = true;
            } else if (!tomorrowShown && dayDifferenceFromToday == 1 && getActivity() != null) {
                headerString = getActivity().getString(R.string.calendar_tomorrow);
                tomorrowShown = true;
            }
            // A header row is added only when the text differs from the previous entry's, so the
            // entries of one day share a header; on the first entry an unchanged empty text adds
            // none.
            if (!headerString.equals(previousHeaderString)) {
                listItems.add(new ListItemHeader(headerString));
            }
            // Entries for days before today are not added as rows, but they still update
            // previousDay and previousHeaderString.
            if (dayDifferenceFromToday >= 0) {
                BaseListItem listItem = new ListItemCalendarICAL(calendarEntry);
                listItem.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View parentView) {
                        super.wasClicked(baseViewHolder, clickListenerType, parentView);
                        // Only short clicks on calendar rows open the detail screen; other click
                        // types and row types are ignored.
                        if ((baseViewHolder.getBaseItem() instanceof ListItemCalendarICAL) && clickListenerType == BaseViewHolder.ClickListenerType.SHORT_CLICK) {
                            ListItemCalendarICAL listItemCalendarICAL = (ListItemCalendarICAL) baseViewHolder.getBaseItem();
                            // Events whose type is Course, compared ignoring case, open the detail
                            // view with their location id as an Integer; other events open it
                            // without one. Both pass the entry date of the tapped row.
                            if (listItemCalendarICAL.getCalendarEvent().getEventType().equalsIgnoreCase("Course")) {
                                ActivityDetailViewCalendar.openThis(FragmentCalendar.this.getContext(), Integer.valueOf(listItemCalendarICAL.getCalendarEvent().getLocationId()), listItemCalendarICAL.getCalendarEvent(), listItemCalendarICAL.getCalendarEntry().getEntryDate());
                            } else {
                                ActivityDetailViewCalendar.openThis(FragmentCalendar.this.getContext(), listItemCalendarICAL.getCalendarEvent(), listItemCalendarICAL.getCalendarEntry().getEntryDate());
                            }
                            FragmentCalendar.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
                listItems.add(listItem);
            }
            previousHeaderString = headerString;
            previousDay = dayDifferenceFromToday;
        }
        return (BaseListItem[]) listItems.toArray(new BaseListItem[listItems.size()]);
    }

    /**
     * Public wrappers that expose the private comparisons to code outside this class.
     */
    public static int compareByEventStartTime(CalendarEntry entry1, CalendarEntry entry2) {
        return compareEntriesByEventStartTime(entry1, entry2);
    }

    public static int compareByDayThenSubsequent(CalendarEntry entry1, CalendarEntry entry2) {
        return compareEntriesByDayThenSubsequent(entry1, entry2);
    }

    /**
     * Hands the list its resource texts for no upcoming events, a disabled feature and a failed
     * load (the last given twice), together with the data source it calls for each page.
     */
    public static void initCalendarList(BaseActivity baseActivity, ListViewWithPagination listViewWithPagination, ListViewWithPagination.DataInterface dataInterface) {
        listViewWithPagination.init(baseActivity, false, baseActivity.getString(R.string.calendar_no_upcoming_events), null, baseActivity.getString(R.string.this_feature_is_disabled), baseActivity.getString(R.string.calendar_load_failed), baseActivity.getString(R.string.calendar_load_failed), dataInterface);
    }

    public static void fetchCalendarItems(FragmentCalendar fragmentCalendar, int pageIndexRequest, ListViewWithPagination.DataResult dataResult) {
        fragmentCalendar.getCalendarItems(pageIndexRequest, dataResult);
    }

    /**
     * Rethrows any Throwable from the error path unchanged through sneakyThrow, so the checked
     * exception declared by receiveError can leave a lambda that cannot declare it;
     * handleCalendarEvents does the same for results.
     */
    public static void handleCalendarError(ListViewWithPagination.DataResult dataResult, Throwable calendarError) {
        try {
            receiveError(dataResult, calendarError);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void handleCalendarEvents(FragmentCalendar fragmentCalendar, ListViewWithPagination.DataResult dataResult, Events events) {
        try {
            fragmentCalendar.receiveEvents(dataResult, events);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * No network call is made when the calendar link is null or empty. Otherwise the service is
     * asked for page pageIndexRequest, 100 events per page, from the current UTC time, and the
     * outcome arrives later through one of the two lambdas.
     */
    private synchronized void getCalendarItems(int pageIndexRequest, ListViewWithPagination.DataResult dataResult) {
        if (TextUtils.isNullOrEmpty(CalendarService.CalUtility.getLink())) {
            dataResult.featureDisabled();
        } else {
            RetrofitSingleton.getAuth().create(CalendarService.class).getMultipleEvents(LocalDateTime.now(DateTimeZone.UTC), pageIndexRequest, 100).subscribe(events -> handleCalendarEvents(this, dataResult, events), error -> handleCalendarError(dataResult, error));
        }
    }

    private void receiveEvents(ListViewWithPagination.DataResult dataResult, Events events) throws Exception {
        gotEvents(events, dataResult);
    }

    private void gotEvents(Events events, ListViewWithPagination.DataResult dataResult) {
        dataResult.gotBaseListItems(convertEventsToListItems(events.getEntityArray()));
    }

    private static void receiveError(ListViewWithPagination.DataResult dataResult, Throwable calendarError) throws Exception {
        // An HTTP forbidden error marks the feature as disabled; every other error, with or
        // without cached data, reports a failed load.
        if (RetrofitSingleton.isHttpForbidden(calendarError)) {
            dataResult.featureDisabled();
        } else if (NoConnectivityExceptionWithCacheData.getCacheObjectFromError(String.class, calendarError) != null) {
            dataResult.failedToGetList();
        } else {
            dataResult.failedToGetList();
        }
    }

    /**
     * Orders entries by their entry day combined with the start time of day of their event or
     * course. Example: the Tuesday entry of an event starting Monday 14:00 compares as Tuesday
     * 14:00. Only entry1 is checked for BOTH_NULL, and that case counts as equal.
     */
    private static int compareEntriesByEventStartTime(CalendarEntry entry1, CalendarEntry entry2) {
        if (entry1.getCalendarItemType() == CalendarEntry.CalendarItemType.BOTH_NULL) {
            return 0;
        }
        DateTime dateTime1 = entry1.getCalendarEvent() != null ? entry1.getCalendarEvent().getFromDate() : entry1.getCalendarEventCourse().getFromDate();
        DateTime dateTime2 = entry2.getCalendarEvent() != null ? entry2.getCalendarEvent().getFromDate() : entry2.getCalendarEventCourse().getFromDate();
        DateTime entryTime1 = entry1.getEntryDate().withTime(new DateTime(dateTime1).toLocalTime());
        DateTime entryTime2 = entry2.getEntryDate().withTime(new DateTime(dateTime2).toLocalTime());
        if (entryTime1.isBefore(entryTime2)) {
            return -1;
        }
        if (entryTime2.isBefore(entryTime1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns non-zero only for two entries on the same calendar day where exactly one is
     * subsequent, placing the subsequent one first; all other pairs count as equal.
     */
    private static int compareEntriesByDayThenSubsequent(CalendarEntry entry1, CalendarEntry entry2) {
        if (entry1.getEntryDate().withTime(0, 0, 0, 0).isEqual(entry2.getEntryDate().withTime(0, 0, 0, 0))) {
            if (CalendarEntry.isSubsequentEntry(entry1) && !CalendarEntry.isSubsequentEntry(entry2)) {
                return -1;
            }
            if (CalendarEntry.isSubsequentEntry(entry2) && !CalendarEntry.isSubsequentEntry(entry1)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerView, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, containerView, savedInstanceState);
        View cv = createThisViewAndBind(layoutInflater, containerView, R.layout.fragment_calendar);
        initCalendarList((BaseActivity) getActivity(), this.listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override
            public void requestItems(int pageIndexRequest, ListViewWithPagination.DataResult dataResult) {
                super.requestItems(pageIndexRequest, dataResult);
                FragmentCalendar.fetchCalendarItems(FragmentCalendar.this, pageIndexRequest, dataResult);
            }
        });
        return cv;
    }

    @Override
    public void onFragmentViewPagerPause() {
        super.onFragmentViewPagerPause();
        // On leaving this tab, the calendar sync prompt opens only when a profile is loaded, it
        // may access the calendar, sync is off, and the one-week preference check passes.
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isCanAccessCalendar() && !CalendarSyncManager.isSyncEnabled(getActivity()) && PreferencesController.getInstance().isOneWeekSinceCalendarDialogWasShown()) {
            startActivity(new Intent(getContext(), ActivityConfirmationDialogCalendar.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the list each time the fragment starts; refresh and updateWithBundle make the
        // same request.
        this.listViewWithPagination.requestItems(true);
    }

    @Override
    public void refresh() {
        super.refresh();
        this.listViewWithPagination.requestItems(true);
    }

    @Override
    public void updateWithBundle(Bundle bundle) {
        super.updateWithBundle(bundle);
        // bundle must not be null; the null check on the list skips the reload while the view is
        // not bound.
        if (bundle.containsKey("key_update_calendar_list") && this.listViewWithPagination != null) {
            this.listViewWithPagination.requestItems(true);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original Throwable is thrown as it is.
        // The method never returns; its RuntimeException return type only lets callers write throw
        // to end their flow.
        throw (T) thrown;
    }

    /**
     * One day's occurrence of a calendar event or a course. Each constructor sets only one of the
     * two sources and leaves the other null; entryDate is the day the entry is listed under, and
     * isSubsequent marks the days after the first.
     */
    public static class CalendarEntry {
        private DateTime entryDate;
        private CalendarEventCourse calendarEventCourse;
        private boolean isSubsequent;
        private CalendarEventV2 event;

        public enum CalendarItemType {
            CALENDAR_API,
            API,
            BOTH_NULL
        }

        public CalendarEntry(DateTime entryDate, CalendarEventV2 event, boolean isSubsequent) {
            this.entryDate = entryDate;
            this.event = event;
            this.isSubsequent = isSubsequent;
        }

        public static boolean isSubsequentEntry(CalendarEntry entry) {
            return entry.isSubsequent;
        }

        public CalendarEventV2 getCalendarEvent() {
            return this.event;
        }

        public CalendarEventCourse getCalendarEventCourse() {
            return this.calendarEventCourse;
        }

        /**
         * The event is checked before the course; BOTH_NULL results only when a constructor was
         * given a null source.
         */
        public CalendarItemType getCalendarItemType() {
            if (this.event != null) {
                return CalendarItemType.CALENDAR_API;
            }
            if (this.calendarEventCourse != null) {
                return CalendarItemType.API;
            }
            return CalendarItemType.BOTH_NULL;
        }

        public DateTime getEntryDate() {
            return this.entryDate;
        }

        public CalendarEntry(DateTime entryDate, CalendarEventCourse course, boolean isSubsequent) {
            this.entryDate = entryDate;
            this.calendarEventCourse = course;
            this.isSubsequent = isSubsequent;
        }
    }
}
