/*
 * A dialog-styled onboarding screen built on the shared confirmation layout. On creation it fills
 * in the calendar texts, sends both buttons to one static handler, and records the current time as
 * when it last showed. Analytics are sent only for a tap on Not now or for granted permissions. A
 * refused permission closes the screen silently.
 */
package seltavan.app.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;

import seltavan.app.R;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.PermissionsController;

/**
 * Offers to sync the platform's calendar into the phone's calendar. Yes asks for the calendar
 * permissions and turns the sync on; either answer closes the dialog.
 */
public class ActivityConfirmationDialogCalendar extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_dialog);
        // A touch outside does not dismiss it, so it closes only through the handler below.
        setFinishOnTouchOutside(false);

        ((TextView) findViewById(R.id.confirmation_dialog_title)).setText(R.string.onboarding_calendar_title);
        ((TextView) findViewById(R.id.confirmation_dialog_text)).setText(R.string.onboarding_calendar_text);
        findViewById(R.id.confirmation_dialog_positive).setOnClickListener(view -> onDialogButtonClick(this, view));
        findViewById(R.id.confirmation_dialog_negative).setOnClickListener(view -> onDialogButtonClick(this, view));

        // The countdown to the next time this dialog may show starts now.
        PreferencesController.getInstance().setCalendarDialogLastShownLastShown(DateTime.now().toString());
    }

    public static void onDialogButtonClick(ActivityConfirmationDialogCalendar activity, View view) {
        // Any view other than the positive button counts as a decline.
        if (view.getId() != R.id.confirmation_dialog_positive) {
            sendActionEventAnalytics("Onboarding-calendar-declined");
            activity.finish();
            return;
        }

        // Read and write are requested together in one call.
        PermissionsController.Permission[] permissions = {
                PermissionsController.Permission.READ_CALENDAR,
                PermissionsController.Permission.WRITE_CALENDAR
        };
        PermissionsController.getInstance().checkAndRequestPermissions(activity, permissions, new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onGranted() {
                // The application context is passed rather than the activity, which finishes two
                // lines later.
                CalendarSyncManager.toggleSyncAccount(activity.getApplicationContext(), true);
                sendActionEventAnalytics("Onboarding-calendar-accepted");
                activity.finish();
            }

            @Override
            public void onDeclined() {
                // Refused permissions close the dialog with the sync left off and no analytics
                // event, unlike the Not now button.
                activity.finish();
            }
        });
    }
}
