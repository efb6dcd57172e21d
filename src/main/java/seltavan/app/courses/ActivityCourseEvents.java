/*
 * Shows a paginated list of a course's upcoming calendar events, grouped under date headings.
 * onCreate gives ListViewWithPagination a data callback, and each page request goes through
 * getCourseEvents to CourseService. The response, or a cached copy carried by an error, is
 * expanded by gotCalendarEvents into one entry per event day. Those entries are sorted,
 * interleaved with Today, Tomorrow or formatted-date headings, and returned through the page's
 * DataResult. onStart asks the list to reload every time the screen starts, and the course id and
 * name arrive in the intent extras that openThis sets.
 */
package seltavan.app.courses;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.ActivityDetailViewCalendar;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.mainui.FragmentCalendar.CalendarEntry;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.ListOfCalendarEvent;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ActivityCourseEvents extends BaseActivity {

    /**
     * Length of the query window: events are requested from now until this many days ahead (3650
     * days, roughly ten years).
     */
    private final int SHOW_EVENTS_FOR_THIS_MANY_DAYS = 3650;

    @BindView(R.id.course_events_toolbar) Toolbar toolbar;
    @BindView(R.id.course_events_list) ListViewWithPagination listViewWithPagination;

    /**
     * Starts this screen with the course id in the bundle built by initializeBundleForActivity and
     * the name under KEY_COURSE_NAME; onCreate reads the id back from the key_course_id extra.
     */
    public static void openThis(Context context, Integer courseId, String courseName) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_COURSE_NAME, courseName);
        BaseActivity.startActivityWithBundle(context, ActivityCourseEvents.class, bundle);
    }

    private static final String KEY_COURSE_NAME = "key_course_name";
    /**
     * Fetches one page: skip is the offset the list supplies and the page size is taken from the
     * same list, so both stay in step with pagination. The result and the error each go to a
     * callback below that decides whether and how pageResult is completed.
     */
    private void getCourseEvents(final int courseId, final String courseName, int skip, ListViewWithPagination.DataResult pageResult) {
        String fromDate = LocalDateTime.now(DateTimeZone.UTC).toString();
        RetrofitSingleton.getAuth().create(CourseService.class).getCourseCalendarEvents(
                courseId,
                skip,
                listViewWithPagination.getPageSize(),
                DateTime.now(DateTimeZone.UTC),
                DateTime.now().plusDays(SHOW_EVENTS_FOR_THIS_MANY_DAYS)
        ).subscribe(
                listOfCalendarEvent -> onCourseEventsLoaded(courseName, pageResult, listOfCalendarEvent),
                httpError -> onCourseEventsError(courseName, pageResult, httpError));
    }

    /**
     * On success the whole response is converted and delivered; courseName is passed along only so
     * each row can show it.
     */
    private void onCourseEventsLoaded(String courseName, ListViewWithPagination.DataResult pageResult, ListOfCalendarEvent listOfCalendarEvent) {
        gotCalendarEvents(listOfCalendarEvent, courseName, pageResult);
    }

    /**
     * Picks one of three outcomes from the cached copy and the count of real items already shown.
     * With a cache and an empty list, the cache is rendered and showErrorFeedback gets false. With
     * items already on screen, showErrorFeedback gets false and pageResult receives nothing. With
     * nothing shown and no cache, showErrorFeedback gets true.
     */
    private void onCourseEventsError(String courseName, ListViewWithPagination.DataResult pageResult, Throwable httpError) {

        // If cached data came with the error and nothing is displayed yet, display it.
        ListOfCalendarEvent cacheData = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfCalendarEvent.class, httpError);
        // Temporary items and text are excluded, so only real entries make this count non-zero.
        int numItems = this.listViewWithPagination
                .getBaseRecycleView()
                .getAdapter()
                .getItemCountExcludingTemporaryItemsAndText();
        if(cacheData != null && numItems == 0) {

            gotCalendarEvents(cacheData, courseName, pageResult);

            // false is passed because cached content is now visible; true is used only when the
            // list stays empty.
            this.listViewWithPagination.showErrorFeedback(false);

        }

        // Items are already displayed.
        else if(numItems > 0) {
            this.listViewWithPagination.showErrorFeedback(false);
        }

        // Nothing to display.
        else {

            // Show the full error handling behavior.
            this.listViewWithPagination.showErrorFeedback(true);

        }

    }

    /**
     * Overrides the default so CreationExtras.Empty is what view-model creation receives from this
     * activity.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Builds the list in two passes. First, each day of each event that has not ended becomes a
     * CalendarEntry. Second, the sorted entries are walked and a heading is inserted whenever the
     * heading text changes. The finished array, which may be empty, goes to pageResult in one
     * call.
     */
    private void gotCalendarEvents(ListOfCalendarEvent listOfCalendarEvent, String courseName, ListViewWithPagination.DataResult pageResult) {

        // Convert JSON list to list items.
        // This will populate a list of list item headers or calendar entries.
        ArrayList<BaseListItem> finalList = new ArrayList<>();
        ArrayList<CalendarEntry> events = new ArrayList<>();
        // Captured once so both passes compare against the same "today", in the device's default
        // time zone.
        DateTime baseDate = new DateTime(System.currentTimeMillis());
        // Pattern for the long heading (short weekday, day, full month name, year), used only for
        // days two or more ahead.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("EE d MMMM yyyy");
        // An event is skipped if it ended before today's midnight. The inner loop also requires
        // the end to be after now, so an event that ended earlier today gives no days at all.
        for(CalendarEventCourse calendarEventCourse : listOfCalendarEvent.getEntityArray()) {

            // Span the event from the start of its first day to the end of its last day.
            DateTime startDate = new DateTime(calendarEventCourse.getFromDate()).withTime(0, 0, 0, 0);
            // Widening both ends makes an event from 10:00 Monday to 09:00 Wednesday yield three
            // days. Monday is flagged not subsequent; Tuesday and Wednesday fall after Monday
            // 23:59:59.999 and are flagged subsequent.
            DateTime endDate = new DateTime(calendarEventCourse.getToDate()).withTime(23, 59, 59, 999);

            // Ignore dates in the past.
            if (new DateTime(calendarEventCourse.getToDate()).isBefore(baseDate.withTimeAtStartOfDay()))
                continue;

            // Loop through every day from starttime until endtime and add them to list.
            for (DateTime date = new DateTime(startDate); !date.isAfter(endDate) && calendarEventCourse.getToDate().isAfterNow(); date = date.plusDays(1)) {

                // Days after the first day of an event are marked as subsequent.
                if(date.isAfter(new DateTime(calendarEventCourse.getFromDate()).withTime(23, 59, 59, 999)))
                    events.add(new CalendarEntry(date, calendarEventCourse, true));
                else
                    events.add(new CalendarEntry(date, calendarEventCourse, false));

            }
        }

        // Sort the list of events.
        Collections.sort(events, FragmentCalendar.sortCalendarEntriesByEntryDate);
        // The second sort sets the final order. Collections.sort is stable, so entries this
        // comparator ranks equal keep the date order from the first sort.
        Collections.sort(events, FragmentCalendar.sortCalendarEntriesBySubsequent);
        // A heading is added only when the computed text differs from this value.
        String prevHeaderStr = "";
        // Today and Tomorrow headings are given at most once each, even when the second sort
        // separates entries for those days.
        boolean hasGivenTodayHeader = false;
        boolean hasGivenTomorrowHeader = false;
        // Offset of the previous entry. A dated heading is produced only when the offset grows, so
        // an entry whose offset drops back (e.g. 0, 2, 5, 3) stays under the last heading, here
        // the one for day 5.
        int prevDaysUntil = 0;
        for (CalendarEntry cal : events) {

            String currHeaderStr = prevHeaderStr;
            // Counted in whole calendar days, so tomorrow at 00:00 gives 1 whatever the current
            // time. Days of an ongoing event that fall before today give negative values.
            int daysUntil = Days.daysBetween(baseDate.toLocalDate(), cal.getEntryDate().toLocalDate()).getDays(); // How many days from today until this date
            // Trace for offsets 0, 0, 1, 3: Today, then no new heading, then Tomorrow, then the
            // formatted date for day 3. A negative offset matches no branch and keeps the previous
            // heading.
            if (daysUntil > prevDaysUntil && daysUntil > 1)
                currHeaderStr = formatter.print(cal.getEntryDate().toLocalDate());
            else if(!hasGivenTodayHeader && daysUntil == 0 && getActivity() != null) {
                currHeaderStr = getActivity().getString(R.string.today);
                hasGivenTodayHeader = true;
            }
            else if(!hasGivenTomorrowHeader && daysUntil == 1 && getActivity() != null) {
                currHeaderStr = getActivity().getString(R.string.calendar_tomorrow);
                hasGivenTomorrowHeader = true;
            }

            // Add a list item header first if this date is different to prev - then add the actual day entry.
            if(!currHeaderStr.equals(prevHeaderStr)) {
                prevHeaderStr = currHeaderStr;
                finalList.add(new ListItemHeader(currHeaderStr));
            }

            // Add the event entry beneath the header, unless it lies in the past.
            if(daysUntil >= 0) {
                // Only entries from today onward get a row; negative offsets from events that
                // began earlier are dropped here after the heading logic has run.
                final ListItemCourseCalendarEvent item = new ListItemCourseCalendarEvent(cal, courseName);
                item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickListenerType, View clickedView) {
                        super.wasClicked(holder, clickListenerType, clickedView);
                        // Only short clicks open the detail screen; other click types just run the
                        // base handler.
                        if (clickListenerType != BaseViewHolder.ClickListenerType.SHORT_CLICK)
                            return;
                        ListItemCourseCalendarEvent clickedItem = (ListItemCourseCalendarEvent)holder.getBaseItem();
                        // The course-visit id comes from the host activity's extras, with -1 if
                        // absent, or null when the view's context is not a BaseActivity. The
                        // tapped entry's own date is passed, so a multi-day event opens on the day
                        // that was tapped.
                        ActivityDetailViewCalendar.openThis(ActivityCourseEvents.this, clickedView.getContext() instanceof BaseActivity ? ((BaseActivity) clickedView.getContext()).getIntent().getExtras().getInt("key_course_visit_course_id", -1) : null, clickedItem.getCalendarEventCourse(), clickedItem.getCalendarEntry().getEntryDate());
                        ActivityCourseEvents.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
                finalList.add(item);
            }
            prevDaysUntil = daysUntil;
        }

        // Add items to page result.
        pageResult.gotBaseListItems((BaseListItem[])finalList.toArray(new BaseListItem[finalList.size()]));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_events);

        // Init top navigation.
        toolbar.setTitleText(getString(R.string.course_events_title));
        // The toolbar back button goes through onBackPressed, so both ways out play the same
        // animation.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean buttonWasPressed) {
                super.invoke(buttonWasPressed);
                ActivityCourseEvents.this.onBackPressed();
            }
        });

        // Init listview.
        final int courseId = getIntent().getExtras().getInt("key_course_id");
        final String courseName = getIntent().getExtras().getString(KEY_COURSE_NAME);
        // initCalendarList sets up the list. Each page request it makes brings a skip offset and a
        // DataResult, which getCourseEvents completes. The id and name are read once here and
        // captured by the callback.
        FragmentCalendar.initCalendarList(this, this.listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override
            public void requestItems(int skip, ListViewWithPagination.DataResult pageResult) {
                super.requestItems(skip, pageResult);
                getCourseEvents(courseId, courseName, skip, pageResult);
            }
        });

    }

    /**
     * Reloading in onStart, not only in onCreate, also refreshes the list when the screen comes
     * back into view, e.g. after returning from the detail screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Reload the list.
        this.listViewWithPagination.requestItems(true);

    }
}
