/*
 * Checks the paths the app takes from its starting activity. With nothing kept, the launcher leads
 * to the organisation search, then the login screen, then the main screen, which shows the
 * signed-in user's name. With a kept sign-in, the launcher goes straight to the main screen and
 * obeys a push's tab extra. A kept site that the server no longer returns sends the user back to
 * the search. The follow calls run in the order in which each screen starts the next.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.testing.AppHarness;

public class LauncherTest extends AppHarness {

    @Test
    public void aNewUserFindsTheSiteAndSignsInFromTheLauncher() {
        launch();
        ActivityOrganisationSearch search = follow(ActivityOrganisationSearch.class);
        EditText field = search.findViewById(R.id.organisationsSearchEditText);
        // The field is clicked first, as a finger would, before text goes into it.
        field.performClick();
        type(field, "north");
        // Advancing the main looper by 500 ms lets any delay between typing and searching run out;
        // the site's name is then awaited in the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> texts(search).contains("North County"));
        tap(search, "North County");

        ActivityLogin login = follow(ActivityLogin.class);
        type(awaitView(login, R.id.username_edit), "anna");
        type(login.findViewById(R.id.password_edit), "north-2024");
        login.findViewById(R.id.button_sign_in).performClick();

        ActivityMainUI main = follow(ActivityMainUI.class);
        waitUntil(() -> texts(main).contains("Anna Berg"));
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void theNextStartWithAKeptSignInOpensTheMainScreenOnTheTabThatAPushAsksFor() {
        signIn("anna", "north-2024");
        // The value "Push_Notification" under the message-tab key is expected to open the main
        // screen on its messages tab rather than its default one.
        start(ActivityAppStartingPoint.class, new Intent().putExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB, "Push_Notification"));
        ActivityMainUI main = follow(ActivityMainUI.class);
        assertEquals(ViewPagerMainUI.TabKey.MESSAGES, main.getViewPagerMainUI().getCurrentTabSelected());
    }

    @Test
    public void aKeptSiteThatCanNoLongerBeLoadedLeadsToTheSearch() {
        // Site 1003 is fetched and kept in the model cache under the login screen's key, as an
        // earlier selection would leave it. It is then taken out of the server's Sites list so
        // that loading it again fails.
        Site site = await(RetrofitSingleton.getNonAuth().create(LoginService.class).getSite(1003));
        ModelCache.getInstance().saveSelectedSite(ActivityLogin.KEY_SITE_SELECTED, site, Site.class);
        server.list("Sites").remove(server.find("Sites", "CustomerId", 1003));

        launch();
        follow(ActivityOrganisationSearch.class);
        // The request log proves the launcher tried to load the kept site again before falling
        // back to the search.
        assertTrue(server.log.contains("GET /restapi/sites/1003/v1"));
    }
}
