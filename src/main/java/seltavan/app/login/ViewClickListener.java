package seltavan.app.login;

import android.view.View;

/**
 * kinds 0 and 1 need a FragmentLoginNative as that. Any other kind needs an ActivityLogin.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object that;

    public ViewClickListener(Object that, int kind) {
        this.kind = kind;
        this.that = that;
    }

    public final int kind;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FragmentLoginNative.onSubmitClick((FragmentLoginNative) this.that, view);
                return;
            case 1:
                FragmentLoginNative.onForgotPasswordClick((FragmentLoginNative) this.that, view);
                return;
            default:
                ActivityLogin.handleNotFromThisSiteClick((ActivityLogin) this.that, view);
                return;
        }
    }
}
