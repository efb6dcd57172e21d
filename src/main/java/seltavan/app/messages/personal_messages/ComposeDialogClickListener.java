/*
 * Turns a dialog button press into a call on ActivityPersonalMessageCompose. The kind value fixed
 * at construction picks the handler: 0 runs the save-draft handler, and any other value runs the
 * discard-draft handler, with the dialog and button index passed along.
 */
package seltavan.app.messages.personal_messages;

import android.content.DialogInterface;

public final class ComposeDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityPersonalMessageCompose compose;

    public ComposeDialogClickListener(ActivityPersonalMessageCompose compose, int kind) {
        this.kind = kind;
        this.compose = compose;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ActivityPersonalMessageCompose.onLeaveSaveDraft(this.compose, dialog, which);
                return;
            // Every kind other than 0 lands here, not just 1.
            default:
                ActivityPersonalMessageCompose.onLeaveDiscardDraft(this.compose, dialog, which);
                return;
        }
    }
}
