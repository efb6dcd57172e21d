/*
 * Routes RxJava results to ActivityWebLogin: kind 0 casts the value to AccessTokenRefresh for
 * handleWebLoginSuccess, and every other kind casts it to Throwable for handleWebLoginError.
 */
package seltavan.app.login;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.AccessTokenRefresh;

public final class WebLoginConsumer implements Consumer {
    public final int kind;
    public final ActivityWebLogin activity;

    public WebLoginConsumer(ActivityWebLogin activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                ActivityWebLogin.handleWebLoginSuccess(this.activity, (AccessTokenRefresh) value);
                return;
            default:
                ActivityWebLogin.handleWebLoginError(this.activity, (Throwable) value);
                return;
        }
    }
}
