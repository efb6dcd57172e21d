/*
 * Drives a signed-in main screen through its drawer links and then the settings screen, checking
 * the browser intents they fire. It also checks that the push notification switches persist into a
 * newly started screen, and that choosing a dark mode changes both the app-wide night mode and the
 * stored preference. One test runs the whole path in order, so later taps on the settings screen
 * rely on it staying usable after the pages opened from it.
 */
package seltavan.app.mainui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.MainScreenTest;
import seltavan.app.model.PreferencesController;
import seltavan.app.testing.AppHarness;

public class SettingsTest extends AppHarness {

    @Test
    public void settingsKeepThePushSwitchesOpenTheirPagesAndSetDarkMode() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        MainScreenTest.openDrawer(main);
        tap(main, "Ideas portal");
        assertEquals("https://ideas.edu-portal.example/", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        tap(main, "Website");
        assertEquals(server.url(), awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        tap(main, "Settings");
        ActivitySettings settings = follow(ActivitySettings.class);

        tap(settings, "Push notifications");
        ActivityPushNotificationSettings push = follow(ActivityPushNotificationSettings.class);
        assertTrue(((SwitchCompat) push.findViewById(R.id.vibrateSwitch)).isChecked());
        // Vibration starts checked, as asserted just above, so one click turns it off; sound gets
        // a single click too, and the fresh screen below shows it unchecked, so it also started
        // on.
        push.findViewById(R.id.vibrateSwitch).performClick();
        push.findViewById(R.id.soundSwitch).performClick();
        assertFalse(PreferencesController.getInstance().isVibrationEnabled());
        // A newly started screen reads the switches back from stored preferences rather than from
        // the views already clicked, which proves the choices were saved; the push switch was
        // never clicked and stays on.
        ActivityPushNotificationSettings again = start(ActivityPushNotificationSettings.class, new Intent());
        assertFalse(((SwitchCompat) again.findViewById(R.id.vibrateSwitch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.soundSwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.pushSwitch)).isChecked());

        tap(settings, "Calendar sync");
        follow(ActivityCalendarSettings.class);
        tap(settings, "Profile picture");
        // Profile picture opens a dialog, not a screen, and dismissing it leaves the settings
        // screen free for the next tap.
        assertTrue(texts(awaitDialog()).contains("Choose picture source"));
        awaitDialog().dismiss();
        tap(settings, "Terms and privacy");
        assertEquals("https://seltavan.com/privacy-commitment", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());

        tap(settings, "Dark mode");
        // Always on must set both the process-wide AppCompat night mode and the stored preference,
        // so each is asserted separately.
        tap(awaitDialog(), "Always on");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(PreferencesController.DARKTHEME_MODE_ALWAYS_ON, PreferencesController.getInstance().getDarkThemeMode());
        // the next screen is dark
        ActivitySettings next = start(ActivitySettings.class, new Intent());
        // A luminance below 0.5 means the background colour resolved from the new screen's theme
        // is closer to black than to white.
        assertTrue(Color.luminance(ThemeUtilsKt.getThemeAttribute(next, android.R.attr.colorBackground)) < 0.5f);
    }
}
