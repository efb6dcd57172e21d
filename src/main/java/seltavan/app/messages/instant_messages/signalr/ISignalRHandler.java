/*
 * Common contract for the SignalR connection strategies, so SignalRFallbackHandler can swap the
 * core and legacy implementations behind one interface.
 */
package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessageThread;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public interface ISignalRHandler {
    CompletableFuture<Void> connect(Activity activity);

    void disconnect();

    boolean isSignalRDisconnected();

    /**
     * Each implementation uses only one of consumer and action: the core handler takes the
     * consumer, and the legacy handler takes the action.
     */
    void subscribeToSignalR(BaseActivity baseActivity, Consumer<InstantMessageThread> consumer, Action<InstantMessageThread> action);

    void unsubscribe(Activity activity);
}
