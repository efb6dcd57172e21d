/*
 * Connects through the legacy SignalR service. connect() fetches instant message settings and,
 * with no version check, stores the hub endpoint. It then subscribes SignalRLegacySingleton with
 * an action that refreshes the main message list for each received thread. A failed settings
 * request completes the returned future exceptionally, and this class attempts no further
 * fallback. Static wrappers let the Rx callbacks call the private steps and rethrow checked
 * exceptions unchanged.
 */
package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import io.reactivex.schedulers.Schedulers;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.SignalRLegacySingleton;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;

import com.model.ConfigurationSingleton;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class SignalRLegacyHandler implements ISignalRHandler {
    public static void logConnectError(Throwable error) {
        try {
            logConnectErrorInternal(error);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void connectLegacyAfterSettings(SignalRLegacyHandler handler, Activity activity, CompletableFuture future, InstantMessageSettings instantMessageSettings) {
        try {
            handler.connectLegacyAfterSettingsInternal(activity, future, instantMessageSettings);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CompletableFuture<Void> connect(Activity activity) {
        CompletableFuture connected = new CompletableFuture<>();
        // The request reads its parameter from SignalRFallbackHandler, which sends v1 once the
        // legacy handler is current.
        SignalRFallbackHandler.getInstance().getInstantMessageSettings().observeOn(Schedulers.io()).subscribe(settings -> connectLegacyAfterSettings(this, activity, connected, settings), error -> {
            connected.completeExceptionally(error);
            logConnectError(error);
        });
        return connected;
    }

    @Override
    public void disconnect() {
        SignalRLegacySingleton.getInstance().disconnect();
    }

    @Override
    public boolean isSignalRDisconnected() {
        // Same rule as the core handler: disconnected only when the legacy singleton has no
        // listener and no connection.
        return (SignalRLegacySingleton.getInstance().hasListener() || SignalRLegacySingleton.getInstance().isConnected()) ? false : true;
    }

    @Override
    public void subscribeToSignalR(BaseActivity baseActivity, Consumer<InstantMessageThread> consumer, Action<InstantMessageThread> action) {
        // Only the action is used; the consumer argument is ignored.
        SignalRLegacySingleton.getInstance().subscribeToSignalR(baseActivity, action);
    }

    @Override
    public void unsubscribe(Activity activity) {
        SignalRLegacySingleton.getInstance().unsubscribe((BaseActivity) activity);
    }

    private void connectLegacyAfterSettingsInternal(Activity activity, CompletableFuture<Void> completableFuture, InstantMessageSettings instantMessageSettings) throws Exception {
        // Unlike the core handler, this accepts any settings value, including one reporting the
        // core service as enabled.
        subscribeToSignalROld(instantMessageSettings, activity);
        completableFuture.complete(null);
    }

    private static void logConnectErrorInternal(Throwable error) throws Exception {
        error.getMessage();
    }

    private void subscribeToSignalROld(InstantMessageSettings instantMessageSettings, Activity activity) {
        ConfigurationSingleton instance = ConfigurationSingleton.getInstance();
        instance.setSignalRUrl(instantMessageSettings.getSignalRHubEndpoint());
        // Overwrites any key_signal_r_server value written by the core path with this endpoint.
        PreferencesController.getInstance().getUserPrefs().edit().putString("key_signal_r_server", instance.getSignalRUrl()).apply();
        SignalRLegacySingleton.getInstance().subscribeToSignalR((BaseActivity) activity, new Action<InstantMessageThread>() {
            @Override
            public void invoke(InstantMessageThread instantMessageThread) {
                super.invoke(instantMessageThread);
                // The activity is captured, so every received thread refreshes that same
                // activity's message list for as long as the subscription lasts.
                ActivityMainUI.refreshMessageList(activity);
            }
        });
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
