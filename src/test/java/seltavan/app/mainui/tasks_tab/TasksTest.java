/*
 * Checks the tasks tab of the main screen against server data: the three sub-tab lists and their
 * row texts, opening a task in a web view, grouping dated tasks under headers with overdue ones
 * first, the one-time automatic scroll, loading long lists in full, and the empty message. Helpers
 * sign in and switch to the tab, then hand back a sub-tab's list only once it is shown and holds
 * real items, because each list loads on its own. Extra tasks are appended to the server's Tasks
 * list before signing in, so the first load already sees them.
 */
package seltavan.app.mainui.tasks_tab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListItemHeader;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.testing.AppHarness;

public class TasksTest extends AppHarness {

    /**
     * Signs in and switches to the tasks tab, whose label is matched by its upper-case text.
     */
    private ActivityMainUI openTasks(String username, String password) {
        ActivityMainUI main = startSignedIn(username, password);
        tap(main, "TASKS");
        return main;
    }

    /**
     * Root view of the tasks tab's fragment, under which the sub-tab pager and the tab strip are
     * looked up.
     */
    private static View tasks(ActivityMainUI main) {
        return main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.TASKS).getBaseFragment().getView();
    }

    /** The list of the sub-tab with that title, once it shows its tasks (each list loads on its own). */
    private static TabList tab(ActivityMainUI main, String title) {
        ViewPager pager = tasks(main).findViewById(R.id.container);
        // A one-element array lets the lambda record the match, because a lambda may only capture
        // effectively final locals.
        TabList[] found = new TabList[1];
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TabList list = (TabList) pager.getChildAt(i);
                // A list counts only when it is on screen and holds at least one item that is
                // neither temporary nor text, so a pager page that is still loading or kept off
                // screen is passed over.
                if (list.getTabTitle().equals(title) && list.isShown() && list.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() > 0) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Appends a task as JSON to the server's Tasks list. With a null deadline the Deadline key is
     * left out entirely, which is how the last test fills the No deadline list. Deadlines are
     * relative strings such as -20d 12:00 or 6d 12:00.
     */
    private void addTask(int id, String title, String deadline) {
        server.list("Tasks").add(JsonParser.parseString("{TaskId: " + id + ", PersonIds: [521], Title: '" + title + "', ElementType: 'Assignment',"
            + (deadline == null ? "" : " Deadline: '" + deadline + "',") + " LocationTitle: 'Study hall', ContentUrl: '/Element.aspx?ElementId=" + id + "'}"));
    }

    @Test
    public void theTasksTabShowsFollowUpDeadlineAndNoDeadlineListsAndOpensATask() {
        ActivityMainUI main = openTasks("lina", "lakeside-12");
        TabList followUp = tab(main, "Follow up");
        waitUntil(() -> texts(followUp).contains("Peer review: lab reports"));
        tab(main, "Deadlines");
        // The tab strip shows upper-case labels, while tab() matches each list's own mixed-case
        // title.
        assertEquals(asList("FOLLOW UP", "DEADLINES", "NO DEADLINE"), texts(tasks(main).findViewById(R.id.tabs)));
        assertEquals(asList("Peer review: lab reports", "Biology 9A", "3"), texts(followUp));

        tap(main, "DEADLINES");
        assertEquals(asList("Overdue", "Essay on rivers"), texts(tab(main, "Deadlines")).subList(0, 2));

        tap(main, "NO DEADLINE");
        TabList noDeadline = tab(main, "No deadline");
        assertEquals(asList("Reading log", "English 9A", "Homework"), texts(noDeadline));
        tap(main, "Reading log");
        // A task's relative content URL is opened under the ContentArea path of the server address
        // and passed to the web view as an extra.
        assertEquals(server.url() + "/ContentArea/Element.aspx?ElementId=7806",
            awaitStarted(ActivityWebView.class).getStringExtra("key_url_web_view"));
    }

    @Test
    public void deadlinesAreGroupedByWeekWithOverdueFirstAndScrolledTo() {
        // Weeks start today, so a task in six days is due this week only if the week is counted from its first day.
        Locale locale = Locale.getDefault();
        // Sets the locale's first-day-of-week keyword to today's weekday, so a counted week runs
        // from today through six days ahead; the previous default is restored in finally so other
        // tests keep their locale.
        Locale.setDefault(new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("fw",
            LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH)).build());
        try {
            // Twelve overdue tasks run from 20 days ago (i = 0) to 9 days ago (i = 11) and sort
            // oldest first.
            for (int i = 0; i < 12; i++) {
                addTask(8200 + i, "Old exercise " + i, "-" + (20 - i) + "d 12:00");
            }
            addTask(8300, "Six day sketch", "6d 12:00");
            // The flag is static, so it is reset here; otherwise an earlier test that already
            // scrolled would suppress the scroll this test checks.
            FragmentTasks.hasAlreadyAutoScrolledOnce = false;
            ActivityMainUI main = openTasks("lina", "lakeside-12");
            TabList deadlines = tab(main, "Deadlines");
            // 22 rows are four headers (Overdue, This week, Next week, Upcoming) plus eighteen
            // tasks: the twelve added here, the six-day one and five from the seeded data.
            waitUntil(() -> deadlines.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() == 22);
            List<String> rows = new ArrayList<>();
            // Every item is either a task or a header, so the else branch casts to a header.
            for (BaseListItem item : deadlines.getBaseRecycleView().getAdapter().getItemsArrayList()) {
                rows.add(item instanceof ListItemTask ? ((ListItemTask) item).getTask().getTitle() : ((ListItemHeader) item).getText());
            }
            assertEquals(asList("Overdue", "Old exercise 0", "Old exercise 1", "Old exercise 2", "Old exercise 3", "Old exercise 4",
                "Old exercise 5", "Old exercise 6", "Old exercise 7", "Old exercise 8", "Old exercise 9", "Old exercise 10",
                "Old exercise 11", "Essay on rivers", "Lab report", "This week", "Poem reading", "Six day sketch",
                "Next week", "Map quiz", "Upcoming", "Term project"), rows);

            // The first item is the Overdue header, and it uses the red colour resource.
            assertEquals(R.color.material_red_500, ((ListItemHeader) deadlines.getBaseRecycleView().getAdapter().getItemsArrayList().get(0)).getTextColor());

            // The list scrolls once to the last overdue task.
            tap(main, "DEADLINES");
            LinearLayoutManager layout = (LinearLayoutManager) deadlines.getBaseRecycleView().getLayoutManager();
            // Waits until the list has left its top, which shows the automatic scroll has run.
            waitUntil(() -> layout.findFirstVisibleItemPosition() > 0);
            // Index 14 is the last overdue row: the header at 0, the twelve added tasks at 1 to
            // 12, and the two seeded overdue tasks at 13 and 14. That row must be within the
            // visible range.
            assertTrue(layout.findFirstVisibleItemPosition() <= 14 && layout.findLastVisibleItemPosition() >= 14);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void eachListLoadsAllItsPagesAndWithoutTasksTheTabSaysSo() {
        // Forty-five undated tasks plus the one seeded undated task make 46, so the count reaches
        // 46 only after every request the list makes has returned.
        for (int i = 0; i < 45; i++) {
            addTask(8400 + i, "Reading " + i, null);
        }
        ActivityMainUI main = openTasks("lina", "lakeside-12");
        tap(main, "NO DEADLINE");
        TabList noDeadline = tab(main, "No deadline");
        waitUntil(() -> noDeadline.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() == 46);

        // A second user with no tasks sees a single text in the whole tab: the no-content label.
        ActivityMainUI empty = openTasks("anna", "north-2024");
        waitUntil(() -> texts(tasks(empty)).equals(asList(empty.getString(R.string.label_no_content))));
    }
}
