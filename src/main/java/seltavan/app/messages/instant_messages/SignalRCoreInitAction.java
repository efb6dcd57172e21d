package seltavan.app.messages.instant_messages;

import io.reactivex.rxjava3.functions.Action;

/**
 * Rx Action whose run only calls SignalRCoreSingleton.noOpInternal.
 */
public final class SignalRCoreInitAction implements Action {
    @Override
    public final void run() {
        SignalRCoreSingleton.noOpInternal();
    }
}
