/*
 * Tests the main screen after sign-in: the welcome overlay, the messages tab a profile gets, the
 * drawer profile and its survival across starts, keeping tabs and drawer in step, unread counts,
 * feature-dependent drawer links and single sign-on links. It also covers the order of push
 * onboarding and the version prompt, and sign-out. Tests drive the UI through harness helpers and
 * openDrawer. They check results in views, the singletons for tokens, preferences and the person
 * profile, the cookie store, and the server's records. Some tests change global state, namely the
 * PersonManager instance through reflection and RxJava's io scheduler. resetSchedulers undoes the
 * RxJava change after every test.
 */
package seltavan.app.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.login.ActivityLogin;
import seltavan.app.messages.instant_messages.FragmentInstantMessages;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.onboarding.ActivityConfirmationDialogPushNotifications;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.testing.AppHarness;
import seltavan.standin.StandInServer;

public class MainScreenTest extends AppHarness {

    @Test
    public void afterSignInTheWelcomeShowsOverTheTabsUntilTapped() {
        // The main screen is started with the intent from signIn rather than through launch, which
        // is the moment right after sign-in when the welcome overlay shows.
        ActivityMainUI main = start(ActivityMainUI.class, signIn("anna", "north-2024"));
        // the Messages tab's title takes the unread count once it has loaded
        waitUntil(() -> texts(main).contains("MESSAGES (1)"));
        assertTrue(texts(main).containsAll(Arrays.asList("HOME", "COURSES", "MESSAGES (1)", "CALENDAR", "TASKS")));
        // The welcome overlay stays visible above the tabs until it is tapped.
        assertTrue(main.findViewById(R.id.loading_parent_ll).isShown());

        tap(main, "Welcome to seltavan");
        assertFalse(main.findViewById(R.id.loading_parent_ll).isShown());
        // This profile's Messages tab is backed by the instant messages fragment, in contrast with
        // the personal-messages-only profile below.
        assertTrue(main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment() instanceof FragmentInstantMessages);

        // a later start from the launcher shows no welcome
        launch();
        // A second launch goes straight to the main screen with the overlay hidden.
        ActivityMainUI again = follow(ActivityMainUI.class);
        assertFalse(again.findViewById(R.id.loading_parent_ll).isShown());
    }

    @Test
    public void aProfileWithPersonalMessagesOnlyGetsThePersonalMessagesTab() {
        // A profile with only personal messages gets FragmentPersonalMessages behind the same tab.
        ActivityMainUI main = startSignedIn("greta", "north-5");
        assertTrue(main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment() instanceof FragmentPersonalMessages);
    }

    @Test
    public void theProfileFillsTheDrawerAndIsKeptForTheNextStart() throws Exception {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        openDrawer(main);
        waitUntil(() -> texts(main).containsAll(Arrays.asList("Anna Berg", "North County")));

        // the next start, with the server out of reach, shows the kept profile
        server.stop();
        // The new server listens on a freshly chosen free port, so the address the app kept no
        // longer reaches the earlier server.
        server = StandInServer.start(0);
        // Nulling PersonManager's private static instance drops the profile held in memory, so the
        // next start must read it back from what was saved.
        Field instance = PersonManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        launch();
        ActivityMainUI next = follow(ActivityMainUI.class);
        openDrawer(next);
        waitUntil(() -> texts(next).containsAll(Arrays.asList("Anna Berg", "North County")));
    }

    @Test
    public void drawerRowsSwitchTheTabAndShowTheUnreadCountLikeTheTab() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        // The toolbar title shows the user's name once the profile loads, "More" while the drawer
        // is open, and the tab name after a drawer row is chosen.
        waitUntil(() -> "Anna Berg".equals(((Toolbar) main.findViewById(R.id.seltavan_toolbar)).getTitle()));
        openDrawer(main);
        assertEquals("More", ((Toolbar) main.findViewById(R.id.seltavan_toolbar)).getTitle());
        tap(main, "Tasks");

        // Tasks is the fifth tab, at index 4.
        assertEquals(4, ((TabLayout) main.findViewById(R.id.mainTabLayout)).getSelectedTabPosition());
        assertEquals("TASKS", ((Toolbar) main.findViewById(R.id.seltavan_toolbar)).getTitle());
        // Only the selected tab's label takes the theme's accent colour.
        int accent = ThemeUtilsKt.getThemeAttribute(main, android.R.attr.colorAccent);
        assertEquals(accent, label(main, R.id.tab_tasks).getCurrentTextColor());
        assertTrue(accent != label(main, R.id.tab_home).getCurrentTextColor());

