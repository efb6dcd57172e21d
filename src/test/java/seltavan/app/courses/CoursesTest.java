/*
 * Drives the app's Courses screens on Robolectric against the harness's test server. Tests change
 * the server's JSON collections before or during a run, sign a user in, tap visible texts and wait
 * until the expected texts appear. Helpers chain: course() opens the Courses tab and a course row
 * and follows the started course screen, and feature() taps one entry there. webPage() finds the
 * WebView of a started web screen and gives its loaded URL with the server address stripped. The
 * jobs region checks what each course screen lists and opens; the rules region checks offline,
 * switched-off-feature and web-page cases.
 */
package seltavan.app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.mainui.ActivityDetailViewCalendar;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.testing.AppHarness;

public class CoursesTest extends AppHarness {

    /**
     * Returns as soon as the tab is tapped, without waiting for the list, so callers wait for a
     * course title themselves.
     */
    private ActivityMainUI coursesTab(String user, String password) {
        ActivityMainUI main = startSignedIn(user, password);
        tap(main, "COURSES");
        return main;
    }

    private View coursesList(ActivityMainUI main) {
        return main.findViewById(R.id.courses_list);
    }

    /** Anna's course from the Courses tab, with its features listed. */
    private ActivityCourse course(String title) {
        ActivityMainUI main = coursesTab("anna", "north-2024");
        // Waiting first keeps the tap from running before the course row has loaded.
        waitUntil(() -> texts(main).contains(title));
        tap(main, title);
        ActivityCourse course = follow(ActivityCourse.class);
        // Participants is the last entry in the course's feature list, so waiting for it waits for
        // the whole list.
        waitUntil(() -> texts(course).contains("Participants"));
        return course;
    }

    /**
     * Always opens the named feature of the course titled Mathematics 10A and returns the next
     * started activity as the given screen class.
     */
    private <T extends Activity> T feature(String name, Class<T> screen) {
        tap(course("Mathematics 10A"), name);
        return follow(screen);
    }

    /** The page that a started web view shows (its URL, after the single sign-on ticket is added). */
    private String webPage() {
        ActivityWebView web = follow(ActivityWebView.class);
        List<View> found = new ArrayList<>();
        // The list is refilled on every poll because the WebView may be added, or load its first
        // URL, only after the screen starts; clearing it keeps an earlier result from counting.
        waitUntil(() -> {
            found.clear();
            collect(web.getWindow().getDecorView(), found);
            return !found.isEmpty() && shadowOf((WebView) found.get(0)).getLastLoadedUrl() != null;
        });
        // Stripping the server base turns a loaded URL such as server.url() +
        // "/courses/301/planner?ssoTicket=..." into "/courses/301/planner?ssoTicket=...", which is
        // why callers compare with startsWith.
        return shadowOf((WebView) found.get(0)).getLastLoadedUrl().replace(server.url(), "");
    }

