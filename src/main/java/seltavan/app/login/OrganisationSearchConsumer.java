/*
 * Routes RxJava results to ActivityOrganisationSearch by kind: 0 passes a Throwable to
 * onOrganisationsSearchFailed, 1 passes a Site to startLogin, and any other kind passes a
 * Throwable to onSiteLookupFailed.
 */
package seltavan.app.login;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.Site;

public final class OrganisationSearchConsumer implements Consumer {
    public final int kind;
    public final ActivityOrganisationSearch activity;

    public OrganisationSearchConsumer(ActivityOrganisationSearch activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        // The kind decides how value is cast, so it must match the stream this consumer is
        // subscribed to.
        switch (this.kind) {
            case 0:
                ActivityOrganisationSearch.onOrganisationsSearchFailed(this.activity, (Throwable) value);
                return;
            case 1:
                ActivityOrganisationSearch.startLogin(this.activity, (Site) value);
                return;
            default:
                ActivityOrganisationSearch.onSiteLookupFailed(this.activity, (Throwable) value);
                return;
        }
    }
}
