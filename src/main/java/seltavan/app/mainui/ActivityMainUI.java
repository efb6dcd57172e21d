package seltavan.app.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.Constants;
import seltavan.app.common.NotificationBell;
import seltavan.app.common.ProfilePictureChanger;
import seltavan.app.common.RateApp;
import seltavan.app.common.TextUtils;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.EntityListOfSiteLink;
import seltavan.app.model.jsonclasses.Feature;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.SiteLink;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.UserService;
import seltavan.app.notificationui.ActivityNotificationListView;
import seltavan.app.onboarding.ActivityConfirmationDialogPushNotifications;
import seltavan.app.pushnotifications.NotificationController;
import seltavan.app.pushnotifications.PushNotificationListener;
import seltavan.app.utility.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Activity that represents the {@link ViewPagerMainUI} and all the views inside it.
 */
public class ActivityMainUI extends BaseActivity {

    /**
     * When this key is present in the launch or new intent extras, the messages tab is selected
     * and the pending push message list is cleared.
     */
    public static final String KEY_CHANGE_TO_MESSAGE_TAB = "key_change_to_message_tab";
    public static final String BROADCAST_TO_ACTIVITY_MAIN_UI = "seltavan.app.mainui";
    public static final String KEY_UPDATE_NOTIFICATION_UI = "key_update_notification_ui";
    public static final String KEY_UPDATE_PROFILE_PICTURE = "key_update_profile_picture";
    // TODO figure out if we should get rid of this below
    public static final String KEY_UPDATE_MESSAGE_NUMBER = "key_update_message_number";
    private static final String KEY_REFRESH_MESSAGE_LIST = "key_refresh_message_list";
    // TODO figure out if we should get rid of this above
    public static final String KEY_SEND_BUNDLE_TO_FRAGMENTS = "send_bundle_to_fragments";

