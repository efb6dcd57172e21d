/*
 * Carries two strings into an async callback. Index 0 passes them, with the emitted string, to
 * storeConnectionId. Any other index passes them, with the error, to onStoreConnectionIdFailed.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

public final class SignalRStringConsumer implements Consumer {
    // Selects which callback accept() forwards to.
    public final int index;
    public final String first;
    public final String second;

    public SignalRStringConsumer(String str, String str2, int index) {
        this.index = index;
        this.first = str;
        this.second = str2;
    }

    @Override
    public void accept(Object obj) {
        switch (this.index) {
            case 0:
                SignalRCoreSingleton.storeConnectionId(this.first, this.second, (String) obj);
                return;
            default:
                SignalRCoreSingleton.onStoreConnectionIdFailed(this.first, this.second, (Throwable) obj);
                return;
        }
    }
}
