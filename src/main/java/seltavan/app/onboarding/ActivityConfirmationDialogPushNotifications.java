/*
 * An onboarding dialog on the same confirmation layout as the calendar offer. The positive button
 * either launches the system request for the notification permission or, when none is needed,
 * calls invokePermissionResult straight away. Both paths meet in invokePermissionResult, which
 * stores the choice, registers the device on a grant, sends analytics and finishes with a result.
 */
package seltavan.app.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.joda.time.DateTime;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.PreferencesController;
import seltavan.app.pushnotifications.NotificationController;

/**
 * Asks whether the user wants push notifications. Yes turns them on (after the system permission,
 * where the platform asks for one) and ends with RESULT_OK; "not now" ends with RESULT_CANCELED.
 */
public class ActivityConfirmationDialogPushNotifications extends BaseActivity {

    /**
     * Registered in a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires; the callback passes the boolean answer on to invokePermissionResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> invokePermissionResult(this, granted));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_dialog);
        // Outside touches do not dismiss it; the dialog ends through the button handlers.
        setFinishOnTouchOutside(false);

        ((TextView) findViewById(R.id.confirmation_dialog_title)).setText(R.string.onboarding_push_notifications_title);
        ((TextView) findViewById(R.id.confirmation_dialog_text)).setText(R.string.onboarding_push_notifications_text);
        findViewById(R.id.confirmation_dialog_positive).setOnClickListener(view -> onDialogButtonClick(this, view));
        findViewById(R.id.confirmation_dialog_negative).setOnClickListener(view -> onDialogButtonClick(this, view));

        // The countdown to the next time this dialog may show starts now.
        PreferencesController.getInstance().setPushNotificationsLastShown(DateTime.now().toString());
    }

    public static void onDialogButtonClick(ActivityConfirmationDialogPushNotifications activity, View view) {
        if (view.getId() == R.id.confirmation_dialog_positive) {
            // Only API 33 and later have a runtime permission for posting notifications. On older
            // versions, or when it is already granted, the yes counts as a grant at once. For
            // example, on API 32 a tap on yes gives granted true with no system prompt.
            if (Build.VERSION.SDK_INT >= 33
                    && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                activity.notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                invokePermissionResult(activity, true);
            }
        } else {
            // Not now leaves the stored setting untouched, whereas a refused permission turns push
            // notifications off in invokePermissionResult.
            sendActionEventAnalytics("Onboarding-push-notifications-declined");
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Push notifications follow the answer to the system's permission question; a yes registers
     * the device.
     */
    public static void invokePermissionResult(ActivityConfirmationDialogPushNotifications activity, Boolean granted) {
        // The answer overwrites the stored setting either way, so a refused permission switches
        // push notifications off.
        PreferencesController.getInstance().switchPushNotifications(granted);
        if (granted) {
            // The device is registered with the notification service only on a grant.
            NotificationController.getInstance().init(activity);
        }
        sendActionEventAnalytics(granted ? "Onboarding-push-notifications-accepted" : "Onboarding-push-notifications-declined");
        // RESULT_OK only when granted, so the caller can tell a grant apart from both kinds of
        // decline.
        activity.setResult(granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }
}