    @BindView(R.id.floating_action_button_main_ui)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.pager_main_ui)
    ViewPagerMainUI viewPagerMainUI;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.left_navigation_drawer)
    LeftNavigationDrawer leftNavigationDrawer;

    @BindView(R.id.loading_parent_ll)
    LinearLayout loadingScreen;
    private static final String KEY_WELCOME_SCREEN_SHOWN = "key_welcome_screen_shown";
    private boolean welcomeScreenShown = false;

    ActionBarDrawerToggle toggle;

    private final int SET_NOTIFICATION_PERMISSIONS_REQUEST = 1000;

    /**
     * Only one branch runs per broadcast. The extras keys are tested in the order below, so a
     * broadcast that carries several keys is handled only for the first one that matches.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update top right notification indicator
            if (intent.getExtras().containsKey(KEY_UPDATE_NOTIFICATION_UI)) {
                NotificationBell.refreshNotificationNumber();
            }
            // update profile picture
            else if (intent.getExtras().containsKey(KEY_UPDATE_PROFILE_PICTURE)) {
                Uri bitmapUri = Uri.parse(intent.getExtras().getString("key_bitmap_uri"));
                try {
                    // The refreshed profile reloads the drawer picture through
                    // loadPersonDataIntoViews. Any exception is logged, shown as a toast and then
                    // logged with its stack trace.
                    refreshPersonProfile();
                } catch (Exception e) {
                    Log.appError("Error trying to get bitmap. " + e.getMessage());
                    Toast.makeText(getActivity(), getString(R.string.error_loading_profile_picture), Toast.LENGTH_SHORT).show();
                    Log.appStackTrace(e);
                }
            }
            // update message indicator
            else if (intent.getExtras().containsKey(KEY_UPDATE_MESSAGE_NUMBER)) {
                // The same count feeds the messages tab badge and the drawer counter, so the two
                // always show the same value.
                int number = intent.getExtras().getInt(KEY_UPDATE_MESSAGE_NUMBER);
                viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).setNotificationNumber(number);
                leftNavigationDrawer.setUnreadMessagesCount(number, context);
            }
            // refresh message list
            else if (intent.getExtras().containsKey(KEY_REFRESH_MESSAGE_LIST)) {
                // Sent by refreshMessageList; only the key's presence matters here, not its
                // boolean value.
                viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment().refresh();
            }

            // SEND BUNDLE TO ALL FRAGMENTS
            else if (intent.getExtras().containsKey(KEY_SEND_BUNDLE_TO_FRAGMENTS)) {
                // The whole extras bundle is forwarded, including the KEY_SEND_BUNDLE_TO_FRAGMENTS
                // entry itself.
                viewPagerMainUI.sendBundleToAllFragments(intent.getExtras());
            }

            // the broadcast contained a invalid key
            else {
                // Reached for any broadcast on this action that carries none of the keys above.
                Log.appError("Broadcast was sent to ActivityMainUI with invalid key.");
            }
        }
    };

    /**
     * TODO figure out the right place to create an instance ?? at the moment we create in onCreate... but this might not be the best idea
     * registers the broadcast receiver in the activity
     */
    private void createBroadcastReceiver() {
        if (bReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            // Only intents with the BROADCAST_TO_ACTIVITY_MAIN_UI action reach bReceiver, so
            // senders such as refreshMessageList must use that action.
            intentFilter.addAction(BROADCAST_TO_ACTIVITY_MAIN_UI);
            localBroadcastManager.registerReceiver(bReceiver, intentFilter);
        }
    }

    /**
     * Callback from getFeatures() to show the features in the left navigation drawer
     *
     * @param features the features JSON object (if null there was a problem fetching them)
     */
    private void gotFeatures(Feature features) {
        // Null means the fetch failed and no cached copy came with the error. The drawer then
        // keeps its layout defaults, and site links are never requested, because they are only
        // requested at the end of this method.
        if (features == null) {
            return;
        }

        // Change the courses label based on user's organization
        ((TextView) leftNavigationDrawer.findViewById(R.id.tab_courses).findViewById(R.id.ic_nav_label)).setText(TextUtils.getStandardOrHigherEducationString(R.string.nav_drawer_courses));

        // library
        makeNavigationDrawerLinkForFeature(features, "Main.Library", R.id.leftMenuLibraryLayout, "Open-Library");

        // your students
        makeNavigationDrawerLinkForFeature(features, "Main.YourStudents", R.id.leftMenuYourStudentsLayout, "Open-Your-students");

        // assessment record
        makeNavigationDrawerLinkForFeature(features, "Main.AssessmentRecord", R.id.leftMenuAssessmentRecordLayout, "Open-Assessment-record");

        // show label Organizer if any of the three links above were shown
        if (leftNavigationDrawer.findViewById(R.id.leftMenuLibraryLayout).getVisibility() == View.VISIBLE ||
                leftNavigationDrawer.findViewById(R.id.leftMenuYourStudentsLayout).getVisibility() == View.VISIBLE ||
                leftNavigationDrawer.findViewById(R.id.leftMenuAssessmentRecordLayout).getVisibility() == View.VISIBLE) {
            // This label is only ever made visible here, never hidden, so once shown it stays
            // shown for the life of the activity.
            leftNavigationDrawer.findViewById(R.id.leftMenuOrganizerTextView).setVisibility(View.VISIBLE);
        }

        // since we now know the features, we can add site links to the list
        setupNavigationDrawerSiteLinks(features);
    }

    /**
     * Callback from getSiteLinks() to show the siteLinks in the left navigation drawer
     *
     * @param siteLinks the site links to show
     */
    private void gotSiteLinks(final ArrayList<SiteLink> siteLinks) {
        // This builds and adds views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (siteLinks != null) {
                    LinearLayout siteLinksLayout = leftNavigationDrawer.findViewById(R.id.site_links_header_layout);
                    LinearLayout siteLinksContainer = leftNavigationDrawer.findViewById(R.id.left_navigation_sites_container);
                    // The container is cleared first so that a repeated call replaces the links
                    // instead of appending duplicates.
                    siteLinksContainer.removeAllViews();

                    for (SiteLink siteLink : siteLinks) {

                        // Entries missing a title or a URL are skipped. If every entry is skipped,
                        // the header and container keep whatever visibility they already had.
                        if (TextUtils.isNullOrEmpty(siteLink.getTitle()) || TextUtils.isNullOrEmpty(siteLink.getUrl())) {
                            continue;
                        }

                        siteLinksLayout.setVisibility(View.VISIBLE);
                        siteLinksContainer.setVisibility(View.VISIBLE);

                        SiteLinkLayout siteLinkLayout = new SiteLinkLayout(getActivity(), siteLink);
                        siteLinksContainer.addView(siteLinkLayout);
                    }
                }
            }
        });
    }

    /**
     * Gets the Features from the API
     */
    private void loadFeatures() {
        // The subscription names no scheduler here. Both the result and the error end in
        // gotFeatures.
        RetrofitSingleton.getAuth().create(UserService.class).getFeatures().subscribe(this::handleFeatures, this::handleFeaturesError);
    }

    private void handleFeatures(Feature f) throws Exception {
        gotFeatures(f);
    }

    private void handleFeaturesError(Throwable e) throws Exception {
        // An error may carry a cached Feature. Without one, gotFeatures(null) returns at once.
        Feature f = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Feature.class, e);
        if (f != null) {
            gotFeatures(f);
        } else {
            gotFeatures(null);
        }
    }

    private void setupNavigationDrawerSiteLinks(final Feature f) {
        // Site links are requested only when the features include "Main.SiteLinks".
        Feature feature = f.findFeature("Main.SiteLinks");
        if (feature != null) {
            RetrofitSingleton.getAuth().create(UserService.class).getSiteLinks().subscribe(this::handleSiteLinks, this::handleSiteLinksError);
        }
    }

    private void handleSiteLinks(EntityListOfSiteLink siteLinks) throws Exception {
        gotSiteLinks(siteLinks.getEntityArray());
    }

    private void handleSiteLinksError(Throwable e) throws Exception {
        // An error with no cached data leaves the current drawer links untouched. A cached empty
        // list clears them.
        EntityListOfSiteLink f = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfSiteLink.class, e);
        ArrayList<SiteLink> siteLinks = null;
        if (f != null) {
            siteLinks = f.getEntityArray();
        }
        if (siteLinks != null) {
            gotSiteLinks(siteLinks);
        }
    }

    /**
     * Loads the person profile data into the views
     */
    private void loadPersonDataIntoViews(PersonProfile personProfile) {
        // A null profile leaves every view as it was, and isGettingNewProfilePicture is not reset.
        if (personProfile == null) {
            return;
        }

        // set the profile picture
        if (personProfile.getProfileImageUrl() != null) {
            String profileImageUrl = personProfile.getProfileImageUrl();

            ImageLoader.getInstance().displayImage(personProfile.getProfileImageUrl(),
                    leftNavigationDrawer.getProfileImageView(), BitmapUtils.getDefaultDisplayOptions());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MAKE SURE THE FLOATING ACTION BUTTON IS SHOWN AGAIN
                viewPagerMainUI.resetFloatingActionButton();

                // SET NUMBER OF UNREAD MESSAGES OR 0
                if (!personProfile.isCanAccessPersonalMessageSystem() && !personProfile.isCanAccessInstantMessageSystem()) {
                    viewPagerMainUI.getTabByName(ViewPagerMainUI.TabKey.MESSAGES).setNotificationNumber(0);
                }

                // show messages tab
                findViewById(R.id.left_menu_messages_layout).setVisibility(View.VISIBLE);

                // load person data into View
                leftNavigationDrawer.setName(personProfile.getFullName());
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(personProfile.getFullName());
                }

                personProfile.getProfileImageUrl();

                // Clearing this flag lets onResume refresh the profile again.
                ProfilePictureChanger.getInstance().isGettingNewProfilePicture = false;
            }
        });
    }

    /**
     * If the feature exists, make the link open it in a webview and send analytics
     *
     * @param features             the features object with webView's url and title
     * @param featureName          the link name in the features object
     * @param linearLayoutId       the resource ID of the linearLayout to set onClickListener on
     * @param analyticsLabelString the analytics string in case of success open
     */
    private void makeNavigationDrawerLinkForFeature(Feature features, final String featureName, int linearLayoutId, final String analyticsLabelString) {
        // For a missing feature, no listener is attached and the layout's visibility is not
        // changed.
        final Feature f = features.findFeature(featureName);

        if (f != null) {
            leftNavigationDrawer.findViewById(linearLayoutId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open the link in a webview and pass on feature name for title in appbar
                    ActivityWebView.openThis(getActivity(), f.getUrl(), f.getFeatureName(getActivity()), -1);
                    // Analytics are sent only after the web view has been launched from a click.
                    BaseActivity.setAnalyticsScreenNameAndSend(analyticsLabelString);
                }
            });

            // show the view in case it was hidden
            leftNavigationDrawer.findViewById(linearLayoutId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the on click listener for the left navigation drawer titles that should act as tabs.
     * Hook up the linear layout with id {@param linearLayoutId} with the tabKey {@param tabKey}
     *
     * @param linearLayoutId the resource id of the LinearLayout to add the onClickListener
     * @param tabKey         the TabKey for when the LinearLayout is clicked
     */
    private void setupLeftNavigationDrawerTabClickListener(int linearLayoutId, final ViewPagerMainUI.TabKey tabKey) {
        leftNavigationDrawer.findViewById(linearLayoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerMainUI.setTabManually(tabKey);
                drawerLayout.closeDrawers();
                // After a drawer entry switches tabs, the title follows the newly selected tab.
                setTitle(viewPagerMainUI.getCurrentTabSelected().toString());
            }
        });
    }

    /**
     * Setup the onClickListeners for the left navigation drawer titles that should act as tabs
     */
    private void setupLeftNavigationDrawerTabClickListeners() {
        // home tab
        setupLeftNavigationDrawerTabClickListener(R.id.left_menu_home_layout, ViewPagerMainUI.TabKey.HOME);

        // course tab
        setupLeftNavigationDrawerTabClickListener(R.id.left_menu_courses_layout, ViewPagerMainUI.TabKey.COURSES);

        // messages tab
        setupLeftNavigationDrawerTabClickListener(R.id.left_menu_messages_layout, ViewPagerMainUI.TabKey.MESSAGES);

        // calendar tab
        setupLeftNavigationDrawerTabClickListener(R.id.left_menu_calendar_layout, ViewPagerMainUI.TabKey.CALENDAR);

        // tasks tab
        setupLeftNavigationDrawerTabClickListener(R.id.left_menu_tasks_layout, ViewPagerMainUI.TabKey.TASKS);
    }

    /**
     * Returns true if the activity should show the welcome screen
     */
    private boolean showWelcomeScreen(Bundle savedInstanceState) {
        // Example: after a login intent with "key_user_log_in" true, the first creation shows the
        // screen. A rotation before dismissal restores false, so it shows again. Once it has been
        // dismissed, true is saved and it stays hidden.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // set that the welcome screen should show if user just logged in
        boolean justLoggedIn = savedInstanceState == null && extras != null && extras.getBoolean("key_user_log_in", false);

        // set that the welcome screen needs to show for example after changing orientation (first time)
        boolean firstTimeAfterChangingOrientation = savedInstanceState != null && !savedInstanceState.getBoolean(KEY_WELCOME_SCREEN_SHOWN, false);

        // show welcome screen if either justLoggedIn or was firstTimeAfterChangingOrientation
        return justLoggedIn || firstTimeAfterChangingOrientation;
    }

    public void hideWelcomeScreen(View v) {
        // The useDelay argument of true is what distinguishes this path from the no-welcome path
        // in onCreate.
        loadingScreen.animate().alpha(0f).setDuration(250);
        loadingScreen.setVisibility(View.GONE);
        findViewById(R.id.mainContent).animate().alpha(1f);
        onWelcomeScreenShown(true);
    }

    public ViewPagerMainUI getViewPagerMainUI() {
        return viewPagerMainUI;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    /**
     * The toolbar's title is set directly in onCreate, after which the window title no longer
     * reaches it, so the titles of the tabs and the drawer are passed on to the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void loadAndOpenLeftNavigationDrawer() {
        openDrawerLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ui);

        // set view visibility and alpha accordingly.
        if (showWelcomeScreen(savedInstanceState)) {
            // This is the reverse of hideWelcomeScreen: the view stays transparent and the loading
            // layout stays on top until the user dismisses it.
            findViewById(R.id.mainContent).setAlpha(0f);
            findViewById(R.id.loading_parent_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_parent_ll).setAlpha(1f);
            ((TextView) findViewById(R.id.welcome_to_seltavan)).setText(String.format(getString(R.string.welcome_to_app_name), Constants.APP_NAME));
        } else {
            // With no welcome screen, push onboarding or the version check starts immediately,
            // with useDelay false.
            onWelcomeScreenShown(false);
        }

        // inits the NotificationController
        NotificationController.getInstance().init(this);

        // register a broadcast receiver
        createBroadcastReceiver();

        // hide the floatingActionButton
        floatingActionButton.hide();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.seltavan_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_ui_drawer_open, R.string.main_ui_drawer_close);
        // register the toggle as a drawer listener
        drawerLayout.addDrawerListener(toggle);

        // The navigation click goes through toggleLeftNavigationDrawer so that the title changes
        // together with the drawer state.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLeftNavigationDrawer();
            }
        });

        toggle.syncState();

        // pass on a reference to this activity to the left navigation drawer
        leftNavigationDrawer.setBaseActivity(this);

        // inits the pager by setting a reference to the baseActivity (this) in the viewPagerMainUI
        ((ViewPagerMainUI) getActivity().findViewById(R.id.pager_main_ui)).init(this);

        // switch to the messages tab if the intent asks for it
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_CHANGE_TO_MESSAGE_TAB)) {
            // This mirrors the handling in onNewIntent, for the case where the activity is created
            // by the intent rather than reused.
            viewPagerMainUI.setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
            PushNotificationListener.Companion.getLIST_MESSAGES().clear();
        }

        /// RATE APP
        if (RateApp.isShowRateAppDialog()) {
            RateApp.showRateAppDialog(getActivity());
        }

        // set the on click listeners for left navigation drawer tab titles
        setupLeftNavigationDrawerTabClickListeners();

        // GET THE FEATURES TO SHOW THE NAVIGATION DRAWER
        loadFeatures();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main_ui, menu);
        final MenuItem item = menu.findItem(R.id.action_notifications);
        // An item with a custom action view does not reach onOptionsItemSelected on its own, so
        // the click is forwarded by hand.
        item.getActionView().setFocusable(true);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bReceiver != null) {
            // This unregisters the same receiver instance that createBroadcastReceiver registered.
            LocalBroadcastManager.getInstance(ActivityMainUI.this).unregisterReceiver(bReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // close the drawer on escape
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Escape is consumed only when this start-drawer test passes. Any other key, or Escape
            // otherwise, falls through to the default handling.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a new intent, for example from a push notification
     *
     * @param intent the intent from push notification
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            // the intent came from a push notification with a thread id
            if (intent.getExtras().containsKey("key_thread_id")) {
                Log.appDev("Got notification from the push listener service in MainActivityUI, going to detail view.");
                startActivity(new Intent(ActivityMainUI.this, ActivityNotificationListView.class));
            } else if (intent.getExtras().containsKey(KEY_CHANGE_TO_MESSAGE_TAB)) {
                ViewPagerMainUI.class.cast(getActivity().findViewById(R.id.pager_main_ui)).setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
                PushNotificationListener.Companion.getLIST_MESSAGES().clear();
            }
            // the intent contained a invalid key
            else {
                Log.appError("Intent was sent to ActivityMainUI with invalid key.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item in top right of mainUI view that shows all notifications
        if (item.getItemId() == R.id.action_notifications) {
            Intent i = new Intent(getApplicationContext(), ActivityNotificationListView.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // The two-argument onPostCreate is called only for activities that persist across reboots,
        // so the call in onCreate covers normal launches.
        toggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setAnalyticsScreenNameAndSend("Main-Home");

        if (AccessTokensManager.getInstance(getApplication()).isUserLoggedIn()) {
            RateApp.trigger();
        }

        // only refresh person profile when not getting a new profile picture
        if (!ProfilePictureChanger.getInstance().isGettingNewProfilePicture) {
            refreshPersonProfile();
        }

        NotificationBell.refreshNotificationNumber();

        // This is the same test that toggleLeftNavigationDrawer calls isNavMenuOpen. If it passes,
        // the drawer and the "more" title are restored; otherwise the title comes from the
        // selected tab.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            loadAndOpenLeftNavigationDrawer();
        } else {
            drawerLayout.closeDrawers();
            setTitle(viewPagerMainUI.getTabByName(viewPagerMainUI.getCurrentTabSelected()).getTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The version check runs after push onboarding whatever its result code. Every other
        // request code goes to ProfilePictureChanger.
        if (requestCode == SET_NOTIFICATION_PERMISSIONS_REQUEST) {
            getVersionAndCheck();
        } else {
            // PROFILE IMAGE CHANGE
            ProfilePictureChanger.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that showWelcomeScreen can tell, after recreation, whether the welcome screen
        // was already dismissed.
        outState.putBoolean(KEY_WELCOME_SCREEN_SHOWN, welcomeScreenShown);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Requests a new person profile and loads it into the views
     */
    private synchronized void refreshPersonProfile() {
        PersonManager.getInstance().getNewPerson(new PersonManager.GetNewPersonInterface() {
            @Override
            public void GotNewPerson(PersonProfile personProfile) {
                personProfile.getProfileImageUrl();
                loadPersonDataIntoViews(personProfile);
            }

            @Override
            public void FailedToGetNewPerson(Throwable e) {
                // On failure, the profile already held by PersonManager is shown instead.
                PersonManager.getPersonProfile().getProfileImageUrl();
                loadPersonDataIntoViews(PersonManager.getPersonProfile());
            }
        });
    }

    /**
     * Makes the navigation ui open
     */
    private void openDrawerLayout() {
        drawerLayout.openDrawer(GravityCompat.START);
        sendActionEventAnalytics("More-Settings-Slide-out");

        // set the activity title with the 'more' tab given the left navigation drawer is opened
        setTitle(getString(R.string.more));
    }

    private void onWelcomeScreenShown(boolean useDelay) {
        // The flag is set before onboarding starts, so a state save during onboarding records the
        // screen as shown.
        welcomeScreenShown = true;

        // SHOW ONBOARDING FOR PUSH NOTIFICATIONS
        if (PreferencesController.showPushNotificationsOnboarding(this, useDelay)) {
            // The result returns to onActivityResult under this request code, which then runs
            // getVersionAndCheck. Each path therefore reaches the version check once.
            startActivityForResult(new Intent(this, ActivityConfirmationDialogPushNotifications.class), SET_NOTIFICATION_PERMISSIONS_REQUEST);
        } else {
            getVersionAndCheck();
        }
    }

    private void toggleLeftNavigationDrawer() {
        boolean isNavMenuOpen = drawerLayout.isDrawerOpen(GravityCompat.START);

        if (isNavMenuOpen) {
            drawerLayout.closeDrawers();
            setTitle(viewPagerMainUI.getCurrentTabSelected().toString());
        } else {
            loadAndOpenLeftNavigationDrawer();
            leftNavigationDrawer.requestFocus();
        }
    }

    /**
     * This has an effect only while an ActivityMainUI instance has its receiver registered,
     * between onCreate and onDestroy.
     */
    public static void refreshMessageList(Context context) {
        Intent i = new Intent(BROADCAST_TO_ACTIVITY_MAIN_UI);
        i.putExtra(KEY_REFRESH_MESSAGE_LIST, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
