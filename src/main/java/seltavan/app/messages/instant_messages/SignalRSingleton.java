/*
 * Keeps one shared real-time connection to an instant-message hub and hands incoming thread
 * updates to whichever activity subscribed last. subscribeToSignalR stores the activity and
 * callback, then createConnection builds the connection, starts it and waits on the start task.
 * Every state change is reported to a backend channel-registration call. Each incoming message is
 * parsed into an InstantMessageThread, other people's messages in it are made read-only, and the
 * thread is passed to the callback on the UI thread. unsubscribe clears the activity and callback
 * together, and disconnect stops the connection.
 */
package seltavan.app.messages.instant_messages;

import android.os.StrictMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.config.ServerConfig;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;
import seltavan.library.GsonService;

import j.a.a.a.n;
import j.a.a.a.p;
import j.a.a.a.q;
import j.a.a.a.t.a;
import j.a.a.a.t.c_2;
import j.a.a.a.u.d_2;
import j.a.a.a.u.e_2;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;

public class SignalRSingleton {

    private static final String HUB_NAME = "instantmessagehub";
    public static final int DEFAULT_CODE = 0;

    /**
     * Set and cleared together with currentActivityListening; it is read again on the UI thread
     * just before delivery.
     */
    Action<InstantMessageThread> currentListener;
    /**
     * Supplies runOnUiThread for delivery; messages are dropped while this is null or reports not
     * running.
     */
    private BaseActivity currentActivityListening;
    /**
     * Stays null until the first createConnection, which replaces it whenever the current
     * connection is not Connected.
     */
    private a hubConnection = null;
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static SignalRSingleton ourInstance = new SignalRSingleton();

    private SignalRSingleton() {
    }

    public static synchronized SignalRSingleton getInstance() {
        return ourInstance;
    }

    /**
     * Only Critical goes to the error log; every other level goes to the dev log.
     */
    private void logSignalR(String message, LogLevel logLevel) {
        if (logLevel == LogLevel.Critical) {
            Log.appError(message);
        } else {
            Log.appDev(message);
        }
    }


    public boolean hasListener() {
        return currentActivityListening != null && currentListener != null;
    }

