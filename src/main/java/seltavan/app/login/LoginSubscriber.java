package seltavan.app.login;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.AccessTokenRefresh;

/**
 * kind 0 expects AccessTokenRefresh and kind 1 expects a Throwable, both for FragmentLoginNative.
 * withWhat is passed through unchanged.
 */
public final class LoginSubscriber implements Consumer {
    public final int kind;
    public final Object that;
    public final String withWhat;

    public LoginSubscriber(String withWhat, int kind, Object that) {
        this.kind = kind;
        this.that = that;
        this.withWhat = withWhat;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                FragmentLoginNative.handleLoginSuccess((FragmentLoginNative) this.that, this.withWhat, (AccessTokenRefresh) value);
                return;
            case 1:
                FragmentLoginNative.handleLoginError((FragmentLoginNative) this.that, this.withWhat, (Throwable) value);
                return;
        }
    }
}
