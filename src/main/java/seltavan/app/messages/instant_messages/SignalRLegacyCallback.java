/*
 * Routes one Consumer to two logging calls on SignalRLegacySingleton, chosen by kind. With kind 0
 * the value is a state String and is logged as a change under key; with any other kind it is a
 * Throwable and is logged as a failure.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

public final class SignalRLegacyCallback implements Consumer {
    public final SignalRLegacySingleton singleton;
    public final String key;
    public final int kind;

    public SignalRLegacyCallback(SignalRLegacySingleton singleton, String key, int kind) {
        this.singleton = singleton;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0: {
                // The cast throws ClassCastException if the delivered value's type does not match
                // kind.
                String state = (String)t;
                this.singleton.logStateChange(this.key, state);
                return;
            }
            default: {
                Throwable throwable = (Throwable)t;
                this.singleton.logStateChangeFailure(this.key, throwable);
                return;
            }
        }

    }
}
