/*
 * Single entry point for SignalR that delegates every interface call to a current handler. It
 * starts with the core handler and switches to the legacy one after a failed core connection. The
 * current handler also decides which version parameter the settings request sends, so settings
 * fetched after the switch follow the legacy path. Both handlers reach back into this instance
 * through getInstance().
 */
package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import io.reactivex.Observable;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class SignalRFallbackHandler implements ISignalRHandler {
    /**
     * Sent as the settings request parameter: v2 while the current handler is SignalRCoreHandler,
     * v1 otherwise.
     */
    private static final String SIGNAL_R_CORE_PARAMETER = "v2";
    private static final String SIGNAL_R_LEGACY_PARAMETER = "v1";
    private static SignalRFallbackHandler ourInstance = new SignalRFallbackHandler();
    /**
     * Replaced only by setSignalRLegacyHandler; nothing in this class switches back to a core
     * handler.
     */
    private ISignalRHandler currentHandler = new SignalRCoreHandler();

    public static synchronized SignalRFallbackHandler getInstance() {
        SignalRFallbackHandler signalRFallbackHandler;
        synchronized (SignalRFallbackHandler.class) {
            signalRFallbackHandler = ourInstance;
        }
        return signalRFallbackHandler;
    }

    private SignalRFallbackHandler() {
    }

    public static Void onConnectFailed(SignalRFallbackHandler handler, Activity activity, Throwable error) {
        return handler.onConnectFailedInternal(activity, error);
    }

    public static void onConnected(CompletableFuture completableFuture, Void voidR) {
        onConnectedInternal(completableFuture, voidR);
    }

    @Override
    public CompletableFuture<Void> connect(Activity activity) {
        CompletableFuture connected = new CompletableFuture<>();
        // exceptionally routes a failed connect to SignalRFailureFunction rather than straight
        // into connected.
        this.currentHandler.connect(activity).exceptionally(new SignalRFailureFunction(this, activity)).thenAccept(new SignalRCallbackConsumer(connected, 1));
        return connected;
    }

    // Falls back to the legacy handler when the current one fails to connect.
    private Void onConnectFailedInternal(Activity activity, Throwable error) {
        // When the core future fails, onCoreConnectErrorInternal has already switched to legacy;
        // this call replaces that handler with a new SignalRLegacyHandler instance.
        setSignalRLegacyHandler();
        // The future from the legacy connect is dropped. Returning null lets the chain in
        // connect() continue with a null result, whatever the legacy attempt does.
        this.currentHandler.connect(activity);
        return null;
    }

    private static void onConnectedInternal(CompletableFuture completableFuture, Void voidR) {
        completableFuture.complete(null);
    }

    @Override
    public void disconnect() {
        this.currentHandler.disconnect();
    }

    public void setSignalRLegacyHandler() {
        this.currentHandler = new SignalRLegacyHandler();
    }

    public Observable<InstantMessageSettings> getInstantMessageSettings() {
        return RetrofitSingleton.getAuth().create(InstantMessageService.class).getInstantMessageSettings(getInstantMessageSettingsParameter());
    }

    private String getInstantMessageSettingsParameter() {
        // Example: right after getInstance(), the current handler is SignalRCoreHandler, so this
        // returns v2. After setSignalRLegacyHandler, it returns v1.
        return this.currentHandler instanceof SignalRCoreHandler ? SIGNAL_R_CORE_PARAMETER : SIGNAL_R_LEGACY_PARAMETER;
    }

    @Override
    public boolean isSignalRDisconnected() {
        return this.currentHandler.isSignalRDisconnected();
    }

    @Override
    public void subscribeToSignalR(BaseActivity baseActivity, Consumer<InstantMessageThread> consumer, Action<InstantMessageThread> action) {
        this.currentHandler.subscribeToSignalR(baseActivity, consumer, action);
    }

    @Override
    public void unsubscribe(Activity activity) {
        this.currentHandler.unsubscribe(activity);
    }
}
