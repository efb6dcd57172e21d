/*
 * Shows three switches for push notifications, vibration and sound. Each switch gets a
 * NotificationSwitchListener whose kind number selects the static toggle that saves the new value.
 * onResume copies the stored preferences back into the switches. Because setChecked fires a
 * switch's listener when its state actually changes, that refresh can run the toggles too. Only
 * the push toggle does more than save a preference: it also registers or unregisters the device
 * through NotificationController.
 */
package seltavan.app.mainui.more;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.PreferencesController;
import seltavan.app.pushnotifications.NotificationController;

import org.joda.time.DateTime;

public class ActivityPushNotificationSettings extends BaseActivity
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_settings);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.push_notification_settings);

        SwitchCompat pnSwitch = findViewById(R.id.pushSwitch);
        // Kind 0 routes to the push toggle; vibration uses 1 and sound 2, matching the switch in
        // NotificationSwitchListener.
        pnSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(0));

        SwitchCompat soundSwitch = findViewById(R.id.soundSwitch);
        soundSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(2));

        SwitchCompat vibrateSwitch = findViewById(R.id.vibrateSwitch);
        vibrateSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(1));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateNotificationSwitches();
        setAnalyticsScreenNameAndSend("Push-Notification-settings");
    }

    public void updateNotificationSwitches() {
        SwitchCompat pnSwitch = getActivity().findViewById(R.id.pushSwitch);
        // Each switch is set from its stored preference. For example, if push is stored as on
        // while the switch shows off, the listener fires and runs togglePushNotifications(true),
        // which saves true again and registers the device.
        if (PreferencesController.getInstance().isPushNotificationsEnabled()) {
            pnSwitch.setChecked(true);
        } else {
            pnSwitch.setChecked(false);
        }

        SwitchCompat vibrateSwitch = getActivity().findViewById(R.id.vibrateSwitch);
        if (PreferencesController.getInstance().isVibrationEnabled()) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }

        SwitchCompat soundSwitch = getActivity().findViewById(R.id.soundSwitch);
        if (PreferencesController.getInstance().isSoundEnabled()) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }

    }

    /**
     * Every change, including one from updateNotificationSwitches, sets the last-shown time of the
     * push dialog to one week before now. On registers the device with the platform, off
     * unregisters it.
     */
    public static void togglePushNotifications(CompoundButton buttonView, boolean isChecked) {
        PreferencesController.getInstance().switchPushNotifications(isChecked);
        if (isChecked) {
            // Registration uses the context of the switch that changed.
            NotificationController.getInstance().init(buttonView.getContext());
        } else {
            NotificationController.getInstance().unregisterDeviceForNotifications(buttonView.getContext());
        }

        // Restart push notification dialog countdown
        PreferencesController.getInstance().setPushNotificationsLastShown(DateTime.now().minusWeeks(1).toString());
    }

    /**
     * Saves only the vibration preference; no registration or dialog timing is touched.
     */
    public static void toggleVibration(CompoundButton buttonView, boolean isChecked) {
        PreferencesController.getInstance().switchVibration(isChecked);
    }

    /**
     * Saves only the sound preference, in the same way as vibration.
     */
    public static void toggleSound(CompoundButton buttonView, boolean isChecked) {
        PreferencesController.getInstance().switchSound(isChecked);
    }
}
