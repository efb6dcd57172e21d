/*
 * Opens the site's forgot-password page in a web view, starting with no cookies, web storage,
 * cache, form data or history left from earlier pages. onCreate builds the page address from the
 * configured base site URL and a numeric language id that ResetPasswordLanguageCodes picks from
 * the device locale. The toolbar menu's first item gets a resized back-arrow icon, and choosing
 * menu_back runs the inherited back handling.
 */
package seltavan.app.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.utility.Utility;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

public class ActivityResetPassword extends BaseActivity
{
    @SuppressLint ("SetJavaScriptEnabled")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        WebView webView = getActivity().findViewById(R.id.mainWebView);
        WebSettings webSettings = webView.getSettings();

        // Cookies and web storage are process-wide, so this wipes them for every web view in the
        // app, not only this one; with the cache, form data and history cleared below, the page
        // opens with no earlier session.
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);

        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
            {
                // Whether to go on past a certificate error is left to the shared handler in
                // ActivityWebView, which gets this activity as its context.
                ActivityWebView.handleSslError(handler, getActivity());
            }
        });

        ConfigurationSingleton conf = ConfigurationSingleton.getInstance();
        Integer languageCode = ResetPasswordLanguageCodes.getLanguageCode();

        // Example: base URL S and a German locale give
        // S/administration/Support/ForgotPassword.aspx?LanguageId=6. MessageFormat formats the
        // Integer as a number, but every id is below 1000, so no digit grouping appears.
        webView.loadUrl(MessageFormat.format("{0}/administration/Support/ForgotPassword.aspx?LanguageId={1}", conf.getBaseSiteUrl(),
                                             languageCode));
    }

    /**
     * Create the home button options_menu
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_login_help, menu);

        // The arrow is decoded, then resized through Utility before it is wrapped; menu.getItem(0)
        // assumes the inflated menu holds at least one item.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
        bitmap = Utility.resizeBitmapImage(getActivity(), bitmap, 15);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        MenuItem menuItem = menu.getItem(0);
        menuItem.setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_back:

                // Goes straight to the base class back handling; this class does not override
                // onBackPressed, so it acts like the system back key.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps device locale tags to the site's numeric language ids, trying a full tag such as en-US
     * before the bare language code.
     */
    public static class ResetPasswordLanguageCodes
    {
        private static final HashMap<String, Integer> LanguageCodes;

        static
        {
            LanguageCodes = new HashMap<>();
            LanguageCodes.put("nb-NO", 0);
            LanguageCodes.put("no", 0);
            LanguageCodes.put("en-GB", 1);
            LanguageCodes.put("en", 1);
            LanguageCodes.put("nn-NO", 2);
            LanguageCodes.put("sv", 3);
            LanguageCodes.put("nl", 4);
            LanguageCodes.put("de", 6);
            LanguageCodes.put("da", 9);
            LanguageCodes.put("es", 10);
            LanguageCodes.put("fr", 11);
            LanguageCodes.put("it", 12);
            LanguageCodes.put("en-US", 13);
            LanguageCodes.put("pt-BR", 14);
            LanguageCodes.put("pt", 14);
            LanguageCodes.put("co", 15);
            LanguageCodes.put("tr", 16);
            LanguageCodes.put("fi", 17);
            LanguageCodes.put("pl", 18);
            LanguageCodes.put("lt", 19);
            LanguageCodes.put("uk-UA", 21);
            LanguageCodes.put("ru-RU", 22);
            LanguageCodes.put("ca-ES", 23);
        }

        /**
         * Private so the holder is used only through its static method.
         */
        private ResetPasswordLanguageCodes ()
        {
        }

        /**
         * Example: de-AT misses as a full tag, then de gives 6. Some entries exist only with a
         * region, such as ru-RU and ca-ES, so ru-BY finds neither ru-BY nor ru.
         */
        public static int getLanguageCode ()
        {
            try
            {
                String languageTag = Locale.getDefault().toLanguageTag(); // we look for specific language tag, if failed then
                // language general.

                if (LanguageCodes.containsKey(languageTag))
                {
                    return LanguageCodes.get(languageTag);
                }
                else
                {
                    // When the bare language is missing too, get returns null and unboxing it to
                    // int throws a NullPointerException, which the catch below turns into 1, the
                    // en entry; ru-BY and a Japanese locale both end there.
                    return LanguageCodes.get(Locale.getDefault().getLanguage());
                }
            }
            catch (Exception e)
            {
                return LanguageCodes.get("en"); // british english is default language
            }
        }
    }

}
