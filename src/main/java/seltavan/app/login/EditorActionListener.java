package seltavan.app.login;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Every kind needs a FragmentLoginNative. The handler's result is returned unchanged as the
 * editor-action result.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object that;

    public EditorActionListener(Object that, int kind) {
        this.kind = kind;
        this.that = that;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.kind) {
            default:
                return FragmentLoginNative.onPasswordEditorAction((FragmentLoginNative) this.that, textView, actionId, keyEvent);
        }
    }
}
