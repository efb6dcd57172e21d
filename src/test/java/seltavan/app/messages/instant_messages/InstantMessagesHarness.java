/*
 * Shared base for instant-message UI tests: it signs a user in through AppHarness, opens the
 * Messages tab and then a thread, and drives views by the text they show, while other users act by
 * calling the server's REST API directly with tokens the server issues for them. openMessages sets
 * main, which openThread reads, so openMessages must run first in a test. Joda's current time is
 * moved forward by aMomentLater, which send calls before each tap, and resetTheClock returns it to
 * the system clock after each test. pull fakes a pull-to-refresh gesture and finishes the refresh
 * callback by reflection.
 */
package seltavan.app.messages.instant_messages;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import seltavan.app.R;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.testing.AppHarness;

/** Starts signed in on the Messages tab; other persons act through the stand-in's own API. */
public abstract class InstantMessagesHarness extends AppHarness {
    /**
     * Set by openMessages and read by openThread; stays null until openMessages has run.
     */
    protected ActivityMainUI main;
    /**
     * Controller of the thread screen built by openThread, kept so a test can drive that screen's
     * lifecycle.
     */
    protected ActivityController<ActivityInstantMessageThread> thread;
    /**
     * Static and only ever grows: each aMomentLater call adds 1000 ms, and resetTheClock does not
     * zero it, so each new offset is larger than any used before.
     */
    private static long clockOffset;

    @After
    public void resetTheClock() {
        // Returns Joda's clock to real system time so an offset set by aMomentLater does not stay
        // in force once the test ends.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Waits until the person's app has registered a connection to that hub ("core" or "legacy"). */
    protected void awaitHub(long personId, String hub) {
        // Holds the server's lock while reading ImChannels, so the list is not read while other
        // code that locks the same object is changing it.
        waitUntil(() -> {
            synchronized (server) {
                // Matches on the serialized text, so the two properties must be adjacent and in
                // this order; for example, person 501 and "core" look for
                // "PersonId":501,"Hub":"core".
                return server.list("ImChannels").toString().contains("\"PersonId\":" + personId + ",\"Hub\":\"" + hub + "\"");
            }
        });
    }

    protected ActivityMainUI openMessages(String username, String password) {
        main = startSignedIn(username, password);
        // The tab label only starts with MESSAGES because it can carry an unread count, for
        // example "MESSAGES (1)".
        waitUntil(() -> texts(main).stream().anyMatch(t -> t.startsWith("MESSAGES")));
        tap(main, texts(main).stream().filter(t -> t.startsWith("MESSAGES")).findFirst().get());
        return main;
    }

    protected ActivityInstantMessageThread openThread(String title) {
        waitUntil(() -> texts(main).contains(title));
        tap(main, title);
        // The tap only records the started intent; the thread screen is built from that intent,
        // and setup takes it through create, start and resume so its views exist.
        thread = Robolectric.buildActivity(ActivityInstantMessageThread.class, awaitStarted(ActivityInstantMessageThread.class)).setup();
        return thread.get();
    }

    /** The user waits a moment (the app takes one message per half second). */
    protected static void aMomentLater() {
        // Example: the first call sets the offset to 1000 ms and the second to 2000 ms, each
        // counted from real time, so each step is twice the app's half-second spacing.
        DateTimeUtils.setCurrentMillisOffset(clockOffset += 1000);
    }

    /** The shown view with exactly this text. */
    protected static View shown(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText also matches views whose text merely contains the query, so the filter
        // below keeps only shown views whose text is exactly equal; the cast assumes every match
        // is a TextView.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.stream().filter(v -> v.isShown() && ((TextView) v).getText().toString().equals(text)).findFirst()
            .orElseThrow(() -> new AssertionError("No \"" + text + "\""));
    }

    /** The row of a list that shows the text. */
    protected static View rowOf(Activity activity, String text) {
        View view = shown(activity.getWindow().getDecorView(), text);
        // Climbs from the text view until its parent is the RecyclerView; the view returned is the
        // list's direct child, which is the whole row. The walk only stops inside a RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Long-presses the message that shows the text. */
    protected static void longPress(Activity activity, String text) {
        View view = shown(activity.getWindow().getDecorView(), text);
        // The text view itself may not take long clicks, so the press goes to the nearest ancestor
        // that does.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    protected static MenuItem menuItem(ActivityInstantMessageThread screen, int id) {
        // Gives null while the toolbar's menu does not yet hold an item with this id.
        return ((Toolbar) screen.findViewById(R.id.toolbar_main_ui)).getMenu().findItem(id);
    }

    protected static void awaitMenuItem(ActivityInstantMessageThread screen, int id, String title) {
        // The null check comes first because the menu can still be empty when the wait begins; the
        // wait ends only once the item is visible and shows this exact title.
        waitUntil(() -> menuItem(screen, id) != null && menuItem(screen, id).isVisible() && menuItem(screen, id).getTitle().toString().equals(title));
    }

    /** Types into the thread's message field and taps send. */
    protected static void send(Activity activity, String text) {
        type(activity.findViewById(R.id.input_message_content), text);
        // Moving the clock before the tap puts at least one second between this send and the
        // previous one.
        aMomentLater();
        activity.findViewById(R.id.sendInstantMessageButton).performClick();
    }

    /**
     * Drags a finger down a list, as a pull to refresh does. Robolectric runs the spinner's
     * animation but not the view's end-of-animation callback, which tells the listener; that call is
     * made here, as the next frame would.
     */
    protected static void pull(SwipeRefreshLayout layout) {
        // All event times are counted from this one uptime value, so the gesture reads as one
        // continuous drag lasting 1000 ms.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves run at y = 20, 50, ..., 980 (33 steps of 30 px), each stamped at time + y, then
        // the finger lifts at y = 1000.
        for (int y = 20; y <= 1000; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // Runs one second of main-looper time so the spinner animation plays through before the
        // refreshing state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.isRefreshing());
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    // getMethod only finds a public onAnimationEnd; any failure to find or call it
                    // is turned into an AssertionError so the test fails there.
                    Method end = layout.getChildAt(i).getClass().getMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(layout.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A call that another user makes to the stand-in, as their app would. */
    protected JsonElement callAs(String username, String method, String path, String json) {
        try {
            // The token is issued on the server for the named user directly, so no sign-in request
            // is made and the app under test is not touched.
            String token = server.issueTokens(server.find("Users", "UserName", username)).get("access_token").getAsString();
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/restapi/personal/instantmessages/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            // A null json sends no body and no Content-Type header, as a GET or DELETE would need.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code is what sends the request; any status of 300 or above,
            // redirects included, fails the test with the method, path and code.
            if (connection.getResponseCode() >= 300) {
                throw new AssertionError(method + " " + path + ": HTTP " + connection.getResponseCode());
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected JsonObject sendAs(String username, long threadId, String text) {
        // Posts to the v2 message path with FileGuids as a one-element array holding null, and
        // returns the server's answer as an object.
        return callAs(username, "POST", "v2", "{\"InstantMessageThreadId\":" + threadId + ",\"Text\":\"" + text + "\",\"FileGuids\":[null]}")
            .getAsJsonObject();
    }
}
