/*
 * Connects to the SignalR Core service. connect() fetches instant message settings; only when they
 * report the core service as enabled does it store the hub endpoint, subscribe
 * SignalRCoreSingleton and complete the returned future. If the settings request fails or the
 * version does not match, it switches SignalRFallbackHandler to the legacy handler and completes
 * the future exceptionally. The public static wrappers carry these steps out of the Rx callbacks
 * and rethrow checked exceptions unchanged.
 */
package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import io.reactivex.schedulers.Schedulers;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.SignalRCoreSingleton;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;

import com.model.ConfigurationSingleton;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class SignalRCoreHandler implements ISignalRHandler {
    private final String TAG = SignalRCoreHandler.class.toString();

    /**
     * Ignores the thread and refreshes the whole message list through ActivityMainUI.
     */
    public static void refreshMessageList(Activity activity, InstantMessageThread instantMessageThread) {
        refreshMessageListFromSignalR(activity, instantMessageThread);
    }

    public static void connectAfterSettings(SignalRCoreHandler handler, Activity activity, CompletableFuture future, InstantMessageSettings instantMessageSettings) {
        try {
            handler.connectAfterSettingsInternal(activity, future, instantMessageSettings);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void onCoreConnectError(SignalRCoreHandler handler, CompletableFuture future, Throwable error) {
        try {
            handler.onCoreConnectErrorInternal(future, error);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CompletableFuture<Void> connect(Activity activity) {
        CompletableFuture connected = new CompletableFuture<>();
        // The settings request uses the parameter chosen by SignalRFallbackHandler's current
        // handler, and results are handled on the io scheduler. The future is returned before
        // either callback runs, so callers must chain on it rather than read it directly.
        SignalRFallbackHandler.getInstance().getInstantMessageSettings().observeOn(Schedulers.io()).subscribe(settings -> connectAfterSettings(this, activity, connected, settings), error -> onCoreConnectError(this, connected, error));
        return connected;
    }

    @Override
    public void disconnect() {
        SignalRCoreSingleton.getInstance().disconnect();
    }

    @Override
    public boolean isSignalRDisconnected() {
        // Reports disconnected only when the core singleton has neither a listener nor a live
        // connection; either one alone counts as connected.
        return (SignalRCoreSingleton.getInstance().hasListener() || SignalRCoreSingleton.getInstance().isConnected()) ? false : true;
    }

    @Override
    public void subscribeToSignalR(BaseActivity baseActivity, Consumer<InstantMessageThread> consumer, Action<InstantMessageThread> action) {
        // The action argument is ignored here; only the consumer reaches the core singleton.
        SignalRCoreSingleton.getInstance().subscribeToSignalR(baseActivity, consumer);
    }

    @Override
    public void unsubscribe(Activity activity) {
        SignalRCoreSingleton.getInstance().unsubscribe((BaseActivity) activity);
    }

    private void connectAfterSettingsInternal(Activity activity, CompletableFuture<Void> completableFuture, InstantMessageSettings instantMessageSettings) throws Exception {
        // Example: a settings version of 1 equals CoreServiceEnabled and connects. A version of 0
        // (CoreServiceDisabled) falls through to the exception.
        if (instantMessageSettings.getSignalRServiceVersion() == SignalRServiceVersion.CoreServiceEnabled.getIntValue()) {
            subscribeToSignalRCore(instantMessageSettings, activity);
            completableFuture.complete(null);
            return;
        }
        // Thrown inside the success callback. RxJava routes it to the error callback, which runs
        // onCoreConnectError, so a disabled core service also triggers the legacy switch.
        throw new Exception("Unable to connect to SignalR Core");
    }

    private void subscribeToSignalRCore(InstantMessageSettings instantMessageSettings, Activity activity) {
        ConfigurationSingleton instance = ConfigurationSingleton.getInstance();
        // The hub endpoint is kept both in ConfigurationSingleton for this run and in user preferences under
        // key_signal_r_server. apply() writes to disk asynchronously.
        instance.setSignalRUrl(instantMessageSettings.getSignalRHubEndpoint());
        PreferencesController.getInstance().getUserPrefs().edit().putString("key_signal_r_server", instance.getSignalRUrl()).apply();
        SignalRCoreSingleton.getInstance().subscribeToSignalR((BaseActivity) activity, new SignalRCallbackConsumer(activity, 0));
    }

    private void onCoreConnectErrorInternal(CompletableFuture<Void> completableFuture, Throwable error) throws Exception {
        error.getMessage();
        // Swaps the fallback handler's current handler before failing the future, so its next
        // settings request sends the legacy parameter.
        SignalRFallbackHandler.getInstance().setSignalRLegacyHandler();
        // The original error becomes the cause of a new Exception, not the failure itself.
        completableFuture.completeExceptionally(new Exception(error));
    }

    private static void refreshMessageListFromSignalR(Activity activity, InstantMessageThread instantMessageThread) {
        ActivityMainUI.refreshMessageList(activity);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
