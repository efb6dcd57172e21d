/*
 * Shows a switch for syncing the calendar and an explanatory text filled with the app name, and
 * turns calendar sync on or off when the switch changes. The change listener is attached only when
 * a person profile exists at creation, and the profile's calendar-access flag decides whether a
 * change may enable sync. toggleCalendarSync asks for read and write calendar permissions. Once
 * they are granted it passes the requested state to CalendarSyncManager; if they are declined, the
 * switch is reset from the stored sync state. onResume copies that same stored state into the
 * switch each time the screen returns.
 */
package seltavan.app.mainui.more;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.PermissionsController;

import org.joda.time.DateTime;

public class ActivityCalendarSettings extends BaseActivity
{
    private SwitchCompat calendarSwitch;

    @BindView(R.id.calendarSettingText)
    TextView calendarSettingText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_settings);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.syncCalendar);

        calendarSwitch = findViewById(R.id.calendarSwitch);
        calendarSettingText.setText(String.format(getString(R.string.calendarSettingText), Constants.APP_NAME));

        // Without a profile no listener is attached, so toggling the switch saves nothing and
        // requests no permissions.
        if (PersonManager.getPersonProfile() == null)
        {
            return;
        }

        // There are three outcomes. With calendar access, sync follows the new state. Without
        // access, turning the switch on is reverted. Without access, turning it off shows the
        // admin toast and turns sync off.
        calendarSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sendActionEventAnalytics("Add-Calendar");
            if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isCanAccessCalendar()) {
                toggleCalendarSync(isChecked);
            } else if (isChecked) {
                // Setting the switch to false fires this listener again, which then shows the
                // toast and runs the sync-off call once.
                SwitchCompat cs = findViewById(R.id.calendarSwitch);
                cs.setChecked(false);
            } else {
                Toast.makeText(this, getString(R.string.calendarAccessNotGrantedAdmin), Toast.LENGTH_LONG).show();
                toggleCalendarSync(false);
            }
        });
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

    private void toggleCalendarSync (boolean isChecked)
    {
        PermissionsController.Permission[] permissions = {
            PermissionsController.Permission.READ_CALENDAR,
            PermissionsController.Permission.WRITE_CALENDAR
        };

        // The permission result arrives through this callback. The last-shown time of the calendar
        // dialog is set to one week before now right after this call, whether or not permission is
        // granted.
        PermissionsController.getInstance().checkAndRequestPermissions(this, permissions, new PermissionsController.SuccessOrFailureInterface() {

            @Override
            public void onGranted() {
                CalendarSyncManager.toggleSyncAccount(getBaseContext(), isChecked);
            }

            @Override
            public void onDeclined() {
                // Setting the switch back to the stored sync state fires the change listener again
                // when that state differs from what the user chose.
                ActivityCalendarSettings.refreshCalendarSyncButton(ActivityCalendarSettings.this);
            }
        });

        // Restart calendar dialog countdown
        PreferencesController.getInstance().setCalendarDialogLastShownLastShown(DateTime.now().minusWeeks(1).toString());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(calendarSwitch != null)
        {
            // setChecked fires the listener only when the stored state differs from the switch. In
            // that case resuming also sends the analytics event and runs the toggle logic.
            calendarSwitch.setChecked(CalendarSyncManager.isSyncEnabled(this));
        }
        setAnalyticsScreenNameAndSend("Calendar-settings");
    }

    private void updateCalendarSyncButton()
    {
        SwitchCompat calendarSwitch = findViewById(R.id.calendarSwitch);
        calendarSwitch.setChecked(CalendarSyncManager.isSyncEnabled(this));
    }

    /**
     * Lets the anonymous permission callback refresh the switch; the update reads the switch by id
     * rather than through the field.
     */
    public static void refreshCalendarSyncButton(ActivityCalendarSettings activity)
    {
        activity.updateCalendarSyncButton();
    }
}
