/*
 * Carries the outcome of the token request made in FragmentLoginNative.login back into that
 * fragment, which creates one instance with kind 0 for the success callback and one with kind 1
 * for the error callback.
 */
package seltavan.app.login;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.AccessTokenRefresh;

/**
 * kind 0 expects AccessTokenRefresh and kind 1 expects a Throwable, both for FragmentLoginNative.
 * loginMethod is passed through unchanged.
 */
public final class LoginSubscriber implements Consumer {
    public final int kind;
    public final Object fragment;
    public final String loginMethod;

    public LoginSubscriber(String loginMethod, int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
        this.loginMethod = loginMethod;
    }

    @Override
    public final void accept(Object value) {
        // Any kind other than 0 or 1 drops the value without calling anything.
        switch (this.kind) {
            case 0:
                FragmentLoginNative.handleLoginSuccess((FragmentLoginNative) this.fragment, this.loginMethod, (AccessTokenRefresh) value);
                return;
            case 1:
                FragmentLoginNative.handleLoginError((FragmentLoginNative) this.fragment, this.loginMethod, (Throwable) value);
                return;
        }
    }
}
