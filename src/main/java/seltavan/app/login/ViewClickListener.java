/*
 * Forwards view clicks to a static handler picked by kind: 0 to the login fragment's submit, 1 to
 * its forgot-password link, and any other to ActivityLogin.handleNotFromThisSiteClick, passing the
 * clicked view along.
 */
package seltavan.app.login;

import android.view.View;

/**
 * kinds 0 and 1 need a FragmentLoginNative as host. Any other kind needs an ActivityLogin.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object host;

    public ViewClickListener(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public final int kind;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FragmentLoginNative.onSubmitClick((FragmentLoginNative) this.host, view);
                return;
            case 1:
                FragmentLoginNative.onForgotPasswordClick((FragmentLoginNative) this.host, view);
                return;
            default:
                ActivityLogin.handleNotFromThisSiteClick((ActivityLogin) this.host, view);
                return;
        }
    }
}
