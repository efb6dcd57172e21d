/*
 * Tests the calendar tab and the event detail screen for signed-in users. It covers the grouping
 * of upcoming events under day headers, the disabled state, paging, and the detail screen's
 * contents, colour and web links. Expected dates are computed from today with Joda-Time, so
 * headers and date strings match what the app prints on the day the test runs. Event data comes
 * from the server's CalendarEvents list, which tests extend or trim before acting.
 */
package seltavan.app.mainui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.google.gson.JsonParser;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.testing.AppHarness;

public class CalendarTest extends AppHarness {

    private ActivityMainUI openCalendar(String username, String password) {
        // Signs in and switches to the calendar by its tab title.
        ActivityMainUI main = startSignedIn(username, password);
        tap(main, "CALENDAR");
        return main;
    }

    private static FragmentCalendar calendar(ActivityMainUI main) {
        // Reaches the fragment through the main view pager's tab lookup, because the fragment's
        // list field is needed and the tab's view does not expose it.
        return (FragmentCalendar) main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.CALENDAR).getBaseFragment();
    }

    private static String day(int fromToday) {
        // Formats the header used for days after tomorrow: short weekday name, day of month, full
        // month name and year, for today plus the given number of days.
        return DateTimeFormat.forPattern("EE d MMMM yyyy").print(LocalDate.now().plusDays(fromToday));
    }

    /** Taps the text and returns the address that the web view opens. */
    private static String webAddressOf(ActivityDetailViewCalendar detail, String text) {
        tap(detail, text);
        // The web view screen receives its address in the key_url_web_view extra, so the helper
        // reads it from the started intent and no page load is needed.
        return awaitStarted(ActivityWebView.class).getStringExtra("key_url_web_view");
    }

    @Test
    public void upcomingEventsShowOncePerDayUnderTodayTomorrowAndDateHeaders() {
        ActivityMainUI main = openCalendar("lina", "lakeside-12");
        View list = calendar(main).getView();
        waitUntil(() -> texts(list).contains("History trip"));
        // The whole list is compared in order. Today and Tomorrow replace the date for the first
        // two days. A multi-day event appears on each of its days with "From", "All day" and
        // "Until" for its start, middle and end. Days without events get no header, which is why
        // day(3) is missing.
        assertEquals(asList("Today", "Biology lesson", "8:00 AM - 9:00 AM Biology 9A", "Science fair", "From 1:00 PM Science club",
            "Tomorrow", "Science fair", "All day Science club", "Dentist", "3:00 PM - 4:00 PM Personal",
            day(2), "Science fair", "Until 11:00 AM Science club", day(4), "History trip", "9:00 AM - 3:00 PM History 9A"), texts(list));
    }

    @Test
    public void withoutAnICalLinkOrWhenRefusedTheCalendarIsDisabled() {
        ActivityMainUI main = openCalendar("anna", "north-2024");
        // The text is read from resources so the check matches the current locale.
        String disabled = main.getString(R.string.this_feature_is_disabled);
        waitUntil(() -> texts(calendar(main).getView()).contains(disabled));

        // A second user, whose calendar the server refuses, must show the same disabled text.
        ActivityMainUI refused = openCalendar("nils", "lakeside-13");
        waitUntil(() -> texts(calendar(refused).getView()).contains(disabled));
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() {
        // Adds 101 events, for i from 0 to 100, with ids 9100 to 9200 on consecutive days starting
        // five days ahead. They use the server's relative day form, which makes the list longer
        // than one page.
        for (int i = 0; i <= 100; i++) {
            server.list("CalendarEvents").add(JsonParser.parseString("{EventId: " + (9100 + i) + ", PersonIds: [521], EventType: 'Course',"
                + " EventTitle: 'Study hour " + i + "', From: '" + (5 + i) + "d 10:00', To: '" + (5 + i) + "d 11:00', LocationTitle: 'Study hall'}"));
        }
        ActivityMainUI main = openCalendar("lina", "lakeside-12");
        FragmentCalendar calendar = calendar(main);
        waitUntil(() -> texts(calendar.getView()).contains("Biology lesson"));
        // Each poll scrolls the recycler view far down, which should load the next page at the
        // end. Scrolling repeats until the last added event appears, since one page does not reach
        // it.
        waitUntil(() -> {
            calendar.listViewWithPagination.getBaseRecycleView().scrollBy(0, 10000);
            return texts(calendar.getView()).contains("Study hour 100");
        });
    }

    @Test
    public void anEventOpensWithItsDetailsAttachmentsAndLinks() {
        ActivityMainUI main = openCalendar("lina", "lakeside-12");
        waitUntil(() -> texts(calendar(main).getView()).contains("Biology lesson"));
        tap(main, "Biology lesson");
        ActivityDetailViewCalendar detail = follow(ActivityDetailViewCalendar.class);
        waitUntil(() -> texts(detail).contains("Lab room 2"));
        String today = DateTimeFormat.forPattern("EEEE, MMMM d, yyyy").print(LocalDate.now());
        // The times carry the narrow no-break space U+202F before AM or PM, as the platform's time
        // formatting prints it. The list fixes the order of every section on the detail screen.
        assertEquals(asList("Biology lesson", "Course", "Biology 9A", "Starts", today + " at 8:00\u202fAM", "Ends", today + " at 9:00\u202fAM",
            "Description", "Bring your lab coat.", "Show full description", "Resources", "Cell structure worksheet", "Homework",
            "Plans", "Biology autumn plan", "Cells", "Bookings", "Lab room 2", "Attendance", "View on web"), texts(detail));
        // The event icon's background is tinted with a fixed colour through a SRC colour filter.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#2E7D32"), PorterDuff.Mode.SRC), detail.icon.getBackground().getColorFilter());

        String site = server.url();
        // Each link opens in the app's web view, at an address built from the site's base URL and
        // the id of the event or item.
        assertEquals(site + "/Calendar/Event.aspx?EventId=9001", webAddressOf(detail, "Show full description"));
        assertEquals(site + "/Attendance/Register.aspx?EventId=9001", webAddressOf(detail, "Attendance"));
        // The day view link carries today's date as LocalDate.toString prints it, in
        // year-month-day form.
        assertEquals(site + "/Calendar/Schedule.aspx?View=Day&Date=" + LocalDate.now(), webAddressOf(detail, "View on web"));
        assertEquals(site + "/ContentArea/Element.aspx?ElementId=7701", webAddressOf(detail, "Cell structure worksheet"));
        assertEquals(site + "/Planner/Plan.aspx?PlanId=41", webAddressOf(detail, "Biology autumn plan"));
    }

    @Test
    public void projectAndPersonalEventsHaveTheirOwnHeaderAndAGoneEventFailsToLoad() {
        ActivityMainUI main = openCalendar("lina", "lakeside-12");
        waitUntil(() -> texts(calendar(main).getView()).contains("History trip"));
        tap(main, "Science fair");
        ActivityDetailViewCalendar project = follow(ActivityDetailViewCalendar.class);
        waitUntil(() -> texts(project).contains("Science club"));
        // Project and personal events show their own type on the second line. Only the first three
        // texts are compared.
        assertEquals(asList("Science fair", "Project", "Science club"), texts(project).subList(0, 3));

        tap(main, "Dentist");
        ActivityDetailViewCalendar personal = follow(ActivityDetailViewCalendar.class);
        waitUntil(() -> texts(personal).contains("Dentist"));
        assertEquals(asList("Dentist", "Schedule details", "Personal"), texts(personal).subList(0, 3));

        // Removing event 9004 before its row is tapped makes the detail fetch fail, and the detail
        // screen shows the no-connection toast instead.
        server.list("CalendarEvents").remove(server.find("CalendarEvents", "EventId", 9004));
        tap(main, "History trip");
        ActivityDetailViewCalendar gone = follow(ActivityDetailViewCalendar.class);
        waitUntil(() -> gone.getString(R.string.global_no_connection_data).equals(ShadowToast.getTextOfLatestToast()));
    }
}
