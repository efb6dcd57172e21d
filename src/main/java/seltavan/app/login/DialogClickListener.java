/*
 * Turns a dialog button click into a call to FragmentLoginNative.openPasswordResetPage, passing
 * the stored fragment, args cast to String as the URL, and the dialog and clicked button.
 */
package seltavan.app.login;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * kind selects the handler, and args must match it. Every kind takes String on
 * FragmentLoginNative.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Serializable args;
    public final int kind;
    public final Object fragment;

    public DialogClickListener(Object fragment, Serializable args, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the default branch exists, so every kind value takes this same path.
        switch (this.kind) {
            default:
                FragmentLoginNative.openPasswordResetPage((FragmentLoginNative) this.fragment, (String) this.args, dialog, which);
                return;
        }
    }
}
