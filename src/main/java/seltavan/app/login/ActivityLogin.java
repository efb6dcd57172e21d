package seltavan.app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.ModelCache;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.jsonclasses.SiteLoginDetails;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.utility.Log;

/**
 * Login page of one site. It shows the native form, the federated providers or both, as the site's
 * login details say. The site comes as an extra, or else from the model cache.
 */
public class ActivityLogin extends BaseActivity
    implements FragmentLoginNative.OnFragmentInteractionListener,
    FragmentLoginExternal.OnFragmentInteractionListener
{
    public static final String KEY_SITE_SELECTED = "key_site_selected";

    // The site being signed in to. PersonManager keeps it once the user's profile is loaded.
    public static Site site;

    private SiteLoginDetails siteLoginDetails;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Site selectedSite = (Site) getIntent().getSerializableExtra(KEY_SITE_SELECTED);
        if (selectedSite == null)
        {
            selectedSite = ModelCache.getInstance().getModel(KEY_SITE_SELECTED, Site.class);
        }
        if (selectedSite != null)
        {
            site = selectedSite;
        }
        if (site == null)
        {
            handleNotFromThisSiteClick(this, null);
            return;
        }

        // The login pages and the token requests go to the site's own server.
        if (site.getBaseUrl() != null
            && !site.getBaseUrl().equals(ConfigurationSingleton.getInstance().getBaseSiteUrl()))
        {
            ConfigurationSingleton.getInstance().setBaseSiteUrl(site.getBaseUrl());
        }
        // Kept for the next start; ConfigurationSingleton.getCustomerId reads it too.
        ModelCache.getInstance().saveSelectedSite(KEY_SITE_SELECTED, site, Site.class);

        ((TextView) findViewById(R.id.login_site_title)).setText(site.getTitle());
        findViewById(R.id.login_not_from_this_site).setOnClickListener(new ViewClickListener(this, 2));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setAnalyticsScreenNameAndSend("Login");

        // The details are loaded once; coming back from the reset page keeps what was typed.
        if (site != null && siteLoginDetails == null)
        {
            findViewById(R.id.login_loading_spinner).setVisibility(View.VISIBLE);
            RetrofitSingleton.getNonAuth().create(LoginService.class)
                .getSiteLoginDetails(site.getCustomerId())
                .subscribe(new LoginResultConsumer(this, 0), new LoginResultConsumer(this, 1));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
        // Neither login fragment hands anything to this page.
    }

    public static void handleSiteDetails(ActivityLogin activity, SiteLoginDetails details)
    {
        if (activity.isDestroyed())
        {
            return;
        }
        activity.siteLoginDetails = details;
        activity.findViewById(R.id.login_loading_spinner).setVisibility(View.GONE);

        boolean hasProviders = details.getFederatedLoginProviders() != null
            && !details.getFederatedLoginProviders().isEmpty();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The native form shows when the site defaults to it or offers no federated provider.
        if (details.isNativeLoginDefault() || !hasProviders)
        {
            transaction.replace(R.id.login_native_container, FragmentLoginNative.newInstance(details));
        }
        if (hasProviders)
        {
            transaction.replace(R.id.login_external_container, FragmentLoginExternal.newInstance(details));
        }
        transaction.commitAllowingStateLoss();
    }

    public static void handleResumeError(ActivityLogin activity, Throwable error)
    {
        Log.appError("Could not load the site's login details: " + error.getMessage());
        if (activity.isDestroyed())
        {
            return;
        }
        activity.findViewById(R.id.login_loading_spinner).setVisibility(View.GONE);
        Toast.makeText(activity, R.string.unable_to_connect, Toast.LENGTH_LONG).show();
    }

    /**
     * Forgets the site and goes back to the organisation search.
     */
    public static void handleNotFromThisSiteClick(ActivityLogin activity, View view)
    {
        site = null;
        ModelCache.getInstance().removeCache(KEY_SITE_SELECTED);
        activity.startActivity(new Intent(activity, ActivityOrganisationSearch.class));
        activity.finish();
    }

    /**
     * Called once the tokens are stored. The user counts as logged in when the profile is loaded,
     * so the main screen opens after that.
     */
    public static void launchMainActivity(final BaseActivity activity)
    {
        PersonManager.getInstance().getNewPerson(new PersonManager.GetNewPersonInterface()
        {
            @Override
            public void GotNewPerson(PersonProfile personProfile)
            {
                Intent intent = new Intent(activity, ActivityMainUI.class);
                intent.putExtra("key_user_log_in", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void FailedToGetNewPerson(Throwable ex)
            {
                Log.appError("Could not load the profile after login: " + ex.getMessage());
                Toast.makeText(activity, R.string.login_failed_try_again_msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
