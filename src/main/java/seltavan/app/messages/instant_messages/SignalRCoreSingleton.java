/*
 * Keeps one app-wide SignalR Core hub connection that pushes new-message alerts to a single
 * subscribed activity and its listener. subscribeToSignalR stores the activity and listener, then
 * starts a connection unless one is already live. Once the start completes, the client asks the
 * hub for its connection id and registers it with the instant message service. Each alert is
 * parsed into a thread and dropped unless a running activity is listening on a connected hub.
 * Course threads are fetched again through the service; other threads are used as received. Both
 * kinds reach the listener on the UI thread after messages by other people are marked not editable
 * or deletable. Failures to start, to get the id, or an unexpected close switch the app to the
 * legacy fallback handler.
 */
package seltavan.app.messages.instant_messages;

import com.annimon.stream.Stream;
import com.model.ConfigurationSingleton;
import com.seltavan.apibase.GsonProvider;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.TransportEnum;

import seltavan.app.common.BaseActivity;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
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
import java.util.function.Consumer;

public class SignalRCoreSingleton
{
    /**
     * Server method that the hub calls with a JSON-encoded InstantMessageThread as its single
     * String argument.
     */
    private static final String SERVER_ALERT_NEW_MESSAGE = "AlertNewMessage";
    private static final String HUB_NAME = "/InstantMessageHub";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static SignalRCoreSingleton ourInstance = new SignalRCoreSingleton();

    public static synchronized SignalRCoreSingleton getInstance()
    {
        return ourInstance;
    }

    /**
     * Null until the first subscribe. After a stop it stays set in the DISCONNECTED state, and
     * createConnection uses that state to decide whether to build a new connection.
     */
    private HubConnection hubConnection = null;

    /**
     * Only one activity and listener are held at a time; a later subscribe replaces both.
     */
    private BaseActivity currentActivityListening;
    private Consumer<InstantMessageThread> currentListener;

    private SignalRCoreSingleton()
    {
    }

    /**
     * The results of the subscribe calls below are not kept, which this lint suppression permits.
     */
    @SuppressLint("CheckResult")
    private void createConnection()
    {
        // Repeated subscribes while connected or connecting only replace the listener. A connection
        // in the DISCONNECTED state is replaced by a new one.
        if (hubConnection != null && hubConnection.getConnectionState() != HubConnectionState.DISCONNECTED)
            return;

        //Relax StrictMode so the connection can be started from the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConfigurationSingleton appConfig = ConfigurationSingleton.getInstance();

        // A non-empty configured URL wins. Only when it is empty is the stored user preference
        // read, with that empty value as the fallback; the hub path is then appended to whichever
        // value was chosen.
        String finalUrl = appConfig.getSignalRUrl().equals("")
                ? PreferencesController.getInstance().getUserPrefs().getString("key_signal_r_server", appConfig.getSignalRUrl())
                : appConfig.getSignalRUrl();

        //Setup the web socket and subscribe to events
        hubConnection = HubConnectionBuilder
                .create(finalUrl + HUB_NAME)
                .shouldSkipNegotiate(true)
                .withTransport(TransportEnum.WEBSOCKETS)
                .build();

        /* SERVER TO CLIENT METHODS */
        hubConnection.on(
                SERVER_ALERT_NEW_MESSAGE,
                SignalRCoreSingleton.this::onMessageReceived,
                String.class);

        // Errors take two paths: doOnError only logs, then the subscribe error handler falls back
        // to the legacy handler. Work after a successful start happens only in doOnComplete.
        hubConnection.start()
            .doOnError(SignalRCoreSingleton::logErrorInternal)
            .doOnComplete(() -> {
                Log.appDev("SignalR started successfully.");

                /* CLIENT TO SERVER METHODS */

                hubConnection.invoke(String.class, "GetConnectionId")
                        .subscribe(SignalRCoreSingleton::registerCommunicationChannelInternal, this::onConnectionIdFailure);
            }).subscribe(SignalRCoreSingleton::noOpInternal, this::onHubConnectionError);

        //Fall back to SignalR Legacy when the connection is lost.
        hubConnection.onClosed(throwable -> {
            // A null throwable means a normal stop, such as from disconnect, so no fallback
            // happens.
            if (throwable == null)
                return;
            handleError("Lost connection to SignalR Core: ", throwable);
        });
    }

