package seltavan.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import org.joda.time.DateTime;

/**
 * Holds the two preference stores of the app: the user preferences (tokens, caches and the
 * settings of the signed-in user, wiped on logout) and the system preferences (kept across logins,
 * such as the selected environment and the theme).
 */
public class PreferencesController {
    public static final int DARKTHEME_MODE_FOLLOW_SYSTEM = 0;
    public static final int DARKTHEME_MODE_ALWAYS_ON = 1;
    public static final int DARKTHEME_MODE_ALWAYS_OFF = 2;

    private static final String USER_PREFS_NAME = "seltavan_user_prefs";
    private static final String SYSTEM_PREFS_NAME = "seltavan_system_prefs";
    private static final String KEY_DARK_THEME_MODE = "key_dark_theme_mode";
    private static final String KEY_PUSH_NOTIFICATIONS_ENABLED = "key_push_notifications_enabled";
    private static final String KEY_SOUND_ENABLED = "key_sound_enabled";
    private static final String KEY_VIBRATION_ENABLED = "key_vibration_enabled";
    private static final String KEY_PUSH_NOTIFICATIONS_LAST_SHOWN = "key_push_notifications_last_shown";
    private static final String KEY_CALENDAR_DIALOG_LAST_SHOWN = "key_calendar_dialog_last_shown";
    private static final String KEY_SIGNAL_R_CORE_CONNECTION_ID = "key_signal_r_core_connection_id";

    private static PreferencesController ourInstance = new PreferencesController();

    private SharedPreferences userPrefs;
    private SharedPreferences systemPrefs;

    private PreferencesController() {
    }

    public static PreferencesController getInstance() {
        return ourInstance;
    }

    public synchronized void init(Context context) {
        userPrefs = context.getApplicationContext().getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        systemPrefs = context.getApplicationContext().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return userPrefs != null && systemPrefs != null;
    }

    public SharedPreferences getUserPrefs() {
        return userPrefs;
    }

    public SharedPreferences getSystemPrefs() {
        return systemPrefs;
    }

    /**
     * Removes everything stored for the signed-in user: tokens, cached models and user settings.
     */
    public void clearUserData() {
        userPrefs.edit().clear().apply();
    }

    public int getDarkThemeMode() {
        return systemPrefs.getInt(KEY_DARK_THEME_MODE, DARKTHEME_MODE_FOLLOW_SYSTEM);
    }

    public void setDarkThemeMode(int darkThemeMode) {
        systemPrefs.edit().putInt(KEY_DARK_THEME_MODE, darkThemeMode).apply();
    }

    public boolean isPushNotificationsEnabled() {
        return userPrefs.getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, true);
    }

    public boolean isSoundEnabled() {
        return userPrefs.getBoolean(KEY_SOUND_ENABLED, true);
    }

    public boolean isVibrationEnabled() {
        return userPrefs.getBoolean(KEY_VIBRATION_ENABLED, true);
    }

    public void switchPushNotifications(boolean enabled) {
        userPrefs.edit().putBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public void switchSound(boolean enabled) {
        userPrefs.edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply();
    }

    public void switchVibration(boolean enabled) {
        userPrefs.edit().putBoolean(KEY_VIBRATION_ENABLED, enabled).apply();
    }

    /**
     * @param lastShown a DateTime in its ISO text form
     */
    public void setPushNotificationsLastShown(String lastShown) {
        userPrefs.edit().putString(KEY_PUSH_NOTIFICATIONS_LAST_SHOWN, lastShown).apply();
    }

    /**
     * @param lastShown a DateTime in its ISO text form
     */
    public void setCalendarDialogLastShownLastShown(String lastShown) {
        userPrefs.edit().putString(KEY_CALENDAR_DIALOG_LAST_SHOWN, lastShown).apply();
    }

    public boolean isOneWeekSinceCalendarDialogWasShown() {
        return isOneWeekSince(KEY_CALENDAR_DIALOG_LAST_SHOWN);
    }

    public String getSignalRCoreConnectionId() {
        return userPrefs.getString(KEY_SIGNAL_R_CORE_CONNECTION_ID, null);
    }

    public void setSignalRCoreConnectionId(String connectionId) {
        userPrefs.edit().putString(KEY_SIGNAL_R_CORE_CONNECTION_ID, connectionId).apply();
    }

    /**
     * True when the push notifications onboarding is due: push notifications are off, in the app
     * or in the system, and it was never shown or last shown a week ago or more. A true result
     * counts as showing it now. With useDelay the onboarding follows the welcome screen of a new
     * login, which is the first time it can show, so it is due only if it was never shown.
     */
    public static boolean showPushNotificationsOnboarding(Context context, boolean useDelay) {
        PreferencesController preferences = getInstance();
        if (!preferences.isInitialized()) {
            preferences.init(context);
        }
        boolean pushOff = !preferences.isPushNotificationsEnabled() || !NotificationManagerCompat.from(context).areNotificationsEnabled();
        boolean due = useDelay ? !preferences.userPrefs.contains(KEY_PUSH_NOTIFICATIONS_LAST_SHOWN) : preferences.isOneWeekSince(KEY_PUSH_NOTIFICATIONS_LAST_SHOWN);
        if (pushOff && due) {
            preferences.setPushNotificationsLastShown(DateTime.now().toString());
            return true;
        }
        return false;
    }

    private boolean isOneWeekSince(String key) {
        String lastShown = userPrefs.getString(key, null);
        return lastShown == null || !DateTime.parse(lastShown).plusWeeks(1).isAfterNow();
    }
}
