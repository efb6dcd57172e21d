package seltavan.app.pushnotifications;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import com.model.ConfigurationSingleton;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.utility.Log;

/**
 * Singleton that registers and unregisters this device's cloud messaging token with the backend.
 * Registration state lives in the user preferences, not in this object.
 */
public class NotificationController {
    public static final String KEY_CLOUD_MESSAGING_DEVICE_TOKEN = "key_cloud_messaging";

    private static NotificationController ourInstance = new NotificationController();

    // Package-private: a new token drops the flag, so that init registers that token.
    static final String KEY_IS_REGISTERED = "key_is_registered_for_notifications";

    private NotificationController() {
    }

    public static NotificationController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NotificationController();
        }
        return ourInstance;
    }

    /**
     * Defaults to false, so a fresh install or cleared preferences makes init register again.
     */
    private boolean isRegistered() {
        return PreferencesController.getInstance().getUserPrefs().getBoolean(KEY_IS_REGISTERED, false);
    }

    /**
     * registers or unregisters the device token for push notifications.
     *
     * @param context          android context.
     * @param deviceToken      the device token.
     * @param sendType         the platform we identify as (Google).
     * @param enableOrDisabled enable (true) or disable (false) push notification service.
     */
    private void makeRequestForUnregisterOrRegister(final Context context,
                                                    final String deviceToken,
                                                    final String sendType,
                                                    final String enableOrDisabled) {
        // One consumer is built for results and one for errors. Both carry the flag so the shared
        // handlers know which direction the request went.
        final NotificationService notificationService = RetrofitSingleton.getAuth().create(NotificationService.class);

        notificationService
                .makeRequestForUnregisterOrRegister(
                        deviceToken,
                        sendType,
                        enableOrDisabled
                ).subscribe(

                //onNext
                new NotificationResultConsumer(enableOrDisabled, 0),

                //onError
                new NotificationResultConsumer(enableOrDisabled, 1)
        );
    }

    private void registerDeviceForNotifications(final Context context) {
        Log.appDev("Registering device for notifications");
        getCloudMessagingTokenAndRegister(context);
    }

    /**
     * Runs registration only while the flag is unset and push notifications are on in the
     * settings. The flag is set only by a successful "true" response, so a failed attempt is
     * retried on the next init.
     */
    public void init(final Context context) {
        if (!isRegistered() && PreferencesController.getInstance().isPushNotificationsEnabled()) {
            registerDeviceForNotifications(context);
        }
    }

    public void unregisterDeviceForNotifications(final Context context) {
        // Does nothing unless registered, so calling it twice sends only one disable request.
        if (isRegistered()) {

            Log.appDev("Un-registering device for notifications");

            final String deviceToken = PreferencesController.getInstance().getUserPrefs().getString(KEY_CLOUD_MESSAGING_DEVICE_TOKEN, "");

            makeRequestForUnregisterOrRegister(context, deviceToken, "Google", "false");
        }
    }

    private void getCloudMessagingTokenAndRegister(final Context context) {

        // The token arrives asynchronously, so this method returns before any request is sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure nothing is stored and the flag stays unset, leaving the next init to
                // retry.
                if (!task.isSuccessful()) {
                    final String error = "Unable to generate instance ID for notifications.";
                    Log.appError(error + task.getException().getMessage());
                    Log.appStackTrace(task.getException());
                    return;
                }
                String cloudToken = task.getResult().getToken();
                Log.appDev("App device token id: " + cloudToken);

                makeRequestForUnregisterOrRegister(context, cloudToken, "Google", "true");

                // The token is saved as soon as the request is started, before any response. An
                // unregister later reads this stored value.
                PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_CLOUD_MESSAGING_DEVICE_TOKEN, cloudToken).apply();
            }
        });
    }

    /**
     * handles a successful response of the register or unregister request.
     *
     * @param enableOrDisabled status enable (true) or disable (false).
     * @param assemblyResult   request result.
     */
    static void handleRegisterResult(final String enableOrDisabled, String assemblyResult) {

        // The response body is never inspected. Any emitted value counts as success.
        if (enableOrDisabled.equals("true")) {

            Log.appDev("Device has been registered for notifications");
            PreferencesController.getInstance().getUserPrefs().edit().putBoolean(KEY_IS_REGISTERED, true).apply();

        } else {
            // Preferences are cleared before the cloud token is deleted. If deletion throws, the
            // device still counts as unregistered.
            PreferencesController.getInstance().getUserPrefs().edit().remove(KEY_CLOUD_MESSAGING_DEVICE_TOKEN).apply();
            PreferencesController.getInstance().getUserPrefs().edit().remove(KEY_IS_REGISTERED).apply();

            Log.appDev("Device has been unregistered for notifications successfully");
            try {
                FirebaseInstanceId
                        .getInstance()
                        .deleteToken(AuthorisedEntityAndScope.authorizedEntity, AuthorisedEntityAndScope.scope);
            } catch (Exception e) {
                Log.appError("Unable to delete instance token from cloud messaging");
                Log.appStackTrace(e);
            }
        }
    }

    /**
     * handles a failed register or unregister request.
     *
     * @param enableOrDisabled pass this status for recognise either enable (true) or disable (false).
     * @param error            the error of the request.
     */
    static void handleRegisterError(final String enableOrDisabled, Throwable error) {
        // No state changes on failure. A failed register leaves the flag unset, and a failed
        // unregister leaves it set, so either can be retried.
        if (enableOrDisabled.equals("true")) {
            Log.appError("Device has failed to register for notifications, will probably try again on next load.");
        } else {
            Log.appError("Device has not been unregistered for notifications successfully");
        }
    }

    /**
     * Sender id and scope passed to deleteToken when unregistering. The private constructor keeps
     * it a constants holder.
     */
    public static class AuthorisedEntityAndScope {
        public static final String authorizedEntity = ConfigurationSingleton.getInstance().getGcmSenderId();
        public static final String scope = "FCM";

        private AuthorisedEntityAndScope() {
        }
    }

}
