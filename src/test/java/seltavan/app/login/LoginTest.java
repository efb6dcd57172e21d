/*
 * Exercises the login screen against the harness's server: which sign-in forms appear for sites
 * set up in different ways, what happens when a site's login details cannot be fetched, validation
 * and server-reported failures on the username and password form, and the reset-password link in
 * the user's language. Each test opens the screen through harness helpers and polls the view tree
 * for expected texts. It then checks side effects through the server's request log, the access
 * token manager and the model cache.
 */
package seltavan.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.R;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.testing.AppHarness;

public class LoginTest extends AppHarness {

    /**
     * Returns the message of the most recent dialog, or null while none has been shown, so it can
     * be polled by waitUntil before the dialog appears.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theLoginPageShowsTheFormsThatTheSiteOffersAndNotFromThisSiteGoesBackToTheSearch() {
        // Site 1001 offers both the native form and federated buttons. The username field and a
        // federated button text are awaited separately, because the assertion after them needs
        // both on screen.
        ActivityLogin both = openLogin(1001);
        awaitView(both, R.id.username_edit);
        waitUntil(() -> texts(both).contains("Sign in with Campus Login"));
        assertTrue(texts(both).containsAll(Arrays.asList("North County", "Sign in with County ID", "Forgot your password?")));

        ActivityLogin federated = openLogin(1002);
        waitUntil(() -> texts(federated).contains("Harbour SSO"));
        // Site 1002 has only federated providers, so the native form is never put in the layout
        // and the lookup returns null rather than a hidden view.
        assertNull(federated.findViewById(R.id.username_edit));

        ActivityLogin nativeOnly = openLogin(1003);
        awaitView(nativeOnly, R.id.username_edit);
        // Site 1003 has the native form, but its reset link is present and hidden rather than
        // absent, and its external-provider container has no children.
        assertFalse(nativeOnly.findViewById(R.id.forgot_account).isShown());
        assertEquals(0, ((ViewGroup) nativeOnly.findViewById(R.id.login_external_container)).getChildCount());

        tap(nativeOnly, "Not from this organisation? Find yours");
        follow(ActivityOrganisationSearch.class);
        // Going back to the search also removes the site held under KEY_SITE_SELECTED in the model
        // cache.
        assertNull(ModelCache.getInstance().getModel(ActivityLogin.KEY_SITE_SELECTED, Site.class));
    }

    @Test
    public void aSiteWhoseLoginDetailsCannotBeLoadedShowsNoFormAndSaysSo() {
        // The Site is fetched while its record still exists and is then removed from the server.
        // The activity thus receives a valid Site in its intent, but its own lookup of the site
        // fails.
        Site site = await(RetrofitSingleton.getNonAuth().create(LoginService.class).getSite(1003));
        server.list("Sites").remove(server.find("Sites", "CustomerId", 1003));
        ActivityLogin login = start(ActivityLogin.class, new Intent().putExtra(ActivityLogin.KEY_SITE_SELECTED, site));
        // The failure shows only as the generic connection toast, and no form is inflated.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to connect. Check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(login.findViewById(R.id.username_edit));
    }

    @Test
    public void theNativeFormRefusesEmptyFieldsAndShowsTheServersReasonForAFailedSignIn() {
        ActivityLogin login = openLogin(1001);
        EditText username = awaitView(login, R.id.username_edit);
        EditText password = login.findViewById(R.id.password_edit);
        // Clicking with both fields empty marks each one "Required". The request-log check below
        // shows that no token request was sent, so validation runs before any network call.
        login.findViewById(R.id.button_sign_in).performClick();
        assertEquals("Required", username.getError().toString());
        assertEquals("Required", password.getError().toString());
        assertFalse(server.log.stream().anyMatch(request -> request.contains("token")));

        type(username, "anna");
        type(password, "wrong");
        login.findViewById(R.id.button_sign_in).performClick();
        // A wrong password produces a dialog carrying the server's reason, and no tokens are kept.
        waitUntil(() -> "Wrong username or password.".equals(dialogMessage()));
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());

        // The first dialog is closed so the second attempt starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss();
        type(username, "dina");
        // The credentials are accepted, but the account must change its password, so the app shows
        // that reason and the user still ends up signed out.
        type(password, "lakeside-7");
        login.findViewById(R.id.button_sign_in).performClick();
        waitUntil(() -> "You must change your password. Sign in on the website to change it.".equals(dialogMessage()));
        assertFalse(AccessTokensManager.getInstance().isUserLoggedIn());
    }

    /**
     * The "+sv" qualifier adds a Swedish locale to the test configuration, and the expected
     * LanguageId is the value the app sends for that locale.
     */
    @Test
    @Config(qualifiers = "+sv")
    public void forgotPasswordOpensTheSitesResetPageInTheUsersLanguage() {
        ActivityLogin login = openLogin(1001);
        awaitView(login, R.id.username_edit);
        tap(login, "Forgot your password?");
        ActivityResetPassword reset = follow(ActivityResetPassword.class);
        WebView page = reset.findViewById(R.id.mainWebView);
        // The reset page loads in the app's own web view, on the site's base URL.
        assertEquals(server.url() + "/administration/Support/ForgotPassword.aspx?LanguageId=3", shadowOf(page).getLastLoadedUrl());
    }
}
