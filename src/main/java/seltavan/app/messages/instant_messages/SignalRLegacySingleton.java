package seltavan.app.messages.instant_messages;

import com.annimon.stream.Stream;
import com.model.ConfigurationSingleton;
import com.seltavan.apibase.GsonProvider;

import android.os.StrictMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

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

import java.util.Iterator;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * Uses the same single-listener subscription model as the Core singleton, but on the legacy
 * SignalR client with the server-sent events transport.
 */
public class SignalRLegacySingleton
{
    private static final String HUB_NAME = "instantmessagehub";

    private static SignalRLegacySingleton ourInstance = new SignalRLegacySingleton();

    public static synchronized SignalRLegacySingleton getInstance()
    {
        return ourInstance;
    }

    private HubConnection hubConnection = null;

    private BaseActivity currentActivityListening;
    private Action<InstantMessageThread> currentListener;

    private SignalRLegacySingleton()
    {
    }

    private synchronized void createConnection()
    {
        // Repeated subscribes while connected only replace the listener. Any other state builds a
        // new connection.
        // Synchronized: a subscribe that comes while another one is starting the connection (both
        // fallback paths may subscribe at once) waits for that start, so only one connection is made.
        if (isConnected())
            return;

        if (hubConnection != null)
            hubConnection.disconnect();

        //Relax StrictMode so the connection can be started from the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The legacy client needs its Android platform component loaded before a connection is
        // created. This load runs on every new attempt.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        ConfigurationSingleton appConfig = ConfigurationSingleton.getInstance();

        String finalUrl = appConfig.getSignalRUrl().equals("")
                ? PreferencesController.getInstance().getUserPrefs().getString("key_signal_r_server", appConfig.getSignalRUrl())
                : appConfig.getSignalRUrl();

        //Setup the hub connection
        hubConnection = new HubConnection(finalUrl,
                                                                    null,
                                                                    true,
                                                                    this::logSignalR);

        // The hub proxy must exist before start() for the hub to be joined. It is not kept,
        // because messages arrive through received().
        hubConnection.createHubProxy(HUB_NAME);

        hubConnection.stateChanged(this::onConnectionStateChanged);
        hubConnection.received(this::onMessageReceived);

        ServerSentEventsTransport clientTransport =
                new ServerSentEventsTransport(this::logSignalR);

        SignalRFuture<Void> signalRFuture = hubConnection.start(clientTransport);

        try
        {
            // get() blocks the calling thread until start finishes. Start failures are only
            // printed here.
            signalRFuture.get();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This is our logging callback from the SignalR hub connection object.
     *
     * @param message The log message.
     * @param level The log level.
     * @see <code>microsoft.aspnet.signalr.client.hubs.HubConnection</code>
     */
    void logSignalR(String message, LogLevel level)
    {
        // Critical entries go to the error log and every other level goes to the developer log.
        if (level == LogLevel.Information || level == LogLevel.Verbose)
            Log.appDev(message);
        else if (level == LogLevel.Critical)
            Log.appError(message);
        else
            Log.appDev(message);
    }

    void logStateChange(String newState, String oldState)
    {
        Log.appDev("SignalR successfully changed connection state" + " : " +
                "New:" + hubConnection.getConnectionId() + ", Old: " + newState);
    }

    void logStateChangeFailure(String newState, Throwable err)
    {
        Log.appError("SignalR failed to changed connection state" + " : " +
                "New:" + hubConnection.getConnectionId() + ", Old: " + newState);
    }

    /**
     * Every state change is reported to the server with the current connection id and, as
     * unregister, the name of the state that was left.
     */
    void onConnectionStateChanged(ConnectionState oldState, ConnectionState newState)
    {
        if (hubConnection == null)
        {
            Log.appDev("Connection state changed but hub was null.");
            return;
        }

        // A null state is sent as null instead of failing on toString.
        final String stateName = oldState != null ? oldState.toString() : null;

        RetrofitSingleton.getNonCachingAuth()
            .create(InstantMessageService.class)
            .registerOrUnregisterCommunicationChannel(hubConnection.getConnectionId(), stateName)
            .subscribe(response -> logStateChange(stateName, response),
                    err -> logStateChangeFailure(stateName, err));
    }

    void onMessageReceived(JsonElement messageObject)
    {
        try
        {
            // Hub messages hold their arguments in the "A" array, and the first argument is the
            // thread JSON string. Any other shape throws and is logged below.
            JsonArray messageArray = messageObject
                    .getAsJsonObject().getAsJsonArray("A");

            String jsonMessage = messageArray.get(0).getAsString();

            final InstantMessageThread newMessage =
                    GsonProvider.INSTANCE.getGsonObject().fromJson(jsonMessage, InstantMessageThread.class);

            if (newMessage == null)
            {
                Log.appError("Null instant message thread was supplied from SignalR via Gson.");
                return;
            }

            // Messages are dropped when nobody listens, the activity is not running, or the
            // connection is not Connected.
            if (currentListener == null || currentActivityListening == null || !currentActivityListening.isRunning()) return;
            if (hubConnection == null || hubConnection.getState() != ConnectionState.Connected) return;

            // For course channels, the thread is reloaded by id from the server and that result is
            // dispatched. Other payloads are dispatched as parsed.
            if (newMessage.getType().equals("Course"))
            {
                /*This message was received for a course channel.*/
                RetrofitSingleton.getAuth()
                        .create(InstantMessageService.class)
                        .getInstantMessageThread(newMessage.getInstantMessageThreadId(), 1)
                        .subscribe(this::notifyListenerOnUiThread,
                                SignalRLegacySingleton::logErrorInternal);
            }
            else
            {/*This message was received for a non-course channel.*/
                // The listener field is read when this runs on the UI thread, not when the message
                // arrived. A missing profile or listener drops the message.
                currentActivityListening.runOnUiThread(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        final Action<InstantMessageThread> listener = currentListener;
                        if (PersonManager.getPersonProfile() != null && listener != null)
                        {
                            dispatchToListener(newMessage, PersonManager.getPersonProfile(), listener);
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            Log.appError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Only the currently registered activity can clear the subscription. The connection stays
     * open.
     */
    public void unsubscribe(BaseActivity activity)
    {
        if (activity == currentActivityListening)
        {
            currentActivityListening = null;
            currentListener = null;
        }
    }

    public void disconnect()
    {
        // Does nothing unless the connection is Connected.
        if (hubConnection == null || hubConnection.getState() != ConnectionState.Connected)
            return;

        hubConnection.disconnect();
    }

    public boolean hasListener()
    {
        return this.currentActivityListening != null && this.currentListener != null;
    }

    public boolean isConnected()
    {
        return hubConnection != null && hubConnection.getState() == ConnectionState.Connected;
    }

    /**
     * Replaces any earlier listener and activity before connecting, so only the latest subscriber
     * receives messages.
     */
    public void subscribeToSignalR
            (BaseActivity currentActivity, Action<InstantMessageThread> onReceivedMessageListener)
    {

        this.currentListener = onReceivedMessageListener;
        this.currentActivityListening = currentActivity;

        createConnection();
    }

    /**
     * Marks the message as not editable or deletable.
     *
     * @param messageObject The message object.
     */
    private static void disableMessageActions(InstantMessage messageObject)
    {
        messageObject.setCanDelete(false);
        messageObject.setCanEdit(false);
    }

    public static boolean isMessageFromOther(PersonProfile currentProfile, InstantMessage messageObject)
    {
        return isMessageFromOtherInternal(currentProfile, messageObject);
    }

    /**
     * A null creator never counts as from another person, so that message keeps its edit and
     * delete flags.
     */
    private static boolean isMessageFromOtherInternal(PersonProfile currentProfile, InstantMessage messageObject)
    {
        return ((messageObject.getCreatedBy() != null) && (!messageObject.getCreatedBy().equals(currentProfile.getPersonId())));
    }

    /**
     * Dispatches a message thread received to the listener. This must generally be run on the UI thread.
     *
     * @param message The message received from the SignalR client.
     * @param currentProfile The currently authenticated user.
     * @param currentMessageListener The user-defined listener object to call.
     */
    private static void dispatchToListener(InstantMessageThread message,
                                           PersonProfile currentProfile,
                                           Action<InstantMessageThread> currentMessageListener)
    {
        invokeListener(message, currentProfile, currentMessageListener);
    }

    /**
     * Marks every message that is "from other" as not editable or deletable.
     *
     * @param message The message thread object that was received from the SignalR client.
     * @param currentProfile credentials of the current user.
     * @param currentMessageListener The SignalR handler that was supplied by the user when they enabled SignalR.
     */
    private static void invokeListener(InstantMessageThread message, PersonProfile currentProfile, Action<InstantMessageThread> currentMessageListener)
    {
        /* Editing and deleting is disabled on other people's messages.*/
        Iterator iterator = Stream.of(message.getMessagesList().getInstantMessages())
                .filter(messageObject -> isMessageFromOther(currentProfile, (InstantMessage) messageObject)).iterator();
        while (iterator.hasNext())
            disableMessageActions((InstantMessage) iterator.next());

        currentMessageListener.invoke(message);
    }

    /**
     * Reads the listener when called, so a listener replaced in the meantime is the one invoked.
     */
    private static Action getCurrentListener(SignalRLegacySingleton instance)
    {
        return instance.currentListener;
    }

    /**
     * Moves to the UI thread of the activity subscribed at call time before dispatching.
     */
    private void notifyListenerOnUiThread(InstantMessageThread message) throws Exception {
        final BaseActivity activity = currentActivityListening;
        if (activity == null)
            return;
        activity.runOnUiThread(new TimerTask()
        {
            @Override
            public void run()
            {
                final Action listener = getCurrentListener(SignalRLegacySingleton.this);
                if (PersonManager.getPersonProfile() != null && listener != null)
                {
                    dispatchToListener(message, PersonManager.getPersonProfile(), listener);
                }
            }
        });
    }

    private static void logErrorInternal(Throwable err) throws Exception
    {
        Log.appError(err.getMessage());
        err.printStackTrace();
    }
}
