/*
 * Stores the login's access and refresh tokens in the user SharedPreferences from
 * PreferencesController and reads them back from there on each call. The in-memory fields serve
 * only as fallback defaults. The lazily created singleton first makes sure PreferencesController
 * is initialized, either from the supplied Context or, without one, from the last BaseActivity
 * when one exists. isUserLoggedIn combines the stored tokens with the current user held by
 * ConfigurationSingleton.
 */
package seltavan.app.model;

import com.model.ConfigurationSingleton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import seltavan.app.common.BaseActivity;
import seltavan.app.utility.Log;

public class AccessTokensManager {


    private String KEY_ACCESS_TOKEN = "key_access_token";
    private String KEY_REFRESH_TOKEN = "key_refresh_token";

    /**
     * Passed as the getters' default value when the preference key is absent.
     */
    private volatile String accessToken;
    private volatile String refreshToken;

    public volatile boolean newTokensWaitingToBeWritten;
    public volatile int lastCommitted = 0;
    public volatile int lastReceived = 0;

    private static AccessTokensManager ourInstance;

    private AccessTokensManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The Context is used only on
     * that first call, and only when PreferencesController is not yet initialized.
     */
    public static synchronized AccessTokensManager getInstance(Context context) {
        if (ourInstance == null) {
            if (!PreferencesController.getInstance().isInitialized())
                PreferencesController.getInstance().init(context);
            ourInstance = new AccessTokensManager();
            Log.appDev("initListeners AccessTokensManager: access token: " + ourInstance.accessToken + ", refresh token: " + ourInstance.refreshToken);
        }

        return ourInstance;
    }

    public static synchronized AccessTokensManager getInstance() {
        if (ourInstance == null) {
            Log.appWarning("Getting access token manager without context, there is a chance tokens maybe loaded null here.");
            // Without a Context, preferences are initialized only when a last BaseActivity exists.
            // Otherwise the manager is still created, and later token reads depend on
            // PreferencesController having been initialized elsewhere.
            if (!PreferencesController.getInstance().isInitialized() && BaseActivity.getLastBaseActivity() != null && BaseActivity.getLastBaseActivity().getLastBaseActivity() != null)
                PreferencesController.getInstance().init(BaseActivity.getLastBaseActivity().getLastBaseActivity());
            ourInstance = new AccessTokensManager();
            Log.appDev("initListeners AccessTokensManager: access token: " + ourInstance.accessToken + ", refresh token: " + ourInstance.refreshToken);
        }

        return ourInstance;
    }

    public void clearAccessTokensFromMemory() {
        accessToken = null;
        refreshToken = null;
    }

    public String getAccessToken() {
        // Reads preferences on every call, so tokens written by setData show up here as soon as
        // apply has updated the in-memory preferences.
        return PreferencesController.getInstance().getUserPrefs().getString(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getRefreshToken() {
        return PreferencesController.getInstance().getUserPrefs().getString(KEY_REFRESH_TOKEN, refreshToken);
    }

    /**
     * Logged in requires both tokens to be non-null and a current user to be set in the configuration.
     */
    public boolean isUserLoggedIn() {
        return !(getAccessToken() == null || getRefreshToken() == null) && ConfigurationSingleton.getInstance().getUser() != null;
    }

    @SuppressLint("ApplySharedPref")
    public synchronized void setData(String accessToken, String refreshToken, int tokensId) {

        SharedPreferences.Editor editor = PreferencesController.getInstance().getUserPrefs().edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new tokens immediately.
        editor.apply();
    }
}
