/*
 * Holds the app's connection settings (base site URL, sender id, OAuth client key, environment URL
 * and a SignalR URL) and builds login, calendar and password-reset links from them. One lazily
 * created instance loads its values on construction through reloadConfiguration. That method reads
 * two SharedPreferences stores from PreferencesController: a user store and a system store, which
 * also keeps a copy of the base URL. Setters change memory and write with apply, while save writes
 * every value with commit. Every link builder reads baseSiteUrl, so its value at call time decides
 * the host of each link.
 */
package com.model;

import android.content.SharedPreferences;

import seltavan.app.login.DevEnvironments;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.utility.Log;

import java.text.MessageFormat;

/**
 * Configuration class for app. Contains client id, base url
 * and redirect url.
 *
 */
public class ConfigurationSingleton {
    private static final String oauthScope = "SCOPE";
    private static final String oauthRedirectUri = "appscheme://login";
    /**
     * MessageFormat pattern: {0} base site URL, {1} OAuth client key, {2} caller's state, {3}
     * redirect URI, {4} scope, {5} federated login provider id.
     */
    private static final String urlLogin = "{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}";
    private static final String urlCalendarWebView = "{0}/Calendar/Schedule.aspx?View=Day&Date={1}";
    private static final String urlResetPasswordLink = "{0}/administration/Support/ForgotPassword.aspx?LanguageId={1}";
    private static final String emailAddressFeedback = "feedback@company.example";

    /**
     * The three environment fields stay null until setSelectedEnvironment assigns them; a null
     * argument there keeps the previous value.
     */
    private String gcmSenderId;
    private String oauthApplicationKey;
    private String urlEnvironment;
    private String baseSiteUrl;
    public static final String PRODUCTION_URL = "https://www.learning-platform.example";
    public static final String PRODUCTION_CLIENTID = "YOUR_PRODUCTION_CLIENT_ID";
    public static final String PRODUCTION_GCMSENDERID = "YOUR_PRODUCTION_GCM_SENDER_ID";
    public static final String ALPHA_URL = "https://alpha.learning-platform.example";
    public static final String ALPHA_CLIENTID = "YOUR_ALPHA_CLIENT_ID";
    public static final String ALPHA_GCMSENDERID = "YOUR_ALPHA_GCM_SENDER_ID";

    public static final String KEY_DEV_MODE_STRING = "devmode";
    private static final String KEY_BASE_URL_STORAGE = "key_base_url";
    private static final String KEY_SIGNAL_R_URL = "key_signal_r_server";
    private static final String KEY_PRODUCTION_GCMSENDERID = "key_production_gcmsenderid";
    private static final String KEY_PRODUCTION_CLIENT_ID = "key_production_client_id";
    private static final String KEY_PRODUCTION_URL = "key_production_url";
    private static final String KEY_LOGIN_METHOD = "key_login_method";
    private static final String KEY_SITE_SELECTED = "key_site_selected";

    /**
     * In-memory SignalR URL; while it is empty, getSignalRUrl reads the stored value instead.
     */
    private String signalRUrl = "";

    /**
     * Loads stored settings at once, so getters have values as soon as getInstance returns the
     * instance.
     */
    public ConfigurationSingleton() {
        reloadConfiguration();
    }

    public String getLoginMethod() {
        // Defaults to "unknown" when nothing is stored, while getUser reads the same key with a
        // null default.
        return PreferencesController.getInstance().getUserPrefs().getString(KEY_LOGIN_METHOD, "unknown");
    }

    public void setLoginMethod(String loginMethod) {
        SharedPreferences.Editor editor = PreferencesController.getInstance().getUserPrefs().edit();
        editor.putString(KEY_LOGIN_METHOD, loginMethod);
        editor.apply();
    }

    public String getSignalRUrl() {
        if (!signalRUrl.equals("")) {
            return signalRUrl;
        } else {
            // The empty field doubles as the default, so with nothing stored the result is empty
            // too.
            return PreferencesController.getInstance().getUserPrefs().getString(KEY_SIGNAL_R_URL, signalRUrl);
        }
    }

    public synchronized void reloadConfiguration() {
        String baseUrl;

        // The user value comes first. For example, if the user store holds a dev environment URL
        // and the system store holds the production URL, the system URL replaces it; if both are
        // dev URLs, the user's dev URL is kept.
        baseUrl = PreferencesController.getInstance().getUserPrefs().getString(KEY_BASE_URL_STORAGE, null);

        // Fall back to the system-wide base url unless that one points to a dev environment
        if (baseUrl == null || isSetToEnvironmentUrl(baseUrl)) {
            String systemBaseUrl = PreferencesController.getInstance().getSystemPrefs()
                                           .getString(KEY_BASE_URL_STORAGE, PRODUCTION_URL);
            if (!isSetToEnvironmentUrl(systemBaseUrl)) baseUrl = systemBaseUrl;
        }
        // Still null only when the user store is empty and the system base URL is a dev URL; then
        // the stored environment URL, or PRODUCTION_URL, is used.
        if (baseUrl == null) baseUrl = PreferencesController.getInstance().getSystemPrefs()
                                                           .getString(KEY_PRODUCTION_URL, PRODUCTION_URL);

        baseSiteUrl = baseUrl;

        // Writes the chosen URL back so the user store matches baseSiteUrl even when a fallback
        // supplied it.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_BASE_URL_STORAGE, baseSiteUrl).apply();

        // Re-applies the environment trio from the system store, each defaulting to its production
        // constant; setSelectedEnvironment writes the same values back.
        setSelectedEnvironment(PreferencesController.getInstance().getSystemPrefs()
                                                    .getString(KEY_PRODUCTION_GCMSENDERID, PRODUCTION_GCMSENDERID),
                               PreferencesController.getInstance().getSystemPrefs()
                                                    .getString(KEY_PRODUCTION_CLIENT_ID, PRODUCTION_CLIENTID),
                               PreferencesController.getInstance().getSystemPrefs()
                                                    .getString(KEY_PRODUCTION_URL, PRODUCTION_URL));
    }