    /**
     * Shaped as an Rx error consumer, hence the throws clause. It logs the message and prints the
     * stack trace.
     */
    private static void logErrorInternal(Throwable throwable) throws Exception
    {
        Log.appError(throwable.getMessage());
        throwable.printStackTrace();
    }

    /**
     * Runs when registration succeeds and saves the new connection id, so the next registration
     * sends it as the token.
     */
    private static void storeConnectionIdInternal(String connectionId, String newState, String oldState) throws Exception
    {
        PreferencesController.getInstance().setSignalRCoreConnectionId(connectionId);

        Log.appDev("SignalR successfully changed connection state" + " : " +
                "New:" + connectionId + " Old: " + newState);
    }

    private static void logConnectionStateFailureInternal(String newState, String oldState, Throwable throwable) throws Exception
    {
        Log.appError("SignalR failed to changed connection state" + " : " +
                "New:" + newState + " Old: " + oldState);
    }

    /**
     * Sends the new connection id together with the id saved by the previous registration.
     * Example: with A saved and the hub returning B, the service receives (B, A), and after
     * success the preferences hold B.
     */
    private static void registerCommunicationChannelInternal(String connectionId) throws Exception
    {
        String connectionToken = PreferencesController.getInstance().getSignalRCoreConnectionId();

        RetrofitSingleton.getNonCachingAuth()
                .create(InstantMessageService.class)
                .registerOrUnregisterCommunicationChannel(connectionId, connectionToken)
                .subscribe(response -> storeConnectionIdInternal(connectionId, connectionToken, response),
                        err -> logConnectionStateFailureInternal(connectionId, connectionToken, err));
    }

    /**
     * The switch to legacy always happens. The listening activity, if any, is then reconnected
     * through the fallback handler; with no activity, only the switch takes place.
     */
    private void handleError(String reason, Throwable err)
    {
        Log.appError(reason + err.getMessage());

        //Something went awry; we need to fall back to SignalR Legacy by eliminating Core.
        SignalRFallbackHandler.getInstance().setSignalRLegacyHandler();

        if (currentActivityListening != null)
            SignalRFallbackHandler.getInstance().connect(currentActivityListening);
    }

    private void onHubConnectionError(Throwable err)
    {
        handleError("Error in hub connection: ", err);
    }

    private void onConnectionIdFailure(Throwable err)
    {
        handleError("Failed to invoke GetConnectionId: ", err);
    }

