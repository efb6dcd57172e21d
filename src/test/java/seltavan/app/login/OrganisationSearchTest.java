/*
 * Tests the organisation search screen: delayed name search, the empty result, picking an
 * organisation, and a developer entry that switches environment and restarts the app. Picking an
 * organisation points the app's base URL at that site and keeps it for later launches. Searches
 * are driven by advancing the main looper's clock by hand. Whether a search reached the server is
 * read from the server's request log.
 */
package seltavan.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.model.ConfigurationSingleton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.testing.AppHarness;

public class OrganisationSearchTest extends AppHarness {

    /**
     * Each test reaches the search screen through the normal launch path rather than starting the
     * activity directly.
     */
    private ActivityOrganisationSearch openSearch() {
        launch();
        ActivityOrganisationSearch search = follow(ActivityOrganisationSearch.class);
        search.findViewById(R.id.organisationsSearchEditText).performClick();
        // the field moves up and the keyboard opens when that is done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return search;
    }

    /**
     * The 500 ms idle is just long enough for the search delay to fire, as the delay test below
     * pins it at exactly 500 ms.
     */
    private void search(ActivityOrganisationSearch search, String text) {
        type(search.findViewById(R.id.organisationsSearchEditText), text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private boolean searched() {
        // Matches on method and path prefix, so any query string on the organisations endpoint
        // still counts as a search.
        return server.log.stream().anyMatch(request -> request.startsWith("GET /restapi/organisations/v1"));
    }

    @Test
    public void typingPartOfANameListsTheMatchesAfterTheSearchDelay() {
        ActivityOrganisationSearch search = openSearch();
        type(search.findViewById(R.id.organisationsSearchEditText), "lake");
        // Idling 499 ms and then 1 ms pins the delay: there is no request at 499 ms and results
        // appear after the 500th. Both numbers must move together if the delay changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(searched());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitUntil(() -> texts(search).contains("Lakeside School North County"));
    }

    @Test
    public void aNameThatMatchesNoneShowsTheEmptyResult() {
        ActivityOrganisationSearch search = openSearch();
        // A query that no organisation matches shows the empty-state text instead of a list.
        search(search, "harbour zzz");
        waitUntil(() -> texts(search).contains("No organisations found"));
    }

    @Test
    public void pickingAnOrganisationPointsTheAppAtItsSiteAndKeepsItForTheNextStart() {
        ActivityOrganisationSearch search = openSearch();
        search(search, "westbrook");
        waitUntil(() -> texts(search).contains("Westbrook Academy"));
        tap(search, "Westbrook Academy");
        ActivityLogin login = follow(ActivityLogin.class);
        // After the pick, the configured base URL is this server's URL and the login screen shows
        // the chosen site's title.
        assertEquals(server.url(), ConfigurationSingleton.getInstance().getBaseSiteUrl());
        assertTrue(texts(login).contains("Westbrook Academy"));

        // the next start loads the kept site again
        server.find("Sites", "CustomerId", 1003).addProperty("Title", "Westbrook Academy Trust");
        launch();
        ActivityLogin again = follow(ActivityLogin.class);
        assertTrue(texts(again).contains("Westbrook Academy Trust"));
    }

    @Test
    public void devModeOffersTheEnvironmentsAndRestartsAgainstThePickedOne() {
        ActivityOrganisationSearch search = openSearch();
        // Typing this query brings up the developer entry that the next line taps.
        search(search, "devmode");
        tap(search, "Developer mode: choose an environment");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The environment list ends with a QR scan item. Clicking position 1 picks the environment
        // whose base URL the assertions below expect.
        assertEquals("Scan QR Code", dialog.getListView().getAdapter().getItem(dialog.getListView().getCount() - 1));
        shadowOf(dialog.getListView()).performItemClick(1);

        Intent restart = awaitStarted(ActivityAppStartingPoint.class);
        // The restart clears the task, so no screen built against the previous environment stays
        // on the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Reloading the configuration reads the stored choice back, showing that it was saved and
        // not only held in memory.
        ConfigurationSingleton.getInstance().reloadConfiguration();
        assertEquals("https://www.beta.example", ConfigurationSingleton.getInstance().getBaseSiteUrl());
        start(ActivityAppStartingPoint.class, restart);
        follow(ActivityOrganisationSearch.class);
        // After the restart the non-authenticated Retrofit client uses the new base URL. The
        // request-log check confirms that the search screen sent no organisation request to this
        // server.
        assertEquals("https://www.beta.example/",
            RetrofitSingleton.getNonAuth().baseUrl().toString());
        assertFalse(server.log.stream().anyMatch(request -> request.contains("organisations")));
    }
}