    /**
     * Depth-first walk that stops at a WebView, so a WebView's own children are not searched;
     * found views keep tree order and callers take the first.
     */
    private static void collect(View view, List<View> webViews) {
        if (view instanceof WebView) {
            webViews.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), webViews);
            }
        }
    }

    // region jobs

    @Test
    public void theCoursesTabPagesThroughTheFavouriteCoursesAndAPullLoadsThemAgain() throws ReflectiveOperationException {
        // Seeds 40 more courses with ids 401 to 440 and titles Course 1 to Course 40, each naming
        // person 501 as a favourite student, so the list needs more than one page.
        for (int i = 1; i <= 40; i++) {
            server.list("Courses").add(JsonParser.parseString("{CourseId: " + (400 + i) + ", Title: 'Course " + i + "', CourseColor: '#8fccea',"
                + " Participants: [{PersonId: 501, Role: 'Student', Favorite: true}]}"));
        }
        ActivityMainUI main = coursesTab("anna", "north-2024");
        waitUntil(() -> texts(main).contains("Mathematics 10A"));
        List<String> first = texts(coursesList(main));
        // The first row reads title, last-updated line and a count; History must be listed and
        // Chess club must not, so only some of the seeded courses are shown.
        assertEquals(Arrays.asList("Mathematics 10A", "Last updated Yesterday at 2:00 PM", "3"), first.subList(0, 3));
        assertTrue(first.contains("History"));
        assertFalse(first.contains("Chess club"));

        BaseRecycleView list = coursesList(main).findViewById(R.id.baseRecycleViewId);
        // Each poll waits while the pagination row is shown, succeeds once the last seeded course
        // is visible, and otherwise scrolls far down to ask for the next page; 100000 pixels
        // reaches the end whatever the row heights.
        waitUntil(() -> {
            if (list.getAdapter().hasPaginationItem()) {
                return false;
            }
            if (texts(coursesList(main)).contains("Course 40")) {
                return true;
            }
            list.scrollBy(0, 100000);
            return false;
        });

        // Course 301, the first row, is renamed only after the list has loaded, so the new name
        // can only come from the reload that the pull starts; scrolling to position 0 brings that
        // row back into the view tree.
        server.find("Courses", "CourseId", 301).addProperty("FriendlyName", "Algebra and more");
        list.scrollToPosition(0);
        pull(coursesList(main).findViewById(R.id.swipeRefreshLayoutId));
        waitUntil(() -> texts(coursesList(main)).contains("Algebra and more"));
    }

    @Test
    public void aCourseListsItsFeaturesBulletinsAndLatestChangesFirstAndItsVisitIsCounted() {
        // Reorders the features on the server: with [a, b, c, ...] the first is moved to the end,
        // giving [b, c, ..., a], then the element now at index 1 (c) is appended again as a
        // duplicate.
        JsonArray features = server.find("Courses", "CourseId", 301).getAsJsonArray("Features");
        features.add(features.remove(0));
        features.add(features.get(1));
        ActivityMainUI main = coursesTab("anna", "north-2024");
        waitUntil(() -> texts(main).contains("Mathematics 10A"));
        tap(main, "Mathematics 10A");
        // Expects the features in a fixed order with no repeat, whatever the server's order; a
        // controller built from the started intent lets the test drive the screen's lifecycle
        // itself.
        ActivityController<ActivityCourse> course = Robolectric.buildActivity(ActivityCourse.class, awaitStarted(ActivityCourse.class)).setup();
        assertEquals(Arrays.asList("Mathematics 10A", "Bulletins", "Latest changes", "Events", "Tasks", "Resources", "Planner",
            "Status and follow-up", "Participants"), texts(course.get()));

        // The user goes to another app and back: the app sends its statistics, the visit among them.
        course.pause().stop();
        // Sending ON_STOP then ON_RESUME to the process lifecycle by hand acts out the user
        // leaving the app and coming back.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        waitUntil(() -> {
            // Reading under the server's monitor keeps this check from running while a request on
            // another thread adds events.
            synchronized (server) {
                return server.data.has("UserEvents") && server.data.getAsJsonArray("UserEvents").toString().contains("\"LocationId\":301");
            }
        });
        JsonObject anna = server.find("Courses", "CourseId", 301).getAsJsonArray("Participants").get(0).getAsJsonObject();
        // Only the date prefix is compared, in ISO yyyy-MM-dd form for today in UTC, so any time
        // part after it is accepted.
        assertTrue(anna.get("LastVisited").getAsString().startsWith(LocalDate.now(ZoneOffset.UTC).toString()));
    }

    @Test
    public void latestChangesShowTheCourseStreamWithoutBulletins() {
        ActivityCourseLatestChanges changes = feature("Latest changes", ActivityCourseLatestChanges.class);
        waitUntil(() -> texts(changes).contains("Lesson plan for geometry was updated"));
        assertTrue(texts(changes).contains("Algebra exercises 4.1-4.6 were handed out"));
        // This text is a bulletin, and the latest-changes stream must leave bulletins out.
        assertFalse(texts(changes).contains("Bring calculators on Friday"));
        tap(changes, "Algebra exercises 4.1-4.6 were handed out");
        assertTrue(webPage().startsWith("/courses/301/elements/9002/content"));
    }

    @Test
    public void eventsStandUnderTheirDayAndOpenTheirDetail() {
        ActivityCourseEvents events = feature("Events", ActivityCourseEvents.class);
        waitUntil(() -> texts(events).contains("Maths camp"));
        // Later day headings are built from today with Joda-Time, so the expected list follows the
        // date the test runs on.
        String inThreeDays = DateTimeFormat.forPattern("EE d MMMM yyyy").print(org.joda.time.LocalDate.now().plusDays(3));
        String inFourDays = DateTimeFormat.forPattern("EE d MMMM yyyy").print(org.joda.time.LocalDate.now().plusDays(4));
        // An all-day event shows 12:00 AM - 11:59 PM; the camp spans days three and four, and
        // under each of them shows only its start or its end time.
        assertEquals(Arrays.asList("Events", "Today", "Algebra lesson", "12:00 AM - 11:59 PM", "Tomorrow", "Geometry test",
            "9:00 AM - 10:30 AM", inThreeDays, "Maths camp", "Starts at 8:00 AM", inFourDays, "Maths camp", "Ends at 4:00 PM"), texts(events));
        tap(events, "Geometry test");
        ActivityDetailViewCalendar detail = follow(ActivityDetailViewCalendar.class);
        waitUntil(() -> texts(detail).contains("Chapters 1-3"));
        String tomorrow = DateTimeFormat.forPattern("EEEE, MMMM d, yyyy").print(org.joda.time.LocalDate.now().plusDays(1));
        assertEquals(Arrays.asList("Geometry test", "Course", "Mathematics 10A", "Starts", tomorrow + " at 9:00\u202fAM", "Ends",
            tomorrow + " at 10:30\u202fAM", "Description", "Chapters 1-3", "View on web"), texts(detail));
    }

    @Test
    public void anEventWithoutATitleShowsItsDescription() {
        // Blanks the title of the second event, the geometry test, so its row must fall back to
        // the description Chapters 1-3.
        server.find("Courses", "CourseId", 301).getAsJsonArray("Events").get(1).getAsJsonObject().addProperty("EventTitle", "");
        ActivityCourseEvents events = feature("Events", ActivityCourseEvents.class);
        waitUntil(() -> texts(events).contains("Maths camp"));
        assertTrue(texts(events).contains("Chapters 1-3"));
    }

    @Test
    public void tasksShowTheCourseTasksAndFollowUpTasks() {
        ActivityCourseTasks tasks = feature("Tasks", ActivityCourseTasks.class);
        // The lists load each on its own, and the pager holds only the tabs beside the selected one
        // (the first to load): the last tab is shown when chosen.
        waitUntil(() -> texts(tasks).containsAll(Arrays.asList("Assess geometry essays", "Hand in algebra exercises")));
        // The list for this tab appears only once the tab is chosen, so the second wait runs after
        // the tap.
        tap(tasks, "NO DEADLINE");
        waitUntil(() -> texts(tasks).containsAll(Arrays.asList("Hand in algebra exercises", "Read chapter 5")));
        tap(tasks, "Hand in algebra exercises");
        assertTrue(webPage().startsWith("/courses/301/elements/9002/content"));
    }

    @Test
    public void resourcesOpenFoldersWithinFoldersAndTheirLinks() {
        ActivityCourseResources resources = feature("Resources", ActivityCourseResources.class);
        waitUntil(() -> texts(resources).contains("Lesson plans"));
        assertEquals(Arrays.asList("Resources", "Lesson plans", "Syllabus", "Course website", "Trip photos"), texts(resources));
        tap(resources, "Lesson plans");
        ActivityCourseResources folder = follow(ActivityCourseResources.class);
        waitUntil(() -> texts(folder).contains("Exercises"));
        assertEquals(Arrays.asList("Lesson plans", "Week 1 plan", "Exercises"), texts(folder));
        tap(folder, "Exercises");
        ActivityCourseResources inner = follow(ActivityCourseResources.class);
        waitUntil(() -> texts(inner).contains("Algebra practice"));
        tap(inner, "Algebra practice");
        assertTrue(webPage().startsWith("/courses/301/links/algebra-practice"));
    }

    @Test
    public void statusAndFollowUpAndThePlannerOpenTheirPages() {
        ActivityCourse course = course("Mathematics 10A");
        tap(course, "Status and follow-up");
        ActivityCourseStatusAndFollowUp status = follow(ActivityCourseStatusAndFollowUp.class);
        assertEquals(Arrays.asList("Status and follow-up", "Assessments", "Summary report"), texts(status));
        tap(status, "Summary report");
        assertTrue(webPage().startsWith("/courses/301/summaryreport"));
        tap(course, "Planner");
        assertTrue(webPage().startsWith("/courses/301/planner"));
    }

    @Test
    public void participantsStandUnderTheirRoleWithTheirLastVisit() {
        ActivityCourseParticipants participants = feature("Participants", ActivityCourseParticipants.class);
        waitUntil(() -> texts(participants).contains("Sara Nygaard"));
        List<String> texts = texts(participants);
        // Exactly four last-visit lines must exist; they are then dropped so the remaining order
        // can be compared exactly, whatever follows the prefix.
        assertEquals(4, texts.stream().filter(text -> text.startsWith("Last visited ")).count());
        texts.removeIf(text -> text.startsWith("Last visited "));
        assertEquals(Arrays.asList("Participants", "Teacher", "Anna Berg", "Olav Dahl", "Tom Vik", "Never visited", "Student", "Ida Moe", "3/4 tasks",
            "Jonas Lie", "No tasks", "Never visited", "Sara Nygaard", "4/4 tasks"), texts);
    }

    // endregion

    // region rules

    @Test
    public void offlineTheCoursesTabShowsTheListItGotLast() {
        ActivityMainUI online = coursesTab("anna", "north-2024");
        waitUntil(() -> texts(online).contains("Mathematics 10A"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; renaming a course afterwards
        // shows whether the next start still fetches.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.find("Courses", "CourseId", 301).addProperty("FriendlyName", "Not fetched");

        // A new main screen is started while offline, so its list can only be the one kept from
        // the online run.
        launch();
        ActivityMainUI offline = follow(ActivityMainUI.class);
        tap(offline, "COURSES");
        waitUntil(() -> texts(coursesList(offline)).contains("Mathematics 10A"));
        assertTrue(texts(coursesList(offline)).contains("History"));
        assertFalse(texts(coursesList(offline)).contains("Not fetched"));
    }

    @Test
    public void aPersonWithoutCoursesSeesTheFeatureTurnedOff() {
        // A user with no courses, for whom the tab shows a switched-off notice instead of a list.
        ActivityMainUI main = coursesTab("frida", "north-courses-0");
        waitUntil(() -> texts(coursesList(main)).contains("This feature is turned off for your site."));
    }

    @Test
    public void participantsShowNoLastVisitWithoutThatFeature() {
        tap(course("History"), "Participants");
        ActivityCourseParticipants participants = follow(ActivityCourseParticipants.class);
        waitUntil(() -> texts(participants).contains("Olav Dahl"));
        // In this course's participant list no last-visit or never-visited lines appear at all.
        assertEquals(Arrays.asList("Participants", "Student", "Anna Berg", "1/2 tasks", "Teacher", "Olav Dahl"), texts(participants));
    }

    @Test
    public void aPageThatAsksForAVideoWithoutTheCameraOrOpensALinkInTheBrowserIsAnswered() {
        tap(feature("Latest changes", ActivityCourseLatestChanges.class), "Algebra exercises 4.1-4.6 were handed out");
        // A controller built from the started intent gives the test the real WebView and its
        // clients, and lets it tear the screen down at the end.
        ActivityController<ActivityWebView> web = Robolectric.buildActivity(ActivityWebView.class, awaitStarted(ActivityWebView.class)).setup();
        List<View> found = new ArrayList<>();
        collect(web.get().getWindow().getDecorView(), found);
        WebView page = (WebView) found.get(0);

        // a file input for a video, and the user refuses the camera
        Uri[][] chosen = {{Uri.EMPTY}};
        // A file input that accepts video with capture enabled makes the screen ask for the camera
        // permission, which the test then answers.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"video/*"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        waitUntil(() -> shadowOf(web.get()).getLastRequestedPermission() != null);
        // Answering with the same request code and a denial should end the chooser with no files.
        web.get().onRequestPermissionsResult(shadowOf(web.get()).getLastRequestedPermission().requestCode,
            new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(null, chosen[0]);

        // a link that opens in the browser, on the page the screen opened with
        String link = server.url() + "/LearningToolElement/LtiResource/OpenResource?id=4&openInBrowser=True";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(link); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        if (web.get().isFinishing()) {
            web.pause().stop().destroy(); // as the system ends a finished screen
        }
        // The browser intent must carry the same link with an ssoTicket parameter added; its data
        // string is the failure message, so a failed run shows the URL.
        Intent browser = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.url() + "/LearningToolElement/LtiResource/OpenResource?id=4")
            && browser.getDataString().contains("ssoTicket="));
        // Handing the link to the browser also finishes the web screen.
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
    }

    // endregion

    /** The user pulls the list down: its SwipeRefreshLayout tells its listener. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // Reaches the layout's private mListener by reflection and calls onRefresh directly,
        // skipping the touch gesture; this throws NoSuchFieldException if the field has another
        // name, and NullPointerException if no listener was set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
