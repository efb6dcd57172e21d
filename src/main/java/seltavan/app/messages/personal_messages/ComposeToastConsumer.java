/*
 * Passes the outcome of sending a message to ActivityPersonalMessageCompose, together with the
 * Toast given at construction. Kind 0 treats the value as the String response for the sent
 * handler, and any other kind treats it as the Throwable for the failure handler.
 */
package seltavan.app.messages.personal_messages;

import android.widget.Toast;

import io.reactivex.functions.Consumer;

public final class ComposeToastConsumer implements Consumer {
    public final int kind;
    public final ActivityPersonalMessageCompose compose;
    /**
     * Only passed on to the handlers; this class never shows or changes the Toast itself.
     */
    public final Toast toast;

    public ComposeToastConsumer(ActivityPersonalMessageCompose compose, Toast toast, int kind) {
        this.kind = kind;
        this.compose = compose;
        this.toast = toast;
    }

    public final void accept(Object value) {
        switch (this.kind) {
            case 0: {
                Toast toast = this.toast;
                String response = (String) value;
                ActivityPersonalMessageCompose.onMessageSent(this.compose, toast, response);
                return;
            }
            default: {
                Toast toast = this.toast;
                ActivityPersonalMessageCompose.onMessageSendFailed(this.compose, toast, (java.lang.Throwable) value);
                return;
            }
        }
    }
}
