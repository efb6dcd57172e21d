package seltavan.app.login;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Every kind needs a FragmentLoginNative. The handler's result is returned unchanged as the
 * editor-action result.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object fragment;

    public EditorActionListener(Object fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.kind) {
            default:
                return FragmentLoginNative.onPasswordEditorAction((FragmentLoginNative) this.fragment, textView, actionId, keyEvent);
        }
    }
}
