/*
 * Exercises the course bulletin screens end to end against the harness's server. It covers the
 * list with its time-period filter, the detail screen with its comments and menu, creating and
 * editing bulletins with schedule, resources and pictures, and the rules each screen enforces.
 * Robolectric does not run activities the app starts, so helpers either start them from the
 * recorded intent or build them with an ActivityController. Results go back by hand through
 * receiveResult. Controllers collected in screens are taken down after each test, and the
 * real-spinner property spans each test.
 */
package seltavan.app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.seltavan.apibase.GsonProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.courses.ActivityCourseBulletins.LightBulletinTimePeriod;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.stream.ActivityEditPicture;
import seltavan.app.stream.ViewComment;
import seltavan.app.testing.AppHarness;
import seltavan.standin.StandInServer;

public class CourseBulletinsTest extends AppHarness {
    /**
     * Kept so that backToList can take the same list through pause, stop, restart and resume, as
     * when it is brought to the front again.
     */
    private ActivityController<ActivityCourseBulletins> listScreen;
    /** Screens this test builds itself, to take them through their lifecycle. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Robolectric's spinner tells its listener of every setSelection; Android only of a change. */
    @Before
    public void spinnersAsOnAndroid() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void endScreensAndSpinners() {
        // The property is cleared first so that a failing teardown below cannot leave it set for
        // other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        for (ActivityController<?> screen : screens) {
            try {
                // Each screen goes through pause, stop and destroy in that order. A screen that
                // already finished itself throws here, and the catch lets the rest still be taken
                // down.
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // ended by the app itself
            }
        }
    }

    private <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        // Setting the class lets a caller pass either an intent recorded from startActivity or a
        // fresh one. setup() runs create, start, postCreate, resume and visible, so the screen is
        // ready when returned.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private ActivityCourseBulletins bulletins(String course) {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        tap(main, "COURSES");
        waitUntil(() -> texts(main).contains(course));
        tap(main, course);
        ActivityCourse screen = follow(ActivityCourse.class);
        waitUntil(() -> texts(screen).contains("Bulletins"));
        tap(screen, "Bulletins");
        // The list is built through screen, not start, so its controller can be kept in listScreen
        // for backToList.
        listScreen = screen(ActivityCourseBulletins.class, awaitStarted(ActivityCourseBulletins.class));
        return listScreen.get();
    }

    /** The list comes to the front again; launched singleTask, it takes the intent that brings it back. */
    private void backToList(Intent intent) {
        // Restart comes before start, as Android calls them for a stopped activity. The new intent
        // is delivered after start and before resume, where a singleTask activity gets
        // onNewIntent.
        listScreen.pause().stop().restart().start();
        if (intent != null) {
            listScreen.newIntent(intent);
        }
        listScreen.resume();
    }

    private static List<String> rows(ActivityCourseBulletins list) {
        return texts(list.findViewById(R.id.refreshableListView));
    }

    /** The texts of all rows, the list scrolled from top to bottom. */
    private static List<String> allRows(ActivityCourseBulletins list) {
        // Only laid-out rows have views, so each position is scrolled to and the looper idled
        // before its view is fetched. A missing view means the item count changed meanwhile. The
        // empty result then makes the caller's waitUntil look again.
        BaseRecycleView rows = list.refreshableListView.getBaseRecycleView();
        List<String> seen = new ArrayList<>();
        rows.scrollToPosition(0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (row == null) {
                return List.of(); // the list changed meanwhile
            }
            seen.addAll(texts(row));
        }
        return seen;
    }

    /** Scrolls the list to the row that shows the text and taps it. */
    private static ActivityDetailViewCourseBulletin open(ActivityCourseBulletins list, String text) {
        BaseRecycleView rows = list.refreshableListView.getBaseRecycleView();
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        // The loop scrolls one position further each time until the visible rows hold the text, so
        // it stops only once the text is in the list.
        for (int i = 0; !rows(list).contains(text); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(list, text);
        return follow(ActivityDetailViewCourseBulletin.class);
    }

    private static List<String> comments(ActivityDetailViewCourseBulletin detail) {
        return texts(detail.findViewById(R.id.comment_listview));
    }

    /** Sends what the comment field holds, once the screen's 500 ms guard after loading is over. */
    private static void sendComment(ActivityDetailViewCourseBulletin detail, String text) {
        // The deadline counts from before typing and adds 1100 ms on the wall clock, so the
        // screen's 500 ms guard has passed even if typing took a while.
        long typed = System.currentTimeMillis();
        type(detail.findViewById(R.id.edit_text_post_comment), text);
        waitUntil(() -> System.currentTimeMillis() > typed + 1100);
        detail.findViewById(R.id.post_comment_send_button).performClick();
    }

    private static void longPress(ActivityDetailViewCourseBulletin detail, String comment) {
        ViewGroup list = detail.findViewById(R.id.comment_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching uses each ViewComment's own comment text rather than the shown text, so the
            // exact comment is long-pressed. Every child is cast to ViewComment, and a text that
            // matches none fails the test with its name.
            if (((ViewComment) list.getChildAt(i)).getComment().getCommentText().equals(comment)) {
                list.getChildAt(i).performLongClick();
                return;
            }
        }
        throw new AssertionError("No comment " + comment);
    }

    private static MenuItem menuItem(Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps a menu item, once the screen shows it. */
    private static void choose(Activity screen, int id, String title) {
        // The same item id changes its title with state, for example "Turn off comments" and
        // "Allow comments", so the wait asks for the title the next step means.
        // performIdentifierAction then runs the item as a tap would.
        waitUntil(() -> menuItem(screen, id).isVisible() && title.equals(menuItem(screen, id).getTitle().toString()));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static void sendBulletin(ActivityCreateEditLightBulletin screen) {
        ((Toolbar) screen.findViewById(R.id.toolbarID)).getMenu().performIdentifierAction(R.id.bulletinSendMenuItem, 0);
    }

    /** The box of a resource's row on a resources screen. */
    private static CheckBox box(Activity screen, String title) {
        waitUntil(() -> texts(screen).contains(title));
        ArrayList<View> found = new ArrayList<>();
        // The first view holding the title is taken, so a title must be unique on the screen. From
        // there the parents are climbed up to the row with id wholeItem, and that row's checkbox
        // is returned.
        screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getId() != R.id.wholeItem) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.recycler_course_resource_checkbox);
    }

    /** Ticks or unticks the resource's box, as a finger does: the box takes the tap if it is clickable, else what holds it. */
    private static void check(Activity screen, String title) {
        View view = box(screen, title);
        // When the box itself does not take taps, the nearest clickable ancestor is clicked
        // instead, as a touch would reach it.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Ends a screen started for a result with Back and hands its result to the screen that started it. */
    private static void backWithResult(Activity child, Intent started, Activity parent) {
        child.onBackPressed();
        // Back sets the child's result and finishes it. The result code and intent then go to the
        // parent together with the intent that started the child, as onActivityResult would get
        // them on a device.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks a day in the date picker, then a time in the time picker that follows. */
    private static void pickDateAndTime(LocalDate day, int hour) {
        DatePickerDialog date = (DatePickerDialog) awaitDialog();
        // The dialog counts months from 0 while LocalDate counts from 1, so March, month 3, goes
        // in as 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only once the date is confirmed, so it is waited for rather than
        // taken at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so a pick means a whole hour.
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen act on the chosen date and time, including any refusal dialog the
        // next lines look for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the picture through the gallery, which hands back the file's Uri. */
    private static void pickFromGallery(ActivityCreateEditLightBulletin screen, java.io.File picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // the screen's buttons take one tap at a time: the next after the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen, "Add image");
        tap(awaitDialog(), "Choose from gallery");
        Intent gallery = awaitStarted(i -> Intent.ACTION_PICK.equals(i.getAction()));
        // The gallery's answer is a file Uri into the app's cache, from the picture helper.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** A file in the phone's cache. */
    private static java.io.File picture(String name, byte[] content) throws IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An existing file of the same name is overwritten.
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image of the given size, encoded as PNG. The tests use 64x48 to check
        // the uploaded width and 800x600 as the large picture.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The resources screen for course 301, as the bulletin screen opens it with its selection. */
    private Intent resourcesIntent(HashMap<Long, ElementLink> chosen) {
        signIn("anna", "north-2024");
        // Course 301's bundle plus the current selection under the checked-ids key. HashMap lets
        // the selection travel as a Serializable extra.
        return new Intent().putExtras(BaseActivity.initializeBundleForActivity(301))
            .putExtra(ActivityCourseBulletinAddRemoveResources.KEY_CHECKED_ELEMENTIDS, chosen);
    }

    private static ElementLink resource(long id, String title) {
        // The JSON puts the title in single quotes, so titles given here must hold no single
        // quote.
        return GsonProvider.INSTANCE.getGsonObject().fromJson("{ElementId: " + id + ", Title: '" + title + "'}", ElementLink.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, ElementLink> chosen(Activity screen) {
        // Reads the selection the finished screen left in its result intent.
        return (Map<Long, ElementLink>) shadowOf(screen).getResultIntent().getSerializableExtra(ActivityCourseBulletinAddRemoveResources.KEY_CHECKED_ELEMENTIDS);
    }

    private static Set<Long> selection(ActivityController<ActivityCourseBulletinAddRemoveResources> screen) {
        // Reads the screen's own map, so the result is its selection at this moment, before any
        // Back.
        return screen.get().checkedElementIds.keySet();
    }

    /** Opens the folder from the resources screen, lets the user work there, and comes back with Back. */
    private void openFolder(ActivityController<ActivityCourseBulletinAddRemoveResources> parent, String title,
                            Consumer<ActivityCourseBulletinAddRemoveResources> work) {
        // The tap starts the folder, and the parent is then paused and stopped, as while the
        // folder covers it on a device. The folder must hold "Week 1 plan", which is waited for.
        tap(parent.get(), title);
        parent.pause().stop();
        Intent opening = awaitStarted(ActivityCourseBulletinAddRemoveResources.class);
        // The opening intent and the folder's result both pass through parcelled, so each screen
        // works on its own copy of the selection map. Sharing one map would hide a selection that
        // gets lost on the way.
        ActivityCourseBulletinAddRemoveResources folder = start(ActivityCourseBulletinAddRemoveResources.class, parcelled(opening));
        waitUntil(() -> texts(folder).contains("Week 1 plan"));
        work.accept(folder);
        folder.onBackPressed();
        parent.restart().start();
        shadowOf(parent.get()).receiveResult(opening, shadowOf(folder).getResultCode(), parcelled(shadowOf(folder).getResultIntent()));
        parent.resume();
    }

    /** The intent as another activity gets it: Android hands it over as a parcel, Robolectric as the same object. */
    private static Intent parcelled(Intent intent) {
        // The parcel is rewound to position 0 so that createFromParcel reads from the start, and
        // it is recycled once the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The user pulls the list down: its SwipeRefreshLayout tells its listener. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // The listener is private, so reflection reads mListener and calls onRefresh directly, the
        // call a pull-down gesture ends in; setRefreshing alone does not call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // region jobs

    @Test
    public void theListFiltersByTimePeriodAndAPullLoadsItAgain() throws ReflectiveOperationException {
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        // allRows scrolls the whole list, since not every row need be on screen at once.
        waitUntil(() -> allRows(list).containsAll(List.of("The geometry test covers chapters 1-3.", "Photos from the maths camp",
            "Bring calculators on Friday")));
        assertFalse(allRows(list).contains("Revision hour next week") || allRows(list).contains("Welcome back after the holidays"));

        // The filter spinner is the toolbar's first child, and its only text is the selected
        // period.
        AppCompatSpinner filter = (AppCompatSpinner) ((ViewGroup) list.findViewById(R.id.toolbar)).getChildAt(0);
        assertEquals(List.of("Current"), texts(filter));
        awaitAnswers(); // the screen asks for the current ones twice, when it starts and when the filter is first laid out
        // Each position loads another period. Position 1 brings the scheduled bulletin and drops
        // the current one, 2 brings an older bulletin, and 3 shows all five of the course's
        // bulletins.
        filter.setSelection(1);
        waitUntil(() -> rows(list).contains("Revision hour next week"));
        assertFalse(rows(list).contains("Bring calculators on Friday"));
        filter.setSelection(2);
        waitUntil(() -> rows(list).contains("Welcome back after the holidays"));
        assertFalse(rows(list).contains("Revision hour next week"));
        filter.setSelection(3);
        waitUntil(() -> list.refreshableListView.getBaseRecycleView().getAdapter().getItemCount() == 5);

        // The server's text is changed so that only a fresh load after the pull can show the new
        // wording.
        server.find("CourseBulletins", "LightBulletinId", 9104).addProperty("Text", "Revision hour moved");
        pull(list.refreshableListView.getSwipeRefreshLayout());
        waitUntil(() -> allRows(list).contains("Revision hour moved"));
    }

    @Test
    public void aBulletinShowsItsTextResourcesAndCommentsAndTakesNewOnes() {
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        ActivityDetailViewCourseBulletin detail = open(list, "Bring calculators on Friday");
        waitUntil(() -> comments(detail).contains("Thanks!"));
        // At first the list holds 7 children and a link for the other 2. The tap loads them to
        // make 9 and hides the link container.
        assertTrue(texts(detail).containsAll(List.of("Anna Berg", "Bring calculators on Friday", "View 2 more comments")));
        assertEquals(7, ((ViewGroup) detail.findViewById(R.id.comment_listview)).getChildCount());
        tap(detail, "View 2 more comments");
        waitUntil(() -> comments(detail).contains("Any calculator?"));
        assertEquals(9, ((ViewGroup) detail.findViewById(R.id.comment_listview)).getChildCount());
        assertFalse(detail.findViewById(R.id.view_more_comments_container).isShown());

        sendComment(detail, "See you on Friday.");
        waitUntil(() -> comments(detail).contains("See you on Friday."));
        JsonObject stored = server.find("Comments", "CommentText", "See you on Friday.");
        // The new comment is stored against bulletin 9101, the one opened here, with the author id
        // the test expects for the signed-in user.
        assertEquals(501, stored.get("AuthorId").getAsLong());
        assertEquals(9101, stored.get("LightBulletinId").getAsLong());

        // a bulletin with resources and comments turned off
        ActivityDetailViewCourseBulletin resources = open(list, "The geometry test covers chapters 1-3.");
        waitUntil(() -> texts(resources).contains("Week 1 plan"));
        assertTrue(texts(resources).containsAll(List.of("Olav Dahl", "Syllabus", "Week 1 plan")));
        assertFalse(resources.findViewById(R.id.post_comment_container).isShown());
    }

    @Test
    public void yourOwnCommentsAreEditedOrDeletedByALongPress() {
        ActivityDetailViewCourseBulletin detail = open(bulletins("Mathematics 10A"), "Bring calculators on Friday");
        waitUntil(() -> comments(detail).contains("Thanks!"));
        longPress(detail, "Thanks!");
        // A comment by someone else opens no sheet on a long press, while the user's own comment
        // opens one with edit and delete icons.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        longPress(detail, "Yes, spare ones.");
        // Edit copies the comment into the post field, and sending then rewrites comment 8508 in
        // place.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_icon_bottom_sheet).performClick();
        assertEquals("Yes, spare ones.", ((EditText) detail.findViewById(R.id.edit_text_post_comment)).getText().toString());
        sendComment(detail, "Yes, two spare ones.");
        waitUntil(() -> comments(detail).contains("Yes, two spare ones."));
        assertEquals("Yes, two spare ones.", server.find("Comments", "Id", 8508).get("CommentText").getAsString());

        longPress(detail, "Yes, two spare ones.");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_icon_bottom_sheet).performClick();
        // Delete asks for confirmation first. Once it is given, the comment leaves both the screen
        // and the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !comments(detail).contains("Yes, two spare ones."));
        assertNull(server.find("Comments", "Id", 8508));
    }

    @Test
    public void theMenuTurnsCommentsAndTheirNotificationsOnAndOffAndDeletes() {
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        ActivityDetailViewCourseBulletin detail = open(list, "Bring calculators on Friday");
        choose(detail, R.id.action_allow_comments, "Turn off comments");
        // Each toggle is checked on the server: AllowComments turns false, and a comment
        // subscription for 9101 appears and then goes again.
        waitUntil(() -> !server.find("CourseBulletins", "LightBulletinId", 9101).get("AllowComments").getAsBoolean());
        choose(detail, R.id.action_allow_comments, "Allow comments");
        assertFalse(detail.findViewById(R.id.post_comment_container).isShown());

        choose(detail, R.id.action_allow_notification_for_comments, "Notify me about comments");
        waitUntil(() -> server.find("CommentSubscriptions", "LightBulletinId", 9101) != null);
        choose(detail, R.id.action_allow_notification_for_comments, "Stop notifying me about comments");
        waitUntil(() -> server.find("CommentSubscriptions", "LightBulletinId", 9101) == null);

        choose(detail, R.id.action_delete_bulletin, "Delete bulletin");
        tap(awaitDialog(), "Delete");
        // After a confirmed delete the detail screen finishes. The list is brought back with no
        // new intent, and its rows are expected to come back without the deleted bulletin.
        waitUntil(detail::isFinishing);
        assertNull(server.find("CourseBulletins", "LightBulletinId", 9101));
        backToList(null);
        waitUntil(() -> !allRows(list).contains("Bring calculators on Friday") && allRows(list).contains("Photos from the maths camp"));

        // another teacher's bulletin: the course's admin may delete it, only its author edit it
        ActivityDetailViewCourseBulletin others = open(list, "The geometry test covers chapters 1-3.");
        // For another teacher's bulletin the delete item becomes visible while edit stays hidden.
        waitUntil(() -> menuItem(others, R.id.action_delete_bulletin).isVisible());
        assertFalse(menuItem(others, R.id.action_edit_bulletin).isVisible());
    }

    @Test
    public void aNewBulletinWithScheduleAndResourcesIsPostedAndListedUnderScheduled() {
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        list.findViewById(R.id.floatingActionButton).performClick();
        ActivityCreateEditLightBulletin create = follow(ActivityCreateEditLightBulletin.class);
        type(create.findViewById(R.id.bulletinEditText), "Field trip to the science museum");
        // The tap turns comments off for the new bulletin, as the stored AllowComments false
        // further down shows.
        tap(create, "Allow comments");

        tap(create, "Schedule");
        Intent scheduling = awaitStarted(ActivityCourseBulletinSchedule.class);
        ActivityCourseBulletinSchedule schedule = start(ActivityCourseBulletinSchedule.class, scheduling);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        schedule.findViewById(R.id.from_date_section).performClick();
        pickDateAndTime(tomorrow, 9);
        schedule.findViewById(R.id.to_date_section).performClick();
        pickDateAndTime(tomorrow.plusDays(7), 15);
        backWithResult(schedule, scheduling, create);
        String scheduled = ((TextView) create.findViewById(R.id.textViewScheduleText)).getText().toString();
        // A scheduled range shows as two times joined by " - ", without the no-expiry wording.
        assertTrue(scheduled, scheduled.contains(" - ") && !scheduled.contains("without expiration"));

        tap(create, "Add resources");
        Intent choosing = awaitStarted(ActivityCourseBulletinAddRemoveResources.class);
        ActivityCourseBulletinAddRemoveResources resources = start(ActivityCourseBulletinAddRemoveResources.class, choosing);
        // Syllabus is ticked at the top level and Week 1 plan inside Lesson plans. Back then
        // returns each level's selection one step down, the folder first, so both reach the create
        // screen.
        check(resources, "Syllabus");
        tap(resources, "Lesson plans");
        Intent opening = awaitStarted(ActivityCourseBulletinAddRemoveResources.class);
        ActivityCourseBulletinAddRemoveResources folder = start(ActivityCourseBulletinAddRemoveResources.class, opening);
        check(folder, "Week 1 plan");
        backWithResult(folder, opening, resources);
        backWithResult(resources, choosing, create);
        waitUntil(() -> texts(create).containsAll(List.of("Syllabus", "Week 1 plan")));

        sendBulletin(create);
        // After sending, the app starts the list again. Handing that intent to the kept controller
        // switches its filter to Scheduled, where the new bulletin belongs.
        backToList(awaitStarted(ActivityCourseBulletins.class));
        waitUntil(() -> rows(list).contains("Field trip to the science museum"));
        assertEquals(List.of("Scheduled"), texts(((ViewGroup) list.findViewById(R.id.toolbar)).getChildAt(0)));
        JsonObject stored = server.find("CourseBulletins", "Text", "Field trip to the science museum");
        assertFalse(stored.get("AllowComments").getAsBoolean());
        // The start and end are compared as instants: the picked local times in the default zone
        // against the server's zoned strings. Differently written offsets still compare equal.
        assertEquals(tomorrow.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant(), ZonedDateTime.parse(stored.get("ActiveFromDate").getAsString()).toInstant());
        assertEquals(tomorrow.plusDays(7).atTime(15, 0).atZone(ZoneId.systemDefault()).toInstant(), ZonedDateTime.parse(stored.get("ActiveToDate").getAsString()).toInstant());
        // One ElementLink per chosen resource, two in all, carries the new bulletin's id.
        assertEquals(2, StandInServer.filter(server.list("ElementLinks"), l -> stored.get("LightBulletinId").equals(l.get("LightBulletinId"))).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTakenPictureIsCroppedTurnedAndPostedWithTheBulletin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // public folders lie in external storage, as on a phone (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        list.findViewById(R.id.floatingActionButton).performClick();
        ActivityCreateEditLightBulletin create = follow(ActivityCreateEditLightBulletin.class);
        type(create.findViewById(R.id.bulletinEditText), "Our class photo");
        tap(create, "Add image");
        tap(awaitDialog(), "Take a picture");

        // the camera takes a wide picture
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // An all-blue 300x200 photo stands for the camera's picture.
        takeAndCropPicture(create, photo);
        Intent editing = awaitStarted(ActivityEditPicture.class);
        ActivityEditPicture editor = start(ActivityEditPicture.class, editing);
        // One rotation turns the picture a quarter, so the upload comes out 200 wide and 300 high,
        // the photo's sides swapped.
        editor.findViewById(R.id.menu_rotate).performClick();
        editor.findViewById(R.id.image_send).performClick();
        // The editor's result goes back to the create screen by hand, as with the other started
        // screens.
        shadowOf(create).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        sendBulletin(create);
        backToList(awaitStarted(ActivityCourseBulletins.class));
        waitUntil(() -> rows(list).contains("Our class photo"));
        JsonObject image = server.find("CourseBulletins", "Text", "Our class photo").getAsJsonArray("AttachedImages").get(0).getAsJsonObject();
        // The file is read back from the server's URL so that the real pixel size of the upload is
        // checked.
        BufferedImage uploaded = ImageIO.read(new URL(server.url() + image.get("OriginalFileUrl").getAsString()));
        assertEquals(200, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void anEditedBulletinIsSavedWithItsNewPicture() throws IOException {
        ActivityDetailViewCourseBulletin detail = open(bulletins("Mathematics 10A"), "Photos from the maths camp");
        choose(detail, R.id.action_edit_bulletin, "Edit");
        ActivityCreateEditLightBulletin edit = follow(ActivityCreateEditLightBulletin.class);
        EditText text = edit.findViewById(R.id.bulletinEditText);
        waitUntil(() -> text.getText().toString().equals("Photos from the maths camp"));
        assertTrue(edit.findViewById(R.id.bulletinImageView).isShown());

        type(text, "Photos from the maths camp, day two");
        // The old image is removed and the 64x48 PNG from the gallery takes its place. After the
        // save, bulletin 9103 on the server holds an image 64 wide.
        tap(edit, "Remove image");
        pickFromGallery(edit, picture("camp.png", png(64, 48)));
        sendBulletin(edit);
        ActivityDetailViewCourseBulletin saved = follow(ActivityDetailViewCourseBulletin.class);
        waitUntil(() -> texts(saved).contains("Photos from the maths camp, day two"));
        JsonObject stored = server.find("CourseBulletins", "LightBulletinId", 9103);
        JsonObject image = stored.getAsJsonArray("AttachedImages").get(0).getAsJsonObject();
        assertEquals(64, ImageIO.read(new URL(server.url() + image.get("OriginalFileUrl").getAsString())).getWidth());
    }

    // endregion

    // region rules

    @Test
    public void onlyThoseWhoMayCreateBulletinsChooseATimePeriod() {
        ActivityCourseBulletins list = bulletins("History");
        waitUntil(() -> rows(list).contains("Read chapter 2 before Monday."));
        // For this course the toolbar shows only its title, with no period spinner and no add
        // button. Only current bulletins load, and every bulletin request carries timePeriod=0.
        assertEquals(List.of("Bulletins"), texts(list.findViewById(R.id.toolbar)));
        assertFalse(list.findViewById(R.id.floatingActionButton).isShown());
        assertFalse(rows(list).contains("Essay topics come next week."));
        assertTrue(server.log.stream().filter(r -> r.contains("/courses/302/bulletins/")).allMatch(r -> r.contains("timePeriod=0")));

        // brought back for another period, the list without a filter to set loads that period
        backToList(new Intent(list.getIntent()).putExtra(ActivityCourseBulletins.KEY_TIMEPERIOD_FILTER, LightBulletinTimePeriod.Scheduled));
        waitUntil(() -> server.log.stream().anyMatch(r -> r.contains("/courses/302/bulletins/") && r.contains("timePeriod=2")));
    }

    @Test
    public void aListOpenedForAnotherPeriodShowsThatPeriod() {
        ActivityCourseBulletins current = bulletins("Mathematics 10A");
        // Copying the list's own intent keeps its course extras, and the added period opens a
        // second list on Scheduled.
        Intent scheduled = new Intent(current.getIntent()).putExtra(ActivityCourseBulletins.KEY_TIMEPERIOD_FILTER, LightBulletinTimePeriod.Scheduled);
        ActivityCourseBulletins list = screen(ActivityCourseBulletins.class, scheduled).get();
        waitUntil(() -> rows(list).contains("Revision hour next week"));
        assertEquals(List.of("Scheduled"), texts(((ViewGroup) list.findViewById(R.id.toolbar)).getChildAt(0)));
        assertFalse(rows(list).contains("Bring calculators on Friday"));
    }

    @Test
    public void aBulletinTakesAtMostFiftyResources() {
        HashMap<Long, ElementLink> chosen = new HashMap<>();
        // Ids 1 to 50 fill the limit. One more tick brings the limit dialog, leaves the box clear,
        // and the result still holds exactly 50.
        for (long id = 1; id <= 50; id++) {
            chosen.put(id, resource(id, "Page " + id));
        }
        ActivityCourseBulletinAddRemoveResources resources = start(ActivityCourseBulletinAddRemoveResources.class, resourcesIntent(chosen));
        check(resources, "Syllabus");
        assertTrue(texts(awaitDialog()).contains("A bulletin can hold at most 50 resources."));
        assertFalse(box(resources, "Syllabus").isChecked());
        resources.onBackPressed();
        assertEquals(50, chosen(resources).size());
    }

    @Test
    public void theSelectionIsKeptAcrossFoldersEvenWhenEmptied() {
        HashMap<Long, ElementLink> chosen = new HashMap<>();
        // Only Syllabus, id 7002, is chosen at the start; picking Week 1 plan in the folder adds
        // id 7011.
        chosen.put(7002L, resource(7002, "Syllabus"));
        ActivityController<ActivityCourseBulletinAddRemoveResources> root = screen(ActivityCourseBulletinAddRemoveResources.class, resourcesIntent(chosen));
        waitUntil(() -> texts(root.get()).contains("Syllabus"));
        assertTrue(box(root.get(), "Syllabus").isChecked());

        // into a folder and back: a resource picked there joins the selection
        openFolder(root, "Lesson plans", folder -> check(folder, "Week 1 plan"));
        assertEquals(Set.of(7002L, 7011L), selection(root));

        // with Syllabus unticked here and Week 1 plan in the folder, nothing is left chosen
        check(root.get(), "Syllabus");
        openFolder(root, "Lesson plans", folder -> {
            assertTrue(box(folder, "Week 1 plan").isChecked());
            check(folder, "Week 1 plan");
        });
        waitUntil(() -> texts(root.get()).contains("Syllabus"));
        assertFalse(box(root.get(), "Syllabus").isChecked());
        root.get().onBackPressed();
        // With both resources unticked, at two levels, the result map is empty and not dropped.
        assertTrue(chosen(root.get()).isEmpty());
    }

    @Test
    public void theScheduleRefusesAStartInThePastAndAnEndBeforeTheStart() {
        signIn("anna", "north-2024");
        // The schedule screen is opened directly with course 301's bundle and no earlier times.
        ActivityCourseBulletinSchedule schedule = start(ActivityCourseBulletinSchedule.class,
            new Intent().putExtras(BaseActivity.initializeBundleForActivity(301)));
        LocalDate today = LocalDate.now();
        schedule.findViewById(R.id.from_date_section).performClick();
        // Today at hour 0 lies in the past except at the very start of the day, so it is refused
        // and "From" goes back to now.
        pickDateAndTime(today, 0);
        assertTrue(texts(awaitDialog()).contains("The start time cannot be in the past."));
        tap(awaitDialog(), "OK");
        assertEquals("From: now", texts(schedule.findViewById(R.id.from_date_section)).get(0));

        schedule.findViewById(R.id.from_date_section).performClick();
        pickDateAndTime(today.plusDays(1), 10);
        schedule.findViewById(R.id.to_date_section).performClick();
        // An end at 9:00 before a start at 10:00 on the same day is refused, and "To" goes back to
        // no end date.
        pickDateAndTime(today.plusDays(1), 9);
        assertTrue(texts(awaitDialog()).contains("The end time must be after the start time."));
        tap(awaitDialog(), "OK");
        assertEquals("To: no end date", texts(schedule.findViewById(R.id.to_date_section)).get(0));

        schedule.findViewById(R.id.to_date_section).performClick();
        pickDateAndTime(today.plusDays(1), 11);
        // a later start leaves the end before it: the end goes
        schedule.findViewById(R.id.from_date_section).performClick();
        pickDateAndTime(today.plusDays(1), 12);
        assertEquals("To: no end date", texts(schedule.findViewById(R.id.to_date_section)).get(0));

        schedule.onBackPressed();
        Intent result = shadowOf(schedule).getResultIntent();
        // The result holds From as a Joda DateTime for tomorrow at 12:00 in the default zone. The
        // To extra is absent, not an empty value.
        assertEquals(today.plusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            ((DateTime) result.getSerializableExtra(ActivityCourseBulletinSchedule.KEY_FROM_DATETIME)).getMillis());
        assertNull(result.getSerializableExtra(ActivityCourseBulletinSchedule.KEY_TO_DATETIME));
    }

    @Test
    public void aPictureTheServerRefusesTakesBackTheNewBulletinWithTheServersReason() throws IOException {
        // The server's upload limit is set to 1000 bytes before the bulletin is made.
        server.data.addProperty("BulletinImageMaxBytes", 1000);
        ActivityCourseBulletins list = bulletins("Mathematics 10A");
        list.findViewById(R.id.floatingActionButton).performClick();
        ActivityCreateEditLightBulletin create = follow(ActivityCreateEditLightBulletin.class);
        type(create.findViewById(R.id.bulletinEditText), "A big picture");
        pickFromGallery(create, picture("big.png", png(800, 600)));
        sendBulletin(create);
        // The server's refusal reason appears in a dialog, and the bulletin just created is
        // removed again.
        waitUntil(() -> texts(awaitDialog()).contains("The file is larger than the maximum file size for upload."));
        waitUntil(() -> server.find("CourseBulletins", "Text", "A big picture") == null);
    }

    @Test
    public void anEditKeepsTheBulletinWhenItsPictureIsRefused() throws IOException {
        ActivityDetailViewCourseBulletin detail = open(bulletins("Mathematics 10A"), "Bring calculators on Friday");
        choose(detail, R.id.action_edit_bulletin, "Edit");
        ActivityCreateEditLightBulletin edit = follow(ActivityCreateEditLightBulletin.class);
        waitUntil(() -> ((EditText) edit.findViewById(R.id.bulletinEditText)).getText().length() > 0);
        // A .png file holding plain text is refused as not a picture, while bulletin 9101 stays on
        // the server.
        pickFromGallery(edit, picture("notes.png", "Not a picture".getBytes(StandardCharsets.UTF_8)));
        sendBulletin(edit);
        waitUntil(() -> texts(awaitDialog()).contains("The file you are uploading is not a valid picture file."));
        assertNotNull(server.find("CourseBulletins", "LightBulletinId", 9101));
    }

    // endregion
}
