/*
 * Every screen extending this activity shares one startup and teardown path. On create and on each
 * resume it runs init for multidex, preferences, the image loader and Retrofit. It keeps
 * usage-statistics sessions in step with the lifecycle, including a course session keyed by an
 * intent extra that a launching activity sets up with initializeBundleForActivity. It asks the
 * server whether the app version is current and either routes to a blocking update screen or shows
 * a dialog limited to once a day by a stored timestamp. Logout stops sessions, unregisters push,
 * clears user data and cookies, and then opens the login flow.
 */
package seltavan.app.common;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.multidex.MultiDex;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.mustupdate.ActivityMustUpdate;
import seltavan.app.pushnotifications.NotificationController;
import seltavan.app.utility.ImageLoaderMemoryCache;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;
import seltavan.app.utility.Statistics;
import seltavan.app.utility.Utility;
import seltavan.app.utility.VideoImageDownloader;

import kotlin.Pair;

import ly.count.android.sdk.Countly;

import org.joda.time.DateTime;

/**
 * Subclasses get ButterKnife binding on every setContentView overload, the shared analytics
 * helpers, and a static record of the most recently started activity.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * logout picks its analytics events and toast by this value; only CustomerDisabled sends the
     * user to organisation search instead of the login screen.
     */
    public enum LogoutReason { SignOut, RefreshTokenInvalid, Other, CustomerDisabled }
    /**
     * onResume reads this extra: -1 or absent stops any course session, while any other id starts
     * a course session for that id if none is running.
     */
    public static final String KEY_COURSE_VISIT_COURSE_ID = "key_course_visit_course_id";
    private static final String KEY_CAN_SHOW_VERSION_DIALOG = "key_new_version_dialog_shown";
    /**
     * Preference key holding the ISO timestamp written by hideUpdateModal, which
     * canShowVersionDialog reads for its one-day throttle.
     */
    public static final String KEY_LAST_UPDATE_MODAL_SHOWN = "last_update_modal_shown";



    public static final String KEY_COURSE_BULLETINS_SCROLL_TO_TOP = "key_course_bulletins_scroll_to_top";

    public static final String KEY_COURSE_NAME = "key_course_name";
    public static final String KEY_COURSE_ID = "key_course_id";
    public static final String KEY_COURSE_FEATURES = "key_course_features";
    public static final String KEY_PERSON_COURSE = "key_person_course";

    /**
     * Null until the first onStart. Each onStart replaces it, and onStop marks it closed only when
     * it still refers to the stopping activity.
     */
    private static volatile LastActivity currentBaseActivity;

    /**
     * Set by onBackPressed and reset in onResume; while true, onPause keeps the course session
     * running.
     */
    public boolean wasBackPressed = false;

    /**
     * Static, so it passes across activities: initializeBundleForActivity sets it, the launching
     * activity's onPause reads it, and the next onResume of any subclass clears it.
     */
    protected static boolean courseActivityBeingStarted = false;



    /**
     * Package name, a space, then versionName, written in each onCreate; it stays null if no
     * onCreate has run yet or if the package lookup failed.
     */
    public static String APP_NAME_AND_VERSION;
    private ValueAnimator currentColorAnimation;

    public static boolean isWindowFocused = false;
    public static boolean isAppWentToBg = false;

    /**
     * True from onStart until onStop; volatile so reads from other threads see the latest value.
     */
    private volatile boolean isRunning = false;

    /**
     * The flag is cleared before the toast, so the toast appears once per background period.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
            Toast.makeText(this.getApplicationContext(),"App is in foreground",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when no timestamp is stored; otherwise true only once a full day has passed
     * since it. For example, a stored time of Monday 10:00 gives Tuesday 10:00, so the result is
     * false at 09:59 Tuesday and true at 10:01.
     */
    private boolean canShowVersionDialog() {
        if (!PreferencesController.getInstance().getUserPrefs().contains(KEY_LAST_UPDATE_MODAL_SHOWN))
            return true;

        // The default applies only when the key is missing, which the contains check above already
        // ruled out. The stored value comes from DateTime.toString, so parse reads it back.
        String shownDateString = PreferencesController.getInstance().getUserPrefs().getString(KEY_LAST_UPDATE_MODAL_SHOWN, org.joda.time.DateTime.now().minus(11).toString());
        DateTime modalShownDate = DateTime.parse(shownDateString);
        DateTime nextShowableDate = modalShownDate.plusDays(1);

        boolean isDateOverdue = nextShowableDate.isBeforeNow();
        return isDateOverdue;
    }

    /**
     * versionCode must be non-null because equals is called on it; a value matching neither
     * VersionChecker entry does nothing.
     */
    private void checkVersion(String versionCode) {

        //MUST UPDATE, OMG OMG
        if (versionCode.equals(VersionChecker.MUST_UPDATE.getValue())) {
            // Calendar sync is switched off before the update screen takes over.
            CalendarSyncManager.toggleSyncAccount(this.getApplicationContext(), false);


            Intent intent = new Intent(this.getApplicationContext(), ActivityMustUpdate.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the task, so back cannot return
            // past the update screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        //NEW VERSION AVAILABLE
        else if (versionCode.equals(VersionChecker.NEW_VERSION_AVAILABLE.getValue())) {
            //Check for dates so we're only showing the message every X days
            if (canShowVersionDialog()) {
                this.showNewVersionAvailableDialog();
            }
        }
    }

    /**
     * May return null before any onStart; callers use isOpen to tell whether that activity is
     * still started.
     */
    public static LastActivity getLastBaseActivity() {
        return currentBaseActivity;
    }

    public static boolean hasInternet() {
        return NetworkConnectivityProvider.Companion.hasInternet();
    }


    /**
     * courseId is unboxed, so null throws. The flag is set whenever the stored id is not -1; for
     * example, 42 sets it, while -1 leaves it as it was. Because of this side effect, call it only
     * right before starting the course activity.
     */
    public static Bundle initializeBundleForActivity(Integer courseId) {
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_COURSE_ID, courseId);
        bundle.putInt(KEY_COURSE_VISIT_COURSE_ID, courseId);

        if (bundle.getInt(KEY_COURSE_VISIT_COURSE_ID, -1) != -1)
        {
            courseActivityBeingStarted = true;
        }

        return bundle;
    }

    /**
     * isCustomerDisabled is unboxed, so it must not be null. The normal path passes the cached
     * site to the login screen.
     */
    private void goBackToLoginFlow (@Nullable Site site, Boolean isCustomerDisabled) {
        if (!isCustomerDisabled) {
            Intent intent = new Intent(this.getBaseContext(), ActivityLogin.class);
            intent.putExtra("key_site_selected", site);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(this.getBaseContext(), ActivityOrganisationSearch.class));
        }
        // Closes this activity and the ones below it that share its affinity, so back cannot
        // return to signed-in screens.
        finishAffinity();
    }

     /**
      * Storing now restarts the one-day wait checked by canShowVersionDialog.
      */
     private void hideUpdateModal() {
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_LAST_UPDATE_MODAL_SHOWN, org.joda.time.DateTime.now().toString()).apply();
    }

    /**
     * Runs from attachBaseContext and again from init on every create and resume. An install
     * failure is swallowed only when the Robolectric class can be loaded; otherwise the original
     * exception is rethrown.
     */
    public static void multidexInit(Context context) {
        try {
            MultiDex.install(context);
        } catch (Exception e) {
            // We catch the EXCEPTION in order to prevent the app from crashing when starting tests with ROBOLECTRIC.
            String errorMessage = e.toString();
            e.printStackTrace();

            // We try to anticipate if we are in regular testing with ROBOLECTRIC
            try {
                // Only checks that the class exists; the result is discarded.
                Class.forName("org.robolectric.Robolectric");
                //Robolectric was loaded
            } catch (ClassNotFoundException ignored) { // Threw exception so it's not Robolectric!
                throw e;
            }
        }
    }

    /**
     * Initialize stuff for the activity
     */
    private void init() {
        /** Activate multidex to avoid method count limitation exception*/
        multidexInit(this);

        /* Initialize preferenceController & appconfig*/
        if (!PreferencesController.getInstance().isInitialized()) {
            // Runs once per process thanks to the isInitialized guard.
            // ConfigurationSingleton.getInstance is called only so that it gets created, and its
            // result is ignored.
            PreferencesController.getInstance().init(this);
            ConfigurationSingleton.getInstance();
        }

        /* Initialize ImageLoader */
        if (!ImageLoader.getInstance().isInited()) {
            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new ImageLoaderMemoryCache())
                    .imageDownloader(new VideoImageDownloader(this.getActivity()))
                    .build();
            // The isInited guard keeps repeated create and resume calls from reconfiguring the
            // loader.
            ImageLoader.getInstance().init(config);
        }

        // Unlike the two steps above, this runs unguarded on every onCreate and onResume.
        RetrofitSingleton.getInstance().init(false);
    }

    /**
     * Records both a Countly view and a Screen_changed event. Static synchronized, so calls from
     * several threads run one at a time on the class lock.
     */
    public static synchronized void setAnalyticsScreenNameAndSend(final String screenName) {

        CountlyHelper.Companion.postView(screenName);
        CountlyHelper.Companion.postEvent(
                "Screen_changed",
                new Pair<>("Screen_name", trimForAnalytics(screenName))
        );
    }

    /**
     * Sends an event named "event" with the description, trimmed, under the key event_name.
     */
    public static synchronized void sendActionEventAnalytics(final String description) {

        CountlyHelper.Companion.postEvent(
                "event",
                new Pair<>("event_name", trimForAnalytics(description))
        );

    }

    /**
     * eventType serves as both the event name and the segment key.
     */
    public static synchronized void sendActionEventAnalytics(final String eventType, final String description) {

        CountlyHelper.Companion.postEvent(
                eventType,
                new Pair<>(eventType, trimForAnalytics(description))
        );

    }

    /**
     * Both arguments must be non-null because trimForAnalytics calls length on them.
     */
    public static synchronized void sendErrorEvent(final String errorType, final String errorCode) {

        CountlyHelper.Companion.postEvent(
                "Error",
                new Pair<>(trimForAnalytics(errorType), trimForAnalytics(errorCode))
        );
    }

    /**
     * Keeps the first 99 characters: a 150-character string comes back with 99, and strings of 99
     * or fewer are returned unchanged.
     */
    private static String trimForAnalytics(final String stringToTrim) {
        if (stringToTrim.length() > 99)
            return stringToTrim.substring(0, 99);

        return stringToTrim;
    }

    // region VERSION HANDLING

    public static void checkVersionResult(BaseActivity currentActivity, String versionCode) {
        // Static entry point that lets the asynchronous version callback reach the private
        // instance method.
        currentActivity.checkVersion(versionCode);
    }

    /**
     * The cancel button, cancelling by back or an outside touch, and the store button each store
     * the timestamp, so any response hides the dialog for a day.
     */
    private void showNewVersionAvailableDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.new_version_dialog_title));
        dialogBuilder.setMessage(getString(R.string.new_version_dialog_text));
        dialogBuilder.setNegativeButton(getString(R.string.cropdialog_cancel).toLowerCase(), (dialog, which) -> {
            hideUpdateModalOnClick(this, dialog, which);
        });
        dialogBuilder.setOnCancelListener((dialog) -> {
            hideUpdateModalOnDismiss(this, dialog);

        });
        dialogBuilder.setPositiveButton(getString(R.string.tap_to_open_app_store).toUpperCase(), (DialogInterface.OnClickListener) (dialog, which) -> {
            openAppStoreListing(this, dialog, which);
        });
        dialogBuilder.create().show();
    }

    /**
     * dialog and which are ignored; they exist only so the signature matches the listener.
     */
    public static void hideUpdateModalOnClick(BaseActivity currentActivity, DialogInterface dialog, int which) {
        currentActivity.hideUpdateModal();
    }

    /**
     * Same as the click variant; the dialog argument is ignored.
     */
    public static void hideUpdateModalOnDismiss(BaseActivity currentActivity, DialogInterface dialog) {
        currentActivity.hideUpdateModal();
    }

    /**
     * First tries the market: scheme; if starting that throws, it opens the web store page
     * instead. The timestamp is stored only if one of the two starts succeeds, because an
     * exception from the fallback propagates.
     */
    public static void openAppStoreListing(BaseActivity currentActivity, DialogInterface dialog, int which) {
        final String appPackageName = currentActivity.getPackageName();
        try {
            currentActivity.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            currentActivity.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        currentActivity.hideUpdateModal();
    }

    // endregion


    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {

        // Copies the bundle's entries into a new explicit intent and starts it from the given
        // context.
        Intent intent = new Intent(context, cls);
        final Bundle destinationBundle = bundle;
        intent.putExtras(destinationBundle);
        context.startActivity(intent);
    }

    // region LIFECYCLE FUNCTIONS

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs multidex at the earliest lifecycle hook, before onCreate runs init.
        multidexInit(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: a list screen calls initializeBundleForActivity(42) and then starts the course
        // activity, so its own onPause keeps the session. The course screen's onResume then finds
        // the session for id 42 already running and clears the flag.
        if(!this.wasBackPressed && !courseActivityBeingStarted) { //If the course activity is being started, the course session needs to should remain initialized
            Statistics.getInstance().stopCourseSession();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps Countly aware of orientation and other configuration changes.
        Countly.sharedInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        // init must run before the next line reads the dark-theme preference, and both run before
        // super.onCreate.
        this.init();

        ThemeUtilsKt.setDarkMode(PreferencesController.getInstance().getDarkThemeMode());

        super.onCreate(savedInstanceState);

        try {
            // If the package lookup fails, the trace is printed and the previous value is kept.
            BaseActivity.APP_NAME_AND_VERSION = this.getPackageName() + " " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Opaque status bar
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //Default Status bar color
        this.changeSystemBarColor(getColor(R.color.appMainColorAnthracite));
    }


    @Override
    public void onResume() {
        super.onResume();

        // The guards inside init make this repeat skip preferences and the image loader, but
        // multidex and Retrofit init run again.
        this.init();

        // Opens a general statistics session only for a logged-in user who does not already have
        // one.
        if (Statistics.getInstance().getSession() == null
                && AccessTokensManager.getInstance().isUserLoggedIn()) {
            Statistics.getInstance().startSession();
        }


        // Guarantees a non-null intent with extras, so the getInt calls below cannot hit a null.
        if (this.getIntent() == null) {
            this.setIntent(new Intent());
        }
        if (this.getIntent().getExtras() == null) {
            this.getIntent().putExtras(new Bundle());
        }

        // If a session already exists, the course id in the extra is not compared with it; only a
        // missing session causes a new one to start.
        if (this.getIntent().getExtras().getInt(KEY_COURSE_VISIT_COURSE_ID, -1) == -1) { //We are in any Activity which is not a CourseActivity and it was not started from Course Activity.
            Statistics.getInstance().stopCourseSession();
        } else if (Statistics.getInstance().getCourseSession() == null) {
            Statistics.getInstance().startCourseSession(this.getIntent().getExtras().getInt(KEY_COURSE_VISIT_COURSE_ID));
        }

        // Both flags are cleared after the course logic, so a pending course launch is consumed by
        // the first subclass to resume.
        this.wasBackPressed = false;
        courseActivityBeingStarted = false;

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // Replacing the stored intent makes the next onResume read the new extras, including
            // any course id; a null intent keeps the old one.
            setIntent(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first activity to start begins the analytics session.
        Countly.sharedInstance().onStart(this);

        this.isRunning = true;
        // Publishes this instance as the latest started activity, open.
        BaseActivity.currentBaseActivity = new LastActivity(true, this);

    }

    @Override
    public void onStop() {
        // The last activity to stop ends the analytics session.
        Countly.sharedInstance().onStop();

        // Example: A starts, B starts and becomes the holder, then A stops; the holder refers to
        // B, so it stays open.
        if (BaseActivity.currentBaseActivity.getLastBaseActivity() == this) {
            BaseActivity.currentBaseActivity.setOpen(false);
        }

        this.isRunning = false;

        // super.onStop runs last, after the analytics and holder updates.
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on so the PermissionsController singleton can resolve its
        // pending request.
        PermissionsController.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Binding happens after super, so the inflated views exist when ButterKnife looks them up.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    /**
     * Inner class holding a reference to the activity plus a mutable open flag, which only the
     * owning activity's onStop sets to false.
     */
    public class LastActivity {
        private boolean isOpen;
        private BaseActivity baseActivity;

        public LastActivity(boolean status, BaseActivity currentActivity) {
            isOpen = status;
            baseActivity = currentActivity;
        }

        public BaseActivity getLastBaseActivity() {
            return this.baseActivity;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }
    }

    // endregion

    // region GENERAL FUNCTIONALITY

    public void changeNavigationBarColor(int colorResource) {
        // Expects a resolved color value, the same as changeSystemBarColor, which onCreate calls
        // with getColor(...), not a resource id.
        this.getWindow().setNavigationBarColor(colorResource);
    }

    public void changeSystemBarColor(int colorResource) {
        //Let the window draw the system bar backgrounds
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar color takes effect only with the draws-system-bar-backgrounds flag added
        // just above.
        this.getWindow().setStatusBarColor(colorResource);
    }

    public void flagSystemBarTranslucent() {
        // Turns translucent status back on after onCreate cleared it, and makes the navigation bar
        // translucent as well.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Clear user data : directories, preferences, etc
     */
    public void clearUserData() {
        //delete all users downloaded files
        File path = new File(this.getExternalCacheDir() + java.io.File.separator + Constants.SELTAVAN_ROOT_FOLDER_NAME);
        // Deletes the app's root folder under external cache together with everything inside it.
        File.deleteRecursive(path);

        CalendarSyncManager.toggleSyncAccount(this, false);

        // Preferences are cleared here, which also drops the stored dialog timestamp if it lives
        // in the user preferences.
        PreferencesController.getInstance().clearUserData();
        //remove all cache/cookies from the webView
        WebStorage.getInstance().deleteAllData();

        // Clears the tokens only from memory, and after logout has already unregistered push.
        AccessTokensManager.getInstance(this.getActivity()).clearAccessTokensFromMemory();

        PersonManager.getInstance().clearPersonData();

        RateApp.clear();


        // Clears both image caches so the next user cannot see images loaded for this one.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();


    }

    /*** Hide soft keyboard */
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because there is then no window token to hide from.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras, so ViewModel factories that read the application, saved state or
        // default arguments from the extras find none.
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Real height minus usable height: for example, real 1920 and usable 1794 give 126; if usable
     * is not smaller, the result is 0.
     */
    public int getSoftButtonsBarSizePort() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    public void getVersionAndCheck() {
        // The String result is unused; the outcome arrives through the subscribe callbacks below.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                final String currentVersion = Utility.getCurrentVersion(BaseActivity.this.getApplicationContext());

                RetrofitSingleton.getAuth()
                        .create(CommonService.class)
                        .isLatestVersion(ConfigurationSingleton.getInstance().getCustomerId(), currentVersion, "android")
                        .subscribe(this::handleVersionResponse, this::handleVersionError);

                return "";
            }

            private void handleVersionResponse(String versionString) {
                // The body arrives wrapped in JSON quotes; removing every double quote lets it
                // match the VersionChecker values.
                checkVersionResult(BaseActivity.this, versionString.replace("\"", ""));
            }

            private void handleVersionError(Throwable error) {
                // A failure is only logged, with no retry and no dialog.
                Log.appError("Failed to get version code. Message: " + error.getMessage());
            }

        };
        task.execute();
    }

    public void goBackToMainUI() {
        // Starts the main screen on top of the current stack, without clearing it.
        startActivity(new Intent(this.getApplicationContext(), ActivityMainUI.class));
    }

    /**
     * Synchronized on top of the volatile field; either one alone would give a fresh read.
     */
    public synchronized boolean isRunning() {
        return this.isRunning;
    }

    public void logout(@NonNull LogoutReason reason, String errorBody) {
        this.runOnUiThread(() -> {
            // Requests that failed together each ask for the logout; the first one does it.
            if (!AccessTokensManager.getInstance().isUserLoggedIn()) return;
            // The site is read before the data is cleared so it can be handed to the login screen.
            Site site = ModelCache.getInstance().getModel("key_site_selected", Site.class);
            Statistics.getInstance().stopCourseSession();
            Statistics.getInstance().stopSession();

            // Only CustomerDisabled sets this to true, which routes to organisation search.
            Boolean isCustomerDisabled = false;

            if (reason == LogoutReason.SignOut) {
                // Only a user-initiated sign-out flushes the queued user events before the data is
                // cleared.
                Statistics.getInstance().flushUserEventQueueToAPI();

                BaseActivity.sendActionEventAnalytics("user_signed_out");
            } else if (reason == LogoutReason.RefreshTokenInvalid) {
                BaseActivity.sendErrorEvent("user_logged_out_on_error", errorBody);
                // For every reason except SignOut, errorBody goes through trimForAnalytics and so
                // must be non-null.
                BaseActivity.sendActionEventAnalytics("user_logged_out_token_invalid", errorBody);

                Toast.makeText(this, this.getString(R.string.user_session_expired), Toast.LENGTH_LONG).show();

            } else if (reason == LogoutReason.Other) {
                BaseActivity.sendErrorEvent("user_logged_out_on_error", errorBody);

                Toast.makeText(this, this.getString(R.string.user_session_expired), Toast.LENGTH_LONG).show();

            } else if (reason == LogoutReason.CustomerDisabled) {
                isCustomerDisabled = true;

                BaseActivity.sendErrorEvent("user_logged_out_on_error", errorBody);

                //TODO: We need some text here
                Toast.makeText(this, this.getString(R.string.user_session_expired), Toast.LENGTH_LONG).show();

            }
            // Disconnects, unregisters push while the device token and the access token are still
            // kept, then clears stored data and cookies before navigating away, so the login
            // screen starts with no session state.
            SignalRFallbackHandler.getInstance().disconnect();

            //Unregistering push notifications
            NotificationController notificationController = NotificationController.getInstance();
            notificationController.unregisterDeviceForNotifications(this);

            this.clearUserData();

            CookieManager.getInstance().removeAllCookie();

            // Navigation comes last, after the data is cleared; finishAffinity inside it closes
            // this activity.
            this.goBackToLoginFlow(site, isCustomerDisabled);
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super so the onPause caused by finishing leaves the course session running;
        // the activity below then decides from its own extras.
        this.wasBackPressed = true;
        //In case of double click on back button calling the onBack again will cause a exception.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // If the default back handling throws, the activity is still closed.
            finish();
        }
    }

    /**
     * Hook for subclasses; onRetryRefreshListListener calls it.
     */
    public void refreshList() {
        // Deliberately left blank for implementation of overriding
    }

    /*** Show soft keyboard */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // The view gets focus first, because the input method attaches to the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    /*** Show a snackBar at the bottom of the view*/
    public void showActionSnackBar(String text, String actionText, View.OnClickListener listener) {

        // Anchored to the content root with long duration and a blue action text.
        Snackbar.make(getActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction(actionText, listener).setActionTextColor(getColor(R.color.appMainColorBlue)).show();
    }

    /**
     * Lets inner classes and lambdas refer to the enclosing activity.
     */
    public Activity getActivity() {
        return BaseActivity.this;
    }

    /**
     * Ready-made retry listener, for example as the action of showActionSnackBar, that calls the
     * overridable refreshList.
     */
    View.OnClickListener onRetryRefreshListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshList();
        }
    };

    // endregion
}