    /**
     * Only the Connected state returns early; a connection in any other state is replaced by a new
     * one below.
     */
    private void createConnection() {
        if (isConnected()) return;

        // Permitting everything on the calling thread keeps the thread policy from rejecting the
        // network work and the wait below when this runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        n.a = new j.a.a.a.s.e.a();
        // A configured server wins over the one stored in the user preferences
        ServerConfig serverConfig = ServerConfig.getInstance();
        String host;
        // When the configured URL is empty, the stored preference is used, and the configured
        // value is also its default when the key is missing.
        if (!serverConfig.signalRServerUrl.equals("")) {
            host = serverConfig.signalRServerUrl;
        } else {
            host = PreferencesController.getInstance().getUserPrefs().getString("key_signal_r_server",
                    serverConfig.signalRServerUrl);
        }
        // The lambda forwards the library's log output to logSignalR.
        hubConnection = new a(host, null, true, (message, logLevel) -> logSignalR(message, logLevel));

        ConnectionState connectionStateConnectionState = hubConnection.p;
        // A newly built connection is expected to be Disconnected; any other state throws out of
        // createConnection and out of subscribeToSignalR.
        if (connectionStateConnectionState != ConnectionState.Disconnected) {
            throw new InvalidStateException(hubConnection.p);
        }
        // The lowercased name is the map key, so the containsKey lookup and the put use the same
        // spelling.
        String hubNameToLower = "instantmessagehub".toLowerCase(Locale.getDefault());
        hubConnection.d("Creating hub proxy: " + hubNameToLower, LogLevel.Information);
        if (hubConnection.v.containsKey(hubNameToLower)) {
            c_2 temp = hubConnection.v.get(hubNameToLower);
        } else {
            c_2 temp = new c_2(hubConnection, "instantmessagehub", hubConnection.b);
            hubConnection.v.put(hubNameToLower, temp);
        }
        // Both callbacks are assigned before the start block, so messages and state changes that
        // arrive while starting already reach this singleton.
        hubConnection.l = jsonElement -> onMessageReceived(jsonElement);
        hubConnection.k = (oldState, connectionState) -> onConnectionStateChanged(oldState, connectionState);
        // The same transport instance is stored on the connection and used for negotiation below.
        j.a.a.a.u.c_2 transport = new e_2((message, logLevel) -> logSignalR(message, logLevel));
        // Starts the connection with the server-sent events transport and waits for it
        p<?> startTask;
        // Using hubConnection.t as the monitor keeps the state check and task setup from
        // interleaving with other code synchronized on that object.
        synchronized (hubConnection.t) {
            hubConnection.d("Entered startLock in start", LogLevel.Verbose);

            // When this returns false, only the log line runs, and startTask becomes whatever
            // hubConnection.i already holds.
            if (!hubConnection.a(ConnectionState.Disconnected, ConnectionState.Connecting)) {
                hubConnection.d("Couldn't change state from disconnected to connecting.", LogLevel.Verbose);
            } else {

                hubConnection.d("Start the connection, using serverSentEvents transport", LogLevel.Information);
                hubConnection.m = transport;

                hubConnection.i = new q<>(null);
                hubConnection.c(hubConnection.i, true);

                hubConnection.d("Start negotiation", LogLevel.Verbose);
                p<d_2> negotiationTask;
                negotiationTask = transport.b(hubConnection);
                // Exceptions thrown while attaching these handlers go to hubConnection.e with true
                // instead of leaving this method.
                try {
                    negotiationTask.b(new j.a.a.a.c_2(hubConnection));
                    negotiationTask.c(new j.a.a.a.d_2(hubConnection));
                } catch (Exception e) {
                    hubConnection.e(e, true);
                }

                hubConnection.c(negotiationTask, true);

                hubConnection.i.f(negotiationTask);
            }
            // The task is read inside the lock, so the wait below uses the instance set up here.
            startTask = hubConnection.i;
        }
        try {
            // Any failure while waiting is printed and swallowed, so subscribeToSignalR returns
            // normally and isConnected shows the result.
            startTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every transition and sends hubConnection.e with the previous state's name; the
     * outcome is only logged.
     */
    public void onConnectionStateChanged(ConnectionState oldState, ConnectionState connectionState) {
        if (hubConnection == null) {
            Log.appDev("Connection state changed but hub was null.");
            return;
        }
        // A null old state is sent as null, not as text.
        final String oldStateString = oldState != null ? oldState.toString() : null;
        RetrofitSingleton.getNonCachingAuth()
                .b(InstantMessageService.class)
                .registerOrUnregisterCommunicationChannel(hubConnection.e, oldStateString)
                .a(response -> onStateChangeSucceeded(oldStateString, response),
                        throwable -> onStateChangeFailed(oldStateString, throwable));
    }

    public void onStateChangeSucceeded(String oldStateString, String response) {
        Log.appDev("SignalR successfully changed connection state : New" +
                ":" + hubConnection.e + ", Old: " + oldStateString);
    }

    public void onStateChangeFailed(String oldStateString, Throwable throwable) {
        Log.appError("SignalR failed to changed connection state : New" +
                ":" + hubConnection.e + ", Old: " + oldStateString);
    }

    /**
     * Expects an object whose "A" array starts with a string holding thread JSON; if any part is
     * missing, the exception is caught and logged at the end.
     */
    public void onMessageReceived(JsonElement jsonElement) {
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonArray arguments = jsonObject.getAsJsonArray("A");
            JsonElement temp = arguments.get(0);
            String jsonArguments = temp.getAsString();
            InstantMessageThread instantMessageThread = GsonService
                    .G().fromJson(jsonArguments, InstantMessageThread.class);

            if (instantMessageThread == null) {
                Log.appError("Null instant message thread was supplied from SignalR via Gson.");
                return;
            }

            // Delivery is silently skipped when there is no callback, the activity is gone or not
            // running, or the connection has left Connected.
            if (currentListener == null)
                return;
            if (currentActivityListening == null || !currentActivityListening.isRunning())
                return;
            if (hubConnection == null || hubConnection.p != ConnectionState.Connected)
                return;

            // The TimerTask serves only as the Runnable given to runOnUiThread.
            currentActivityListening.runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    // Read again here because unsubscribe may clear the field between scheduling
                    // and running; a null callback or null profile skips delivery.
                    Action<InstantMessageThread> listener = currentListener;
                    if (PersonManager.getPersonProfile() != null && listener != null)
                        invokeListener(instantMessageThread, PersonManager.getPersonProfile(), listener);
                }
            });
        } catch (Exception e) {
            Log.appError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Changes the thread's messages in place, then passes that same object to the callback.
     */
    static void invokeListener(InstantMessageThread instantMessageThread,
                               PersonProfile personProfile, Action<InstantMessageThread> currentListener) {
        d.b.a.c_2<InstantMessage> messages =
                d.b.a.c_2.b(instantMessageThread.getMessagesList().getInstantMessages());
        // Messages of other persons can be neither deleted nor edited
        Iterator<InstantMessage> otherPersonsMessages =
                new d.b.a.f.b_2<>(messages.h,
                        message -> message.getCreatedBy() != personProfile.getPersonId());
        while (otherPersonsMessages.hasNext()) {
            InstantMessage instantMessage = otherPersonsMessages.next();
            instantMessage.setCanDelete(false);
            instantMessage.setCanEdit(false);
        }
        currentListener.invoke(instantMessageThread);
    }

    /**
     * Any state other than Connected, including Connecting, counts as not connected.
     */
    public boolean isConnected() {
        return hubConnection != null && hubConnection.p == ConnectionState.Connected;
    }

    /**
     * Replaces any earlier subscriber, because only one activity and callback pair is kept, then
     * blocks in createConnection.
     */
    public void subscribeToSignalR(BaseActivity parent, Action<InstantMessageThread> callBack) {
        this.currentListener = callBack;
        this.currentActivityListening = parent;
        createConnection();
    }

    /**
     * Does nothing unless a connection exists and is not already Disconnected.
     */
    public void disconnect() {
        if (hubConnection != null && hubConnection.p != ConnectionState.Disconnected) hubConnection.b();
    }

    public void unsubscribe(BaseActivity activity) {
        // Compares by identity. If A subscribes, then B subscribes, and then A unsubscribes, B
        // stays subscribed.
        if (activity == currentActivityListening) {
            currentActivityListening = null;
            currentListener = null;
        }
    }
}