    private boolean isSetToEnvironmentUrl(String url) {
        return DevEnvironments.Companion.isSetToEnvironmentUrl(url);
    }

    /**
     * Non-null arguments replace the fields, while all three arguments are written to the system
     * store exactly as passed.
     */
    public synchronized void setSelectedEnvironment(String gcmSenderId, String oauthApplicationKey, String urlEnvironment) {
        Log.appDev(String.format("Setting configuration. GCMSenderID: %s, oAuthApplication: %s, url: %s, signalRUrl: %s", gcmSenderId, oauthApplicationKey, urlEnvironment, signalRUrl));

        if (gcmSenderId != null) this.gcmSenderId = gcmSenderId;
        if (oauthApplicationKey != null) this.oauthApplicationKey = oauthApplicationKey;
        if (urlEnvironment != null) this.urlEnvironment = urlEnvironment;

        final SharedPreferences.Editor editor = PreferencesController.getInstance().getSystemPrefs().edit();
        editor.putString(KEY_PRODUCTION_GCMSENDERID, gcmSenderId);
        editor.putString(KEY_PRODUCTION_CLIENT_ID, oauthApplicationKey);
        editor.putString(KEY_PRODUCTION_URL, urlEnvironment);
        editor.apply();
    }

    public String getUrlEnvironment() {
        return urlEnvironment;
    }


    /**
     * Created on the first getInstance call and not replaced anywhere in this class.
     */
    private static ConfigurationSingleton ourInstance;

    /**
     * Gets singleton instance. Will create new instance if it does not exist.
     *
     * @return ConfigurationSingleton object
     */
    public static synchronized ConfigurationSingleton getInstance() {
        if (ourInstance == null) {
            ourInstance = new ConfigurationSingleton();
        }
        return ourInstance;
    }

    public String getBaseSiteUrl() {
        return baseSiteUrl;
    }

    public void setBaseSiteUrl(String baseSiteUrl) {
        this.baseSiteUrl = baseSiteUrl;
        // Only the user store is updated here; the system copy of the base URL changes in save.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_BASE_URL_STORAGE, baseSiteUrl).apply();
        // Retrofit is re-initialised only after both the field and the stored value hold the new
        // URL.
        RetrofitSingleton.getInstance().init(true);
    }

    /**
     * Writes the base URL and the selected environment to storage at once, before the app
     * restarts; the system copy of the base URL outlasts a logout.
     */
    public synchronized void save() {
        // commit blocks until each write is done, unlike the apply calls elsewhere; the user store
        // is written before the system store.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_BASE_URL_STORAGE, baseSiteUrl).commit();
        PreferencesController.getInstance().getSystemPrefs().edit()
                .putString(KEY_BASE_URL_STORAGE, baseSiteUrl)
                .putString(KEY_PRODUCTION_GCMSENDERID, gcmSenderId)
                .putString(KEY_PRODUCTION_CLIENT_ID, oauthApplicationKey)
                .putString(KEY_PRODUCTION_URL, urlEnvironment)
                .commit();
    }

    public String getUrlResetPasswordLink(int langId) {
        // Fills {0} with the base site URL and {1} with langId.
        return MessageFormat.format(urlResetPasswordLink, getBaseSiteUrl(), langId);
    }

    public String getOauthApplicationKey() {
        return oauthApplicationKey;
    }

    public String getUrlLogin(String state, String federatedLoginProviderId) {
        // Uses the current field values, so a later setSelectedEnvironment or setBaseSiteUrl
        // changes the links built afterwards.
        return MessageFormat.format(urlLogin, getBaseSiteUrl(), oauthApplicationKey, state, oauthRedirectUri, oauthScope, federatedLoginProviderId);
    }

    public String getUrlLogin(String state) {
        // Same link with an empty federated login provider id.
        return MessageFormat.format(urlLogin, getBaseSiteUrl(), oauthApplicationKey, state, oauthRedirectUri, oauthScope, "");
    }

    public String getUrlCalendarWebView(String date) {
        return MessageFormat.format(urlCalendarWebView, getBaseSiteUrl(), date);
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setSignalRUrl(String signalRUrl) {
        this.signalRUrl = signalRUrl;
        // The stored copy is what getSignalRUrl returns whenever the field is empty.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_SIGNAL_R_URL, this.signalRUrl).apply();
    }

    public String getEmailAddressFeedback() {
        return emailAddressFeedback;
    }

    public String getOauthRedirectUri() {
        return oauthRedirectUri;
    }

    /**
     * The web version of the site, which the browser opens.
     */
    public String getWebUrl() {
        return getBaseSiteUrl();
    }

    /**
     * The customer id of the site selected for login, as text; "0" while no site is saved.
     */
    public String getCustomerId() {
        // Looks up the Site that ModelCache holds under the selected-site key.
        Site site = ModelCache.getInstance().getModel(KEY_SITE_SELECTED, Site.class);
        return site == null ? "0" : String.valueOf(site.getCustomerId());
    }

    /**
     * The user who signed in, as the login method stored when signing in; null when nobody has
     * signed in since the user data was last cleared.
     */
    public String getUser() {
        return PreferencesController.getInstance().getUserPrefs().getString(KEY_LOGIN_METHOD, null);
    }
}
