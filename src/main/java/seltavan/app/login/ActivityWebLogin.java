package seltavan.app.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.AccessTokenRefresh;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.AuthService;
import seltavan.app.utility.Log;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityWebLogin extends BaseActivity
{
    public static final    String KEY_CURRENT_USER                  = "key_current_user_person_object";
    /**
     * Extra holding the provider id as an int; getInt reads 0 when it is absent.
     */
    public static final    String KEY_FEDERATED_PROVIDER_SELECTED   = "key_federated_provider_selected";
    /**
     * Boolean extra; when absent it reads false and the page loads in the web view.
     */
    public static final    String KEY_OPEN_IN_EXTERNAL_BROWSER      = "key_open_in_external_browser";

    /**
     * Sent as the OAuth state; a returned state must equal it exactly, so it must not change
     * during the life of this instance.
     */
    private String stateCode;
    /**
     * Set at the first non-redirect page start so the 250-pixel scroll happens once per activity.
     */
    private boolean scrolledOnce = false;

    @SuppressLint ("SetJavaScriptEnabled")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Math.abs makes the value non-negative for every long except Long.MIN_VALUE, which stays
        // negative; its leading minus sign still matches the state pattern in
        // handleLoginResultPage.
        stateCode = Long.toString(Math.abs(new SecureRandom().nextLong()));

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; FragmentLoginExternal puts both the provider id and the browser flag.
        int federatedLoginProviderId = getIntent().getExtras().getInt(KEY_FEDERATED_PROVIDER_SELECTED);

        setContentView(R.layout.viewholder_login_web);
        flagSystemBarTranslucent();

        WebView webView = getActivity().findViewById(R.id.loginWebView);
        WebSettings webSettings = webView.getSettings();

        // Clearing cookies and storage first means the provider's sign-in page remembers no
        // earlier session.
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);

        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon)
            {
                // While the external-browser flag is set, every page start in this web view also
                // sends the authorize URL to an outside browser.
                if (getIntent().getExtras().getBoolean(ActivityWebLogin.KEY_OPEN_IN_EXTERNAL_BROWSER, false))
                {
                    ConfigurationSingleton conf = ConfigurationSingleton.getInstance();

                    Uri usersite = Uri.parse(MessageFormat.format("{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}",
                                                                  conf.getBaseSiteUrl(),
                                                                  conf.getOauthApplicationKey(),
                                                                  stateCode,
                                                                  "itsl-seltavan://login",
                                                                  "SCOPE",
                                                                  Integer.toString(federatedLoginProviderId)));

                    Intent intent = new Intent(Intent.ACTION_VIEW, usersite);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Matches any URL that begins with the redirect, so the query holding state and
                // code reaches handleLoginResultPage unchanged.
                if (url.startsWith("itsl-seltavan://login"))
                {
                    // Redirected to the app's return URI: cancel the browser request and handle the result.
                    view.stopLoading();
                    handleLoginResultPage(url);
                }
                else if (!scrolledOnce)
                {
                    // Scroll the first loaded page down a bit, only once.
                    view.scrollBy(0, 250);
                    scrolledOnce = true;
                    super.onPageStarted(view, url, favicon);
                }
                else
                {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedClientCertRequest (WebView view, ClientCertRequest request)
            {
                sendActionEventAnalytics("External-Login-WebView-onReceivedClientCertRequest");
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm)
            {
                sendActionEventAnalytics("External-Login-WebView-onReceivedHttpAuthRequest");

                HttpAuthenticationDialog dialog = new HttpAuthenticationDialog(getActivity(), host, realm);
                // The request proceeds only from the dialog's OK listener, with the typed username
                // and password; the host and realm passed back are ignored.
                dialog.setOkListener((okHost, okRealm, username, password) -> handler.proceed(username, password));
                dialog.show();
            }

            @Override
            public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                int statusCode = errorResponse.getStatusCode();
                // Only a 403 on a URL containing orebro switches to the external browser, with the
                // same authorize URL and stateCode as the web view; every HTTP error, this one
                // included, still reaches the default handling below.
                if (statusCode == 403 && request.getUrl().toString().contains("orebro"))
                {
                    sendActionEventAnalytics("External-Login-WebView-onReceivedHttpError");

                    ConfigurationSingleton conf = ConfigurationSingleton.getInstance();
                    Uri usersite = Uri.parse(MessageFormat.format("{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}",
                                                                  conf.getBaseSiteUrl(),
                                                                  conf.getOauthApplicationKey(),
                                                                  stateCode,
                                                                  "itsl-seltavan://login",
                                                                  "SCOPE",
                                                                  Integer.toString(federatedLoginProviderId)));

                    Intent intent = new Intent(Intent.ACTION_VIEW, usersite);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
            {
                ActivityWebView.handleSslError(handler, getActivity());
            }
        });

        if (getIntent().getExtras().getBoolean(ActivityWebLogin.KEY_OPEN_IN_EXTERNAL_BROWSER, false) == true)
        {
            ConfigurationSingleton conf = ConfigurationSingleton.getInstance();

            Uri usersite = Uri.parse(MessageFormat.format("{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}",
                                                          conf.getBaseSiteUrl(),
                                                          conf.getOauthApplicationKey(),
                                                          stateCode,
                                                          "itsl-seltavan://login",
                                                          "SCOPE",
                                                          Integer.toString(federatedLoginProviderId)));

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, usersite);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            ConfigurationSingleton conf = ConfigurationSingleton.getInstance();

            webView.loadUrl(MessageFormat.format("{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}",
                                                 conf.getBaseSiteUrl(),
                                                 conf.getOauthApplicationKey(),
                                                 stateCode,
                                                 "itsl-seltavan://login",
                                                 "SCOPE",
                                                 Integer.toString(federatedLoginProviderId)));
        }
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        setAnalyticsScreenNameAndSend("Web-Login");

        // The intent from FragmentLoginExternal carries no data, so that start takes the else
        // branch and is logged; a redirect link brings data holding state and code.
        Uri data = getIntent().getData();
        if (data != null)
        {
            // External called back in the form of hyperlink.
            sendActionEventAnalytics("External-Login-WebView-To-Browser");
            handleLoginResultPage(data.toString());
        }
        else
        {
            Log.appError("ActivityWebLogin onResume error: Intent: " + getIntent().toString());
        }
    }

    /* Get's called when a site login is waiting for an authorization token. */
    private void handleLoginResultPage (final String intentData)
    {
        Log.appDev("handleLoginResultPage was called for url:" + intentData);

        // Show the loading indicator instead of the web view while the result is processed.
        getActivity().findViewById(R.id.loading_indicator_holder).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.loginWebView).setVisibility(View.GONE);

        // The state must come right before the code, joined by an ampersand, each made of word
        // characters, dots or hyphens. Example: login?state=42&code=a.b-c gives 42 and a.b-c; code
        // placed before state, or another parameter between them, fails to match and takes the
        // failure branch below.
        Pattern codePattern = Pattern.compile("state=([\\w.-]+)&code=([\\w.-]+)");
        final Matcher stateCodeMatcher = codePattern.matcher(intentData);
        if (stateCodeMatcher.find())
        {
            String receivedState = stateCodeMatcher.group(1);
            String receivedCode = stateCodeMatcher.group(2);
            // A state other than this instance's stateCode means the response was not for the
            // request sent from here, so the code is never exchanged.
            if (receivedState.equals(stateCode) == false)
            {
                sendErrorEvent("Failed_To_Login",
                               "Invalid state response, secure state code was different from what we sent. Aborting login process. Site url: " +
                               intentData);
                {
                    showSimpleDialog(getString(R.string.login_failed_try_again_msg));

                    Log.appError("Couldn't handle the login page. We got the wrong status code back.");
                    restartApp();
                }
            }
            else
            {
                // Dang, looks good, exchange the code for the real oAuth access_token!

                ConfigurationSingleton conf = ConfigurationSingleton.getInstance();
                Log.appDev("Exchanging tokens for access token: oAuthKey: " + conf.getOauthApplicationKey());

                // Exchanges the code on the non-authenticated client with the authorization_code
                // grant and the app key; a result goes to saveTokensAndLaunch and any error goes
                // to showTokenError.
                RetrofitSingleton
                        .getNonAuth()
                        .create(AuthService.class)
                        .getTokensWithExternalAuthCode(conf.getOauthApplicationKey(), "authorization_code", receivedCode)
                        .subscribe(accessTokenRefresh -> saveTokensAndLaunch(accessTokenRefresh),
                                   this::showTokenError);
            }
        }
        else
        {
            showSimpleDialog(getString(R.string.login_failed_try_again_msg));

            Log.appError("Couldn't handle the login page. Unable to extract the embedded data.");
            restartApp();
        }
    }

    private void saveTokensAndLaunch (AccessTokenRefresh accessTokenRefresh) throws Exception
    {
        sendActionEventAnalytics("user_logged_in_to_site", ConfigurationSingleton.getInstance().getBaseSiteUrl());

        // Both counters are set before the new tokens are stored, and setData is then passed
        // lastReceived, so its third argument is 1.
        AccessTokensManager.getInstance().lastCommitted = 0;
        AccessTokensManager.getInstance().lastReceived = 1;
        AccessTokensManager
                .getInstance(getApplication())
                .setData(accessTokenRefresh.getAccessToken(),
                         accessTokenRefresh.getRefreshToken(),
                         AccessTokensManager.getInstance().lastReceived);

        // Runs only after the tokens are stored, and the main activity is launched after it.
        RetrofitSingleton.getInstance().init(true);

        ActivityLogin.launchMainActivity(this);
    }

    private void showTokenError (Throwable throwable) throws Exception
    {
        Log.appError("Failed to exchange the code for tokens: " + throwable.getMessage());

        showSimpleDialog(getString(R.string.login_failed_try_again_msg));
        restartApp();
    }

    private void restartApp ()
    {
        // NEW_TASK with CLEAR_TASK clears the task the starting activity opens in, so it becomes
        // the only activity there.
        Intent restartApp = new Intent(getApplicationContext(), ActivityAppStartingPoint.class);
        restartApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(restartApp);
    }

    private void showSimpleDialog (String message)
    {
        // Showing a dialog on a finishing or destroyed activity fails for lack of a window, so the
        // message is dropped in that case.
        if (getActivity().isFinishing() == false && getActivity().isDestroyed() == false)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            // The button only closes the dialog.
            builder.setPositiveButton(getString(R.string.general_ok), (dialog, which) -> { });
            builder.show();
        }
    }

    public static void onWebLoginDialogClick (DialogInterface dialog, int which)
    {
        // The button only closes the dialog.
    }

    @Override
    public void onBackPressed ()
    {
        // After the default back handling, ActivityLogin is started so leaving the web login leads
        // back to the login screen.
        super.onBackPressed();
        startActivity(new Intent(this, ActivityLogin.class));
    }

}
