/*
 * Routes a view click to one of three static handlers, chosen by the index given at construction,
 * and passes the stored target cast to the type that handler expects.
 */
package seltavan.app.messages.instant_messages;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    // Selects which handler onClick() forwards to.
    public final int index;
    public final Object target;

    public DialogClickListener(Object obj, int index) {
        this.index = index;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 and 1 go to the cancel and save handlers. Any other value treats the target as
        // a Dialog, so a target of the wrong type fails with ClassCastException only when the
        // click happens.
        switch (this.index) {
            case 0:
                SendInstantMessageInputView.onCancelClicked((SendInstantMessageInputView.SendInstantMessageInterface) this.target, view);
                return;
            case 1:
                ActivityCreateOrEditInstantMessageThread.onSaveClicked((ActivityCreateOrEditInstantMessageThread) this.target, view);
                return;
            default:
                ActivityInstantMessageThread.dismissDialog((Dialog) this.target, view);
                return;
        }
    }
}
