/*
 * An RxJava Consumer that delivers the results and errors of two loads, a Feature and a list of
 * site links, to static handlers of ActivityMainUI chosen by an integer code.
 */
package seltavan.app.mainui;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfSiteLink;
import seltavan.app.model.jsonclasses.Feature;

public final class MainUiConsumer implements Consumer {
    public final int type;
    public final ActivityMainUI activity;

    public MainUiConsumer(ActivityMainUI activityMainUI, int type) {
        this.type = type;
        this.activity = activityMainUI;
    }

    @Override
    public final void accept(Object obj) {
        // Codes 0 and 1 are the Feature success and failure paths, and 2 is the site-link success
        // path. Any other value is treated as the site-link failure.
        switch (this.type) {
            case 0:
                ActivityMainUI.onFeatureLoaded(this.activity, (Feature) obj);
                return;
            case 1:
                ActivityMainUI.onFeatureFailed(this.activity, (Throwable) obj);
                return;
            case 2:
                ActivityMainUI.onSiteLinksLoaded(this.activity, (EntityListOfSiteLink) obj);
                return;
            default:
                ActivityMainUI.onSiteLinksFailed(this.activity, (Throwable) obj);
                return;
        }
    }
}
