/*
 * Moves the Joda clock a whole number of days ahead of now and relaunches the signed-in app to see
 * when the rating prompt appears. startOnDay sets the offset, launches, follows to the main screen
 * and reports whether the latest dialog is showing with the prompt text. The tests trace the exact
 * starts on which the prompt shows, and how a skipped day or a "Later" begins the count again.
 * They also check that a rating or feedback stops the prompt for good. After each test the system
 * clock is put back.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.testing.AppHarness;

public class RateAppTest extends AppHarness {

    @Before
    public void signInAsAnna() {
        signIn("anna", "north-2024");
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Starts the app from the launcher on the given day from now; true if the rating dialog shows. */
    private static boolean startOnDay(int day) {
        // The offset replaces any earlier one rather than adding to it, so day 4 always means four
        // days ahead of the real clock.
        DateTimeUtils.setCurrentMillisOffset(Duration.ofDays(day).toMillis());
        launch();
        follow(ActivityMainUI.class);
        // The latest dialog can be an older one from an earlier start, so the check asks that it
        // is showing and that it holds the prompt text.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
            && texts(ShadowDialog.getLatestDialog()).contains("Do you enjoy the app?\n\nYour answer helps us make it better.");
    }

    private static void answer(String... choices) {
        for (String choice : choices) {
            // Each answer is tapped in whatever dialog is showing at that moment, so "Not really"
            // and then "Later" answer two dialogs in turn.
            tap(awaitDialog(), choice);
        }
    }

    @Test
    public void afterThreeDaysInARowTheAppAsksForARatingUntilRated() {
        assertFalse(startOnDay(0));
        assertFalse(startOnDay(1));
        assertFalse(startOnDay(2));
        // The second start on day 2 is the first that shows the prompt.
        assertTrue(startOnDay(2));
        // later starts the three days over
        answer("Not really", "Later");
        // After "Later", another start on the same day 2 no longer prompts; the count has begun
        // again.
        assertFalse(startOnDay(2));
        assertFalse(startOnDay(3));
        assertFalse(startOnDay(4));
        assertTrue(startOnDay(4));

        answer("Yes!", "Rate now");
        assertEquals("market://details?id=seltavan.app", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // After the store is opened, starts on days 5 and 9 show nothing.
        assertFalse(startOnDay(5));
        assertFalse(startOnDay(9));
    }

    @Test
    public void aDayLeftOutStartsTheCountOverAndFeedbackGoesToTheIdeasPortal() {
        assertFalse(startOnDay(0));
        assertFalse(startOnDay(1));
        // Day 2 is skipped here, and the starts after the gap need until the second start on day 6
        // before the prompt shows.
        assertFalse(startOnDay(3));
        assertFalse(startOnDay(3));
        assertFalse(startOnDay(4));
        assertFalse(startOnDay(5));
        assertFalse(startOnDay(6));
        assertTrue(startOnDay(6));

        answer("Not really", "Give feedback");
        assertEquals("https://ideas.example/", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        assertFalse(startOnDay(8));
    }
}
