/*
 * Routes an RxJava value to ActivityLogin: kind 0 casts it to SiteLoginDetails for
 * handleSiteDetails, and every other kind casts it to Throwable for handleResumeError.
 */
package seltavan.app.login;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.SiteLoginDetails;

public final class LoginResultConsumer implements Consumer {
    public final int kind;
    public final ActivityLogin activity;

    public LoginResultConsumer(ActivityLogin activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        // A value of the wrong type for the kind fails in the cast with ClassCastException.
        switch (this.kind) {
            case 0:
                ActivityLogin.handleSiteDetails(this.activity, (SiteLoginDetails) value);
                return;
            default:
                ActivityLogin.handleResumeError(this.activity, (Throwable) value);
                return;
        }
    }
}
