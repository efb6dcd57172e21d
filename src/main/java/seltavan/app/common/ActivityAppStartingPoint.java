package seltavan.app.common;

import android.content.Intent;
import android.os.Bundle;

import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.app.utility.Log;

/**
 * The launcher, also started again after an environment change, a failed web login or an expired
 * login. A signed-in user goes to the main screen, a kept site to its login page, everyone else to
 * the organisation search.
 */
public class ActivityAppStartingPoint extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (AccessTokensManager.getInstance(getApplication()).isUserLoggedIn())
        {
            Intent intent = new Intent(this, ActivityMainUI.class);
            // A push for several message threads asks the main screen for its messages tab.
            if (getIntent().hasExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB))
            {
                intent.putExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB,
                    getIntent().getStringExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB));
            }
            startActivity(intent);
            finish();
            return;
        }

        final Site site = ModelCache.getInstance()
            .getModel(ActivityOrganisationSearch.KEY_SITE_SELECTED, Site.class);
        if (site == null)
        {
            startOrganisationSearch(this);
            return;
        }

        // The kept site is loaded again, so the login page gets its current base URL and title.
        RetrofitSingleton.getNonAuth().create(LoginService.class)
            .getSite(site.getCustomerId())
            .subscribe((Site loadedSite) -> startLoginPage(this, site, loadedSite),
                (Throwable error) -> onSiteLoadFailed(this, error));
    }

    /**
     * Opens the login page of the loaded site; the kept site is only the one that was asked for.
     */
    public static void startLoginPage(ActivityAppStartingPoint activity, Site savedSite, Site loadedSite)
    {
        Log.appDev("Kept site " + savedSite.getCustomerId() + " loaded again: " + loadedSite.getBaseUrl());

        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.putExtra(ActivityOrganisationSearch.KEY_SITE_SELECTED, loadedSite);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void onSiteLoadFailed(ActivityAppStartingPoint activity, Throwable error)
    {
        Log.appError("Could not load the kept site: " + error.getMessage());
        startOrganisationSearch(activity);
    }

    private static void startOrganisationSearch(ActivityAppStartingPoint activity)
    {
        activity.startActivity(new Intent(activity, ActivityOrganisationSearch.class));
        activity.finish();
    }
}
