/*
 * Tests the Home stream under Robolectric and holds static helpers that the detail screen's tests
 * reuse. home signs in and opens the main screen, scrollTo brings a text into view, shown finds a
 * visible view and pull runs a refresh. Tests add rows to the harness server's StreamItems list
 * with addItem, then pull or scroll so the app loads them.
 */
package seltavan.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.upcomingRelease.ListItemUpcomingRelease;
import seltavan.app.testing.AppHarness;

public class StreamTest extends AppHarness {

    /**
     * Signs in on the harness before launching, then returns the main screen the launch leads to.
     */
    static ActivityMainUI home(AppHarness test, String user, String password) {
        test.signIn(user, password);
        launch();
        return follow(ActivityMainUI.class);
    }

    /**
     * A pull on the list: the layout's refresh listener runs, as at the end of the pull's
     * animation (which Robolectric doesn't draw).
     */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private listener field. If no listener was set it
        // holds null, and the onRefresh call throws NullPointerException. setRefreshing(true)
        // first puts the layout in the refreshing state a real pull leaves it in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The first shown view with this id under root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
        // The search is depth-first, parent before children. A view with the id that isn't shown
        // is passed over, and its children are still searched. The cast is unchecked, so a wrong T
        // fails where the caller uses the result, and null comes back when nothing matches.
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the stream, then scrolls it down until it shows this text. A row's cards load after
     * the row, so a text that was passed before it loaded is looked for again from the top.
     */
    static void scrollTo(ActivityMainUI main, String text) {
        View list = main.findViewById(R.id.fragment_stream_listview);
        RecyclerView rows = list.findViewById(R.id.baseRecycleViewId);
        // Waiting for more than one text keeps the loop below from scrolling a list that hasn't
        // loaded its rows.
        waitUntil(() -> texts(list).size() > 1);
        waitUntil(() -> {
            if (texts(list).contains(text)) {
                return true;
            }
            // Each poll moves 100 px down, and at the end it jumps back to the top, so a card that
            // loaded after being passed comes round again.
            if (rows.canScrollVertically(1)) {
                rows.scrollBy(0, 100);
            } else {
                rows.scrollToPosition(0);
            }
            return false;
        });
    }

    private void addItem(String text, long ageMinutes) {
        // Created is in milliseconds, so an age of 1000 minutes sets it 60,000,000 ms before
        // server.now(). Keys are unquoted and strings single-quoted, which Gson's lenient parsing
        // accepts, and the text is spliced in as it is.
        server.list("StreamItems").add(JsonParser.parseString("{CustomerId: 1001, AuthorId: 511, Created: "
            + (server.now() - ageMinutes * 60000) + ", LocationType: 'Course', LocationId: 301, LocationTitle: 'Biology 1', Text: '" + text + "'}"));
    }

    @Test
    public void homeListsTheStreamWithItsCountsAndCardsAndRefreshesOnAPull() throws Exception {
        ActivityMainUI main = home(this, "anna", "north-2024");
        View list = main.findViewById(R.id.fragment_stream_listview);
        waitUntil(() -> texts(list).contains("Route map"));
        // The banner comes first, with a no-break space before "more", and the newest row follows
        // it.
        assertEquals(List.of("A new version of the app is on its way. Read\u00a0more ",
            "Tom Vik", "30 minutes ago in Biology 1", "Field trip on Friday: bring boots and a notebook.",
            "Boots checklist", "Note", "Route map", "File", "…", "3", "12",
            "Tom Vik", "1 hour ago in Science fair", "Photos from the science fair are up.", "2 comments"),
            texts(list).subList(0, 15));
        ImageView image = shown(list, R.id.light_bulletin_image_view);
        waitUntil(() -> image.getDrawable() != null);

        TextView banner = main.findViewById(R.id.content_text);
        Spanned text = (Spanned) banner.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(banner);
        Intent browser = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The banner's link leaves the app as an ACTION_VIEW intent for its address.
        assertEquals("https://learning-vendor.example/solution/mobile-app", browser.getDataString());

        addItem("Quiz moved to Monday", 0);
        pull(main.findViewById(R.id.swipeRefreshLayoutId));
        waitUntil(() -> texts(list).contains("Quiz moved to Monday"));
        // The row just added is the newest, so its age line sits at index 2, after the banner text
        // and the author.
        assertEquals("Less than a minute ago in Biology 1", texts(list).get(2));
    }

    @Test
    public void offlineTheCachedPageShowsWithANotice() throws Exception {
        ActivityMainUI main = home(this, "anna", "north-2024");
        View list = main.findViewById(R.id.fragment_stream_listview);
        waitUntil(() -> texts(list).contains("Route map"));

        addItem("Quiz moved to Monday", 0);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        pull(main.findViewById(R.id.swipeRefreshLayoutId));
        waitUntil(() -> texts(main).contains("The stream could not be loaded."));
        assertTrue(texts(list).contains("Field trip on Friday: bring boots and a notebook."));
        assertFalse(texts(list).contains("Quiz moved to Monday"));
    }

    @Test
    public void aUserWithoutTheStreamSeesItTurnedOff() {
        ActivityMainUI main = home(this, "lena", "quiet-4");
        View list = main.findViewById(R.id.fragment_stream_listview);
        waitUntil(() -> texts(list).contains(main.getString(R.string.this_feature_is_disabled)));
        // The disabled notice is the only text in the list.
        assertEquals(1, texts(list).size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Forty items aged 1000 to 1039 minutes are older than the seeded rows, so "Notice 39",
        // the oldest, can arrive only on a later page.
        for (int i = 0; i < 40; i++) {
            addItem("Notice " + i, 1000 + i);
        }
        ActivityMainUI main = home(this, "anna", "north-2024");
        RecyclerView recycler = main.findViewById(R.id.fragment_stream_listview).findViewById(R.id.baseRecycleViewId);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 40);
        int firstPage = recycler.getAdapter().getItemCount();
        recycler.scrollBy(0, 100000);
        // The first scroll to the end must bring in a further page, and a second scroll may be
        // needed before the oldest notice shows.
        waitUntil(() -> recycler.getAdapter().getItemCount() > firstPage + 4);
        recycler.scrollBy(0, 100000);
        waitUntil(() -> texts(main.findViewById(R.id.fragment_stream_listview)).contains("Notice 39"));
        // only the first page carries the banner
        assertEquals(1, ((BaseRecycleViewAdapter) recycler.getAdapter()).getItemsArrayList().stream()
            .filter(item -> item instanceof ListItemUpcomingRelease).count());
    }
}
