/*
 * Checks what the app does once the server's clock moves past a token's lifetime. After two hours,
 * the first request goes out with the expired access token; the tokens are refreshed once and the
 * request is sent again with the new token, so the log holds two token requests: the sign-in and
 * the refresh. After 31 days the refresh itself is refused, so the user is signed out and sent to
 * the login screen with the selected site and a session-expired toast.
 */
package seltavan.app.model.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.login.ActivityLogin;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.testing.AppHarness;

public class TokenRefreshTest extends AppHarness {

    @Test
    public void aRequestAnsweredUnauthorisedRefreshesTheTokensOnceAndIsSentAgain() {
        signIn("anna", "north-2024");
        String expired = AccessTokensManager.getInstance().getAccessToken();
        server.advanceClock(Duration.ofHours(2));

        launch();
        follow(ActivityMainUI.class);
        // The server log records each request with its access token in the query string, so this
        // waits for the person request sent with the refreshed token.
        waitUntil(() -> server.log.contains("GET /restapi/personal/person/v1?access_token="
            + AccessTokensManager.getInstance().getAccessToken()));
        assertNotEquals(expired, AccessTokensManager.getInstance().getAccessToken());
        assertTrue(server.log.contains("GET /restapi/personal/person/v1?access_token=" + expired));
        // the sign-in and one refresh
        assertEquals(2, server.log.stream().filter(request -> request.equals("POST /restapi/oauth2/token/v1")).count());
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void aRefusedRefreshTokenSignsTheUserOutToTheLoginPage() {
        signIn("anna", "north-2024");
        server.advanceClock(Duration.ofDays(31));

        launch();
        // the first request that meets the refused token may come from the launcher or the main screen
        Intent login = awaitStarted(intent -> {
            if (intent.getComponent().getClassName().equals(ActivityMainUI.class.getName())) {
                start(ActivityMainUI.class, intent);
            }
            return intent.getComponent().getClassName().equals(ActivityLogin.class.getName());
        });
        // The login intent carries the selected site, here customer 1001.
        assertEquals(1001, ((Site) login.getSerializableExtra(ActivityLogin.KEY_SITE_SELECTED)).getCustomerId());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
    }
}
