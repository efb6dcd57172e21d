/*
 * Tests federated sign-in through OAuth along two paths, the in-app web view and the external
 * browser, and also the refusal of a redirect whose state does not match. signInAtProvider plays
 * the user's part: it posts credentials to the authorize URL the app built and returns the
 * redirect's Location. The test hands that redirect back to the app, either as a page start in the
 * web view client or as a new VIEW intent. It then checks that the user is signed in and the main
 * screen opens.
 */
package seltavan.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.testing.AppHarness;

public class WebLoginTest extends AppHarness {

    /** What the user does in the browser: signs in at the provider's page, which redirects to the app. */
    private static String signInAtProvider(String authorizeUrl, String username, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is joined without URL encoding, so usernames and passwords passed here must
            // not contain reserved characters such as & or =.
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than a redirect, such as a login page returned after bad credentials,
        // fails the test here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private WebView openProvider(String button) {
        // Uses site 1001, waits for the named provider button, taps it, and returns the web view
        // of the web-login screen that opens.
        ActivityLogin login = openLogin(1001);
        waitUntil(() -> texts(login).contains(button));
        tap(login, button);
        return follow(ActivityWebLogin.class).findViewById(R.id.loginWebView);
    }

    @Test
    public void signingInAtAFederatedProviderInTheWebViewOpensTheMainScreen() throws IOException {
        WebView webView = openProvider("Sign in with County ID");
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        // The authorize URL must target the site's oauth2 endpoint and end with the provider id of
        // the tapped button.
        assertTrue(authorizeUrl, authorizeUrl.startsWith(server.url() + "/oauth2/authorize.aspx?")
            && authorizeUrl.endsWith("&federated_login_provider_id=11"));

        String redirect = signInAtProvider(authorizeUrl, "anna", "north-2024");
        // Calling onPageStarted with the callback URL acts as if the web view had begun loading
        // it. The client must catch it, exchange the code and open the main screen.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
        ActivityMainUI main = follow(ActivityMainUI.class);
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());
        // The main screen then shows the signed-in user's name taken from the profile.
        waitUntil(() -> texts(main).contains("Anna Berg"));
    }

    @Test
    public void theExternalBrowsersRedirectReachesTheWaitingWebLogin() throws IOException {
        // This provider uses an external browser. The web-login activity is built from the intent
        // the app started, and a separate ACTION_VIEW intent carries the authorize URL.
        ActivityLogin login = openLogin(1001);
        waitUntil(() -> texts(login).contains("Sign in with Campus Login"));
        tap(login, "Sign in with Campus Login");
        ActivityController<ActivityWebLogin> webLogin =
            Robolectric.buildActivity(ActivityWebLogin.class, awaitStarted(ActivityWebLogin.class)).setup();
        Intent browser = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(browser.getDataString().endsWith("&federated_login_provider_id=12"));

        // The redirect is wrapped as a browsable VIEW intent, just as a browser would send it.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(signInAtProvider(browser.getDataString(), "anna", "north-2024")))
            .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        assertEquals(ActivityWebLogin.class.getName(), target.activityInfo.name);
        // It must resolve to the web-login activity in singleTask mode, so the waiting instance
        // receives it as a new intent instead of a fresh instance being created.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
        // Pause, new intent, resume reproduces a singleTask activity being brought back to the
        // front by the browser.
        webLogin.pause().newIntent(redirect).resume();

        follow(ActivityMainUI.class);
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void aRedirectWithAnotherStateIsRefusedAndTheAppStartsAgain() {
        WebView webView = openProvider("Sign in with County ID");
        // The state in this callback does not match the one the app sent, so the app must restart
        // from its starting activity, keep no tokens and never request a token.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "itsl-seltavan://login?state=123&code=abc", null);
        assertTrue(awaitStarted(ActivityAppStartingPoint.class) != null);
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
        assertFalse(server.log.stream().anyMatch(request -> request.contains("token")));
    }
}
