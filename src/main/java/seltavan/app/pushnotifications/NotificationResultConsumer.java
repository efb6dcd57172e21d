/*
 * Adapts NotificationController's result and error handlers to the RxJava Consumer type, so this
 * one class serves as both callbacks of the register or unregister request.
 */
package seltavan.app.pushnotifications;

import io.reactivex.functions.Consumer;

public final class NotificationResultConsumer implements Consumer {

    // 0 handles a request result, any other value a request error
    public final int kind;
    public final String enableOrDisabled;

    public NotificationResultConsumer(String enableOrDisabled, int kind) {

        this.kind = kind;
        this.enableOrDisabled = enableOrDisabled;
    }

    @Override
    public final void accept(Object it) {
        // Kind 0 casts the item to String and any other kind casts it to Throwable, so each
        // instance must be subscribed in the matching slot.
        switch (kind) {
            case 0:
                NotificationController.handleRegisterResult(enableOrDisabled, (String) it);
                return;
            default:
                NotificationController.handleRegisterError(enableOrDisabled, (Throwable) it);
                return;
        }
    }
}
