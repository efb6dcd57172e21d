/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * HubConnection: a connection to an ASP.NET SignalR server (protocol 1.5) that joins hubs and
 * hands every message they push to the received handler. Start negotiates a connection id and
 * token, opens the transport's stream and, once the server has initialised it, sends start.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * Connects to an ASP.NET SignalR server over server-sent events: start negotiates on a thread of
 * its own, opens the event stream, and on the server's "initialized" event sends start and
 * completes the future; each hub message in an event's "M" array then goes to the received
 * handler. Unlike the library, this stub never enters Reconnecting and never reconnects: when the
 * stream ends or any step fails, it disconnects and completes the start future with that error.
 */
public class HubConnection {
    private static final String PROTOCOL_VERSION = "1.5";

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final List<HubProxy> hubs = new ArrayList<>();
    private MessageReceivedHandler onReceived;
    private StateChangedCallback onStateChanged;
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile String connectionId;
    private String connectionToken;
    private ServerSentEventsTransport transport;

    /**
     * With useDefaultUrl the requests go to url + "/signalr/"; queryString, if not null, is added
     * to each of them.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url : url + "/";
        this.url = useDefaultUrl ? base + "signalr/" : base;
        this.queryString = queryString;
        this.logger = logger;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy hubProxy = new HubProxy(hubName);
        hubs.add(hubProxy);
        return hubProxy;
    }

    public void stateChanged(StateChangedCallback callback) {
        this.onStateChanged = callback;
    }

    public void received(MessageReceivedHandler handler) {
        this.onReceived = handler;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * The future completes once the server has answered start, or fails with the first error on
     * the way, after which the connection is disconnected.
     */
    public SignalRFuture<Void> start(ServerSentEventsTransport transport) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        this.transport = transport;
        changeState(ConnectionState.Connecting);
        Thread startThread = new Thread(() -> {
            try {
                JsonObject negotiation = request("negotiate", "GET", false).getAsJsonObject();
                connectionId = negotiation.get("ConnectionId").getAsString();
                connectionToken = negotiation.get("ConnectionToken").getAsString();
                logger.log("Negotiated connection " + connectionId, LogLevel.Information);
                transport.connect(buildUrl("connect", true), data -> onData(data, future), error -> onStreamClosed(error, future));
            } catch (Exception e) {
                fail(e, future);
            }
        }, "SignalR start");
        startThread.start();
        return future;
    }

    public void disconnect() {
        if (state == ConnectionState.Disconnected) {
            return;
        }
        changeState(ConnectionState.Disconnected);
        if (transport != null) {
            transport.abort();
        }
        if (connectionToken == null) {
            return;
        }
        // The server is told on a thread of its own, so the caller does not wait for the network.
        new Thread(() -> {
            try {
                request("abort", "POST", true);
            } catch (Exception e) {
                logger.log("Abort failed: " + e.getMessage(), LogLevel.Verbose);
            }
        }, "SignalR abort").start();
    }

    // "initialized" is the server's first event on a new stream; every other event is a JSON
    // object whose "M" array holds the hub messages ({} is a keep-alive).
    private void onData(String data, SignalRFuture<Void> future) {
        if ("initialized".equals(data)) {
            try {
                JsonElement response = request("start", "GET", true);
                if (!response.isJsonObject() || !"started".equals(response.getAsJsonObject().get("Response").getAsString())) {
                    throw new IOException("Unexpected answer to start: " + response);
                }
                changeState(ConnectionState.Connected);
                future.complete(null);
            } catch (Exception e) {
                fail(e, future);
            }
            return;
        }
        JsonElement json = JsonParser.parseString(data);
        if (!json.isJsonObject() || !json.getAsJsonObject().has("M")) {
            return;
        }
        for (JsonElement message : json.getAsJsonObject().getAsJsonArray("M")) {
            MessageReceivedHandler handler = onReceived;
            if (handler != null) {
                handler.onMessageReceived(message);
            }
        }
    }

    private void onStreamClosed(Throwable error, SignalRFuture<Void> future) {
        if (state != ConnectionState.Disconnected) {
            fail(error != null ? error : new IOException("The server closed the connection"), future);
        }
    }

    private void fail(Throwable error, SignalRFuture<Void> future) {
        logger.log("Connection failed: " + error.getMessage(), LogLevel.Critical);
        disconnect();
        future.completeExceptionally(error);
    }

    private synchronized void changeState(ConnectionState newState) {
        ConnectionState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        logger.log("State changed from " + oldState + " to " + newState, LogLevel.Verbose);
        if (onStateChanged != null) {
            onStateChanged.stateChanged(oldState, newState);
        }
    }

    private JsonElement request(String path, String method, boolean withConnection) throws IOException {
        HttpURLConnection connection = Platform.openConnection(buildUrl(path, withConnection));
        try {
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " failed: HTTP " + responseCode);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        } finally {
            connection.disconnect();
        }
    }

    private String buildUrl(String path, boolean withConnection) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url).append(path).append("?clientProtocol=").append(PROTOCOL_VERSION);
        if (withConnection) {
            builder.append("&transport=").append(ServerSentEventsTransport.NAME)
                    .append("&connectionToken=").append(URLEncoder.encode(connectionToken, "UTF-8"));
        }
        JsonArray connectionData = new JsonArray();
        for (HubProxy hub : hubs) {
            JsonObject hubData = new JsonObject();
            hubData.addProperty("name", hub.getHubName().toLowerCase(Locale.US));
            connectionData.add(hubData);
        }
        builder.append("&connectionData=").append(URLEncoder.encode(connectionData.toString(), "UTF-8"));
        if (queryString != null) {
            builder.append('&').append(queryString);
        }
        return builder.toString();
    }
}