    private void onMessageReceived(String message)
    {
        // Any exception, including from malformed JSON, is caught and logged, so one bad alert
        // only drops that alert.
        try
        {
            InstantMessageThread newMessage =
                    GsonProvider.INSTANCE.getGsonObject().fromJson(message, InstantMessageThread.class);

            if (newMessage == null)
            {
                Log.appError("Null instant message thread was supplied from SignalR via Gson.");
                return;
            }

            // The alert is dropped, not queued, when nobody listens, the listening activity is not
            // running, or the hub is no longer connected.
            if (currentListener == null ||
                    currentActivityListening == null ||
                    !currentActivityListening.isRunning() ||
                    hubConnection == null ||
                    hubConnection.getConnectionState() != HubConnectionState.CONNECTED)
                return;

            // For course alerts the received thread is not delivered; the full thread is fetched
            // by its id and handed to the UI thread on success.
            if (newMessage.getType().equals("Course"))
            {
                /*This message was received for a course channel.*/
                RetrofitSingleton.getAuth()
                        .create(InstantMessageService.class)
                        .getInstantMessageThread(newMessage.getInstantMessageThreadId(), 1)
                        .subscribe(this::notifyListenerOnUiThread,
                                SignalRCoreSingleton::logErrorInternal);
            }
            else
            {/*This message was received for a non-course channel.*/
                // The listener field is read when this task runs, not when the alert arrived, so a
                // listener that changed in the meantime is the one called.
                currentActivityListening.runOnUiThread(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Without a profile there is no user id to compare creators against, so
                        // the thread is not delivered.
                        if (PersonManager.getPersonProfile() != null)
                        {
                            dispatchToListener(newMessage, PersonManager.getPersonProfile(), getCurrentListener(SignalRCoreSingleton.this));
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            Log.appError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Only the activity that subscribed last can clear the subscription, so teardown of an older
     * activity leaves a newer one's listener in place. The connection stays open either way.
     */
    public void unsubscribe(BaseActivity activity)
    {
        if (activity == currentActivityListening)
        {
            currentActivityListening = null;
            currentListener = null;
        }
    }

    /**
     * The hub object is kept after stop; once its state is DISCONNECTED, the next subscribe builds
     * a new one.
     */
    public void disconnect()
    {
        // Does nothing unless a connection exists and is not already DISCONNECTED.
        if (hubConnection == null || hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED)
            return;

        hubConnection.stop();
    }

    /**
     * True only while both parts of a subscription are set; it says nothing about the connection,
     * which isConnected reports.
     */
    public boolean hasListener()
    {
        return this.currentActivityListening != null && this.currentListener != null;
    }

    public boolean isConnected()
    {
        return hubConnection != null && hubConnection.getConnectionState() == HubConnectionState.CONNECTED;
    }

    public void subscribeToSignalR
            (BaseActivity currentActivity, Consumer<InstantMessageThread> onReceivedMessageListener)
    {

        // Stored before connecting, so alerts and any fallback during start already see the new
        // activity. When a connection is already live, only these fields change.
        this.currentListener = onReceivedMessageListener;
        this.currentActivityListening = currentActivity;

        createConnection();
    }

    /**
     * Success handler for start; the completion work lives in doOnComplete, so nothing is left to
     * do here.
     */
    static void noOpInternal()
    {
        return;
    }

    /**
     * Dispatches a message thread received to the listener. This must generally be run on the UI thread.
     * @param message The message received from the SignalR client.
     * @param currentProfile The currently authenticated user.
     * @param currentMessageListener The user-defined listener object to call.
     */
    private static void dispatchToListener(InstantMessageThread message,
                                          PersonProfile currentProfile,
                                          Consumer<InstantMessageThread> currentMessageListener)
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
    private static void invokeListener(InstantMessageThread message,
                                       PersonProfile currentProfile,
                                       Consumer<InstantMessageThread> currentMessageListener)
    {
        /* Editing and deleting is disabled on other people's messages.*/
        Iterator iterator = Stream.of(message.getMessagesList().getInstantMessages())
                .filter(messageObject -> isMessageFromOther(currentProfile, (InstantMessage) messageObject)).iterator();
        // Messages with no creator count as the user's own and stay as they are. Example: with
        // profile id 7 and creators 7, 9 and null, only the message by 9 loses edit and delete.
        while (iterator.hasNext())
            disableMessageActions((InstantMessage) iterator.next());


        // The listener may have been cleared before this UI-thread task ran. The marking above
        // happens either way, on the thread object itself.
        if (currentMessageListener != null)
            currentMessageListener.accept(message);
    }

    private static void disableMessageActions(InstantMessage messageObject)
    {
        messageObject.setCanDelete(false);
        messageObject.setCanEdit(false);
    }

    /**
     * Returns true only when a creator is set and differs from the profile's person id. The
     * profile must not be null, since its id is read whenever a creator is present.
     */
    public static boolean isMessageFromOther(PersonProfile currentProfile, InstantMessage messageObject)
    {
        return isMessageFromOtherInternal(currentProfile, messageObject);
    }

    private static boolean isMessageFromOtherInternal(PersonProfile currentProfile, InstantMessage messageObject)
    {
        return ((messageObject.getCreatedBy() != null) && (!messageObject.getCreatedBy().equals(currentProfile.getPersonId())));
    }

    /**
     * Success handler for the course thread fetch. The activity is read once so it cannot become
     * null mid-call, while the listener is still read inside the task.
     */
    private void notifyListenerOnUiThread(InstantMessageThread message) throws Exception
    {
        // Nobody listens any more when the activity unsubscribed while the thread was fetched.
        final BaseActivity activity = currentActivityListening;
        if (activity == null)
            return;
        activity.runOnUiThread(new TimerTask()
        {
            @Override
            public void run()
            {
                if (PersonManager.getPersonProfile() != null)
                {
                    dispatchToListener(message, PersonManager.getPersonProfile(), getCurrentListener(SignalRCoreSingleton.this));
                }
            }
        });
    }

    /**
     * Returns the raw type so the tasks can pass it where a typed Consumer is expected. It reads
     * the field at the moment of the call.
     */
    private static Consumer getCurrentListener(SignalRCoreSingleton instance)
    {
        return instance.currentListener;
    }
}