        // The main looper is idled after sending the count, so both the tab title and the drawer
        // badge show the new count before the checks.
        FragmentInstantMessages.sendUnreadCount(7, main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main).contains("MESSAGES (7)"));
        TextView drawerCount = main.findViewById(R.id.unreadMessagesCount);
        assertEquals(View.VISIBLE, drawerCount.getVisibility());
        assertEquals("7", drawerCount.getText().toString());
    }

    @Test
    public void featuresShowTheirDrawerLinksAndSiteLinksOpenThroughSingleSignOn() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        openDrawer(main);
        waitUntil(() -> texts(main).contains("Town library"));
        assertTrue(texts(main).containsAll(Arrays.asList("Organizer", "Library", "Links", "School handbook")));
        // This profile lacks the features behind these two drawer rows.
        assertFalse(texts(main).contains("Your students"));
        assertFalse(texts(main).contains("Assessment record"));

        tap(main, "Library");
        Intent library = awaitStarted(ActivityWebView.class);
        // Library opens in the app's web view at a site-relative address.
        assertEquals(server.url() + "/Library/Library.aspx", library.getStringExtra("key_url_web_view"));

        tap(main, "School handbook");
        Intent handbook = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Site links open outside the app with an ssoTicket that starts with the person id the
        // server uses for this user, the same 501 as in the push registration records.
        assertTrue(handbook.getDataString(), handbook.getDataString().startsWith(server.url() + "/Pages/Handbook.aspx?ssoTicket=501-"));

        tap(main, "Town library");
        // Links to other hosts open unchanged, without a ticket.
        assertEquals("https://library.example/", awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void withoutTheSiteLinksFeatureNoLinksAreListed() {
        // This profile has the student-related features but neither the library nor the site
        // links.
        ActivityMainUI main = startSignedIn("erik", "westbrook-9");
        openDrawer(main);
        waitUntil(() -> texts(main).contains("Assessment record"));
        assertTrue(texts(main).contains("Your students"));
        assertFalse(texts(main).contains("Library"));
        assertFalse(texts(main).contains("Westbrook news"));
    }

    @Test
    public void pushOnboardingComesBeforeTheVersionCheckAndItsAnswerSwitchesPush() {
        // Making the server report a newer version guarantees a version prompt, so the test can
        // check that it comes only after onboarding.
        server.find("AppVersions", "OperatingSystem", "android").addProperty("Newest", "2.12.0");
        Intent signedIn = signIn("anna", "north-2024");
        // Push starts switched off, so the positive answer visibly turns it on.
        PreferencesController.getInstance().switchPushNotifications(false);
        ActivityMainUI main = start(ActivityMainUI.class, signedIn);
        tap(main, "Welcome to seltavan");

        Intent asked = awaitStarted(ActivityConfirmationDialogPushNotifications.class);
        // The notification permission is granted on the application before the positive button is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityConfirmationDialogPushNotifications onboarding = start(ActivityConfirmationDialogPushNotifications.class, asked);
        onboarding.findViewById(R.id.confirmation_dialog_positive).performClick();
        assertTrue(PreferencesController.getInstance().isPushNotificationsEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());

        // The version dialog appears only once the main screen receives onboarding's result.
        // Exactly one dialog has been shown, so no version prompt appeared earlier.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(texts(awaitDialog()).contains("New version available"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void signingOutUnregistersPushBeforeTheUserIsClearedAndReturnsToTheSitesLogin() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        // registered once the app has the server's answer (only then does sign-out unregister)
        waitUntil(() -> PreferencesController.getInstance().getUserPrefs().getBoolean("key_is_registered_for_notifications", false));
        // The server's record for this person is enabled before sign-out, so the false check
        // afterwards shows that the unregister request reached it.
        assertTrue(server.find("PushRegistrations", "PersonId", 501).get("IsEnabled").getAsBoolean());
        // A cookie for the site is set so the test can check that sign-out clears the web cookies.
        CookieManager.getInstance().setCookie(server.url(), "session=anna");
        openDrawer(main);
        tap(main, "Sign out");
        // Cancelling the confirmation keeps the user signed in.
        tap(awaitDialog(), "Cancel");
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());

        tap(main, "Sign out");
        Dialog confirm = awaitDialog();
        assertTrue(texts(confirm).contains("Do you want to sign out?"));
        // requests go out at once, so what the wipe leaves shows in what they carry
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Without this rebuild, clients created earlier would keep the previous io scheduler.
        RetrofitSingleton.getInstance().init(true); // the app's clients take the io scheduler when they are built
        tap(confirm, "Sign out");

        // Sign-out ends on the login screen for the same site, passed as a serializable extra.
        Site site = (Site) awaitStarted(ActivityLogin.class).getSerializableExtra(ActivityLogin.KEY_SITE_SELECTED);
        assertEquals("North County", site.getTitle());
        // After confirmation, the server's registration is disabled and the tokens, the stored
        // profile and the cookies are gone.
        assertFalse(server.find("PushRegistrations", "PersonId", 501).get("IsEnabled").getAsBoolean());
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
        assertNull(PersonManager.getPersonProfile());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @After
    public void resetSchedulers() {
        // Clears every RxJava plugin hook after each test, so the trampoline io scheduler set
        // during the sign-out test cannot carry into later tests.
        RxJavaPlugins.reset();
    }

    static TextView label(ActivityMainUI main, int tab) {
        // Returns the label inside a tab's custom view, so the colours of the selected and
        // unselected tabs can be compared.
        return main.findViewById(tab).findViewById(R.id.ic_nav_label);
    }

    /** Opens the drawer with the toolbar's menu button, as a finger would. */
    public static void openDrawer(ActivityMainUI main) {
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the toolbar button whose content description is the drawer-open string. get(0)
        // throws if no such button exists.
        main.findViewById(R.id.seltavan_toolbar).findViewsWithText(buttons, main.getString(R.string.main_ui_drawer_open),
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // the drawer slides in frame by frame
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Each poll calls computeScroll to step the drawer's slide by hand and idles the looper
        // for one 16 ms frame, until the start drawer reports that it is open.
        waitUntil(() -> {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }
}
