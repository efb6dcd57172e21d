/*
 * RxJava 3 Consumer that forwards a Throwable to one of SignalRCoreSingleton's start, send or stop
 * failure handlers, passing the stored singleton first.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.rxjava3.functions.Consumer;

public final class SignalRErrorConsumer implements Consumer {
    // Selects which error handler accept() forwards to.
    public final int index;
    public final SignalRCoreSingleton singleton;

    public SignalRErrorConsumer(SignalRCoreSingleton signalRCoreSingleton, int index) {
        this.index = index;
        this.singleton = signalRCoreSingleton;
    }

    @Override
    public void accept(Object obj) {
        // Index 0 is start and 1 is send; any other index is treated as stop.
        switch (this.index) {
            case 0:
                SignalRCoreSingleton.onStartFailure(this.singleton, (Throwable) obj);
                return;
            case 1:
                SignalRCoreSingleton.onSendFailure(this.singleton, (Throwable) obj);
                return;
            default:
                SignalRCoreSingleton.onStopFailure(this.singleton, (Throwable) obj);
                return;
        }
    }
}
