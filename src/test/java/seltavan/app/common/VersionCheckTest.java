/*
 * Writes the newest and minimum Android versions into the server's AppVersions entry and checks
 * how the app reacts at start. A newer version above the minimum brings a dismissable store
 * dialog, which is offered again only after more than a day on the Joda clock. A minimum the app
 * is below starts the must-update screen in a cleared task, where the store link is the only way
 * on. The system clock is restored after each test.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mustupdate.ActivityMustUpdate;
import seltavan.app.testing.AppHarness;

public class VersionCheckTest extends AppHarness {

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void versions(String newest, String minimum) {
        // Both lookups return the same JSON object, so the two properties land on one entry that
        // later server reads see.
        server.find("AppVersions", "OperatingSystem", "android").addProperty("Newest", newest);
        server.find("AppVersions", "OperatingSystem", "android").addProperty("Minimum", minimum);
    }

    @Test
    public void aNewVersionIsOfferedAtMostOnceADay() {
        versions("2.12.0", "2.0.0");
        startSignedIn("anna", "north-2024");
        Dialog dialog = awaitDialog();
        assertTrue(texts(dialog).contains("A new version of the app is available in the store."));
        tap(dialog, "cancel");

        // The relaunch at 23 hours must not offer the update again; the one at 25 hours must.
        DateTimeUtils.setCurrentMillisOffset(Duration.ofHours(23).toMillis());
        launch();
        follow(ActivityMainUI.class);
        DateTimeUtils.setCurrentMillisOffset(Duration.ofHours(25).toMillis());
        launch();
        follow(ActivityMainUI.class);
        // The wait compares against the first dialog object, so that dialog, still the latest,
        // cannot end it early. The count of 2 then proves the 23-hour start added none.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        tap(awaitDialog(), "OPEN STORE");
        assertEquals("market://details?id=seltavan.app", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void belowTheMinimumVersionOnlyTheStoreLinkIsLeft() {
        versions("3.1.0", "3.0.0");
        startSignedIn("anna", "north-2024");
        Intent mustUpdate = awaitStarted(ActivityMustUpdate.class);
        // Masking keeps only the clear-task bit, so the check holds whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, mustUpdate.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Robolectric only records started activities, so the recorded intent is started by hand
        // to reach the screen.
        ActivityMustUpdate screen = start(ActivityMustUpdate.class, mustUpdate);
        tap(screen, "Update");
        assertEquals("market://details?id=seltavan.app", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // No dialog of any kind was shown along this path.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
