/*
 * Serves new-message alerts to the app over two SignalR transports, a WebSocket core hub and a
 * legacy server-sent-events endpoint; both keep their open connections in one shared map, where
 * register ties a connection to a person and alert walks the map to find that person's
 * connections.
 */
package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * The stand-in's SignalR hub "InstantMessageHub", through which the app hears of new messages, in the
 * two forms that the app's clients speak:
 * - core: a WebSocket server (Java-WebSocket) on 127.0.0.1 at the port -Dstandin.hubPort gives (0 = a
 *   free one), path /InstantMessageHub, speaking the SignalR JSON hub protocol: the handshake, pings,
 *   the GetConnectionId invocation (answered with the connection's id) and AlertNewMessage(thread JSON)
 *   sent to the client;
 * - legacy: ASP.NET SignalR 1.5 over server-sent events under {server}/signalr/ (negotiate, connect
 *   as an event stream, start, abort), whose events carry {"M": [{"H", "M", "A": [thread JSON]}]}.
 * A connection hears alerts for the person who registers its id (communicationchannel); it is
 * forgotten when it closes.
 */
class InstantMessageHub {
    private static final String RECORD_SEPARATOR = "\u001e";
    private static final String HUB = "InstantMessageHub";
    private static final long KEEP_ALIVE_SECONDS = 10;

    private final StandInServer server;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final CoreHub core;

    private abstract static class Channel {
        final String id = UUID.randomUUID().toString();
        volatile Long personId;

        abstract void alert(String threadJson);
    }

    InstantMessageHub(StandInServer server) {
        this.server = server;
        core = new CoreHub(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.hubPort", 0)));
        core.setReuseAddr(true);
        core.start();
        try {
            if (!core.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("The core hub did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        server.onStop(() -> {
            channels.values().forEach(channel -> {
                if (channel instanceof LegacyChannel) {
                    ((LegacyChannel) channel).close();
                }
            });
            try {
                core.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.route("GET", "signalr/negotiate", this::negotiate);
        server.route("GET", "signalr/connect", this::connect);
        server.route("GET", "signalr/start", r -> {
            legacy(r).started = true;
            JsonObject answer = new JsonObject();
            answer.addProperty("Response", "started");
            return answer;
        });
        server.route("POST", "signalr/abort", r -> {
            legacy(r).close();
            return "";
        });
    }

    /** The base URL that the core client adds /InstantMessageHub to. */
    String coreUrl() {
        return "http://127.0.0.1:" + core.getPort();
    }

    /**
     * Sends the alerts for a person to the channel, listed in the data as "ImChannels"; one they held
     * before (unregister) stops.
     */
    String register(String channelId, long personId, String unregister) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            throw new Fail(404, "No open hub connection " + channelId);
        }
        Channel old = unregister == null || unregister.equals(channelId) ? null : channels.get(unregister);
        if (old != null && old.personId != null && old.personId == personId) {
            forget(old);
        }
        forget(channel);
        channel.personId = personId;
        JsonObject entry = new JsonObject();
        entry.addProperty("ConnectionId", channelId);
        entry.addProperty("PersonId", personId);
        entry.addProperty("Hub", channel instanceof CoreChannel ? "core" : "legacy");
        server.list("ImChannels").add(entry);
        return channelId;
    }

    /** The channel hears no more alerts. */
    private void forget(Channel channel) {
        synchronized (server) {
            channel.personId = null;
            server.list("ImChannels").remove(server.find("ImChannels", "ConnectionId", channel.id));
        }
    }

    void alert(long personId, String threadJson) {
        for (Channel channel : channels.values()) {
            if (channel.personId != null && channel.personId == personId) {
                channel.alert(threadJson);
            }
        }
    }

    // region core

    private class CoreHub extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        CoreHub(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().split("\\?")[0].equalsIgnoreCase("/" + HUB)) {
                socket.close(1008, "No hub at " + handshake.getResourceDescriptor());
            }
        }

        /** A frame holds one or more records; the first record of a connection is the handshake. */
        @Override
        public void onMessage(WebSocket socket, String text) {
            for (String record : text.split(RECORD_SEPARATOR)) {
                JsonObject message = JsonParser.parseString(record).getAsJsonObject();
                CoreChannel channel = socket.getAttachment();
                if (channel == null) {
                    // Only the JSON hub protocol is accepted here, whereas ASP.NET Core SignalR
                    // also serves MessagePack.
                    if (!"json".equals(message.has("protocol") ? message.get("protocol").getAsString() : null)) {
                        socket.send("{\"error\":\"Only the json protocol is served\"}" + RECORD_SEPARATOR);
                        socket.close();
                        return;
                    }
                    channel = new CoreChannel(socket);
                    socket.setAttachment(channel);
                    channels.put(channel.id, channel);
                    socket.send("{}" + RECORD_SEPARATOR);
                    continue;
                }
                switch (message.get("type").getAsInt()) {
                    case 1:
                        // An invocation without an invocationId runs nothing here, while ASP.NET
                        // Core SignalR still invokes such a fire-and-forget call and only sends no
                        // completion.
                        if (message.has("invocationId")) {
                            JsonObject completion = new JsonObject();
                            completion.addProperty("type", 3);
                            completion.add("invocationId", message.get("invocationId"));
                            if ("GetConnectionId".equals(message.get("target").getAsString())) {
                                completion.addProperty("result", channel.id);
                            } else {
                                completion.addProperty("error", "Unknown hub method " + message.get("target").getAsString());
                            }
                            socket.send(completion + RECORD_SEPARATOR);
                        }
                        break;
                    case 6:
                        // Pings are only echoed; this hub never sends its own on a timer, unlike
                        // ASP.NET Core SignalR, which pings the client at its keep-alive interval.
                        socket.send("{\"type\":6}" + RECORD_SEPARATOR);
                        break;
                    case 7:
                        socket.close();
                        break;
                    // Stream invocations and their cancellations (types 4 and 5) are ignored here,
                    // while ASP.NET Core SignalR handles them.
                    default:
                        break;
                }
            }
        }

        /** The core client sends its records as binary frames of UTF-8 text. */
        @Override
        public void onMessage(WebSocket socket, ByteBuffer bytes) {
            onMessage(socket, StandardCharsets.UTF_8.decode(bytes).toString());
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            CoreChannel channel = socket.getAttachment();
            if (channel != null) {
                channels.remove(channel.id);
                forget(channel);
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                e.printStackTrace();
            }
        }
    }

    private static class CoreChannel extends Channel {
        final WebSocket socket;

        CoreChannel(WebSocket socket) {
            this.socket = socket;
        }

        @Override
        void alert(String threadJson) {
            JsonObject invocation = new JsonObject();
            invocation.addProperty("type", 1);
            invocation.addProperty("target", "AlertNewMessage");
            JsonArray arguments = new JsonArray();
            arguments.add(threadJson);
            invocation.add("arguments", arguments);
            if (socket.isOpen()) {
                socket.send(invocation + RECORD_SEPARATOR);
            }
        }
    }

    // endregion

    // region legacy

    private class LegacyChannel extends Channel {
        final String token = UUID.randomUUID().toString();
        final CountDownLatch closed = new CountDownLatch(1);
        OutputStream out;
        volatile boolean started;

        /** Writes one event; a stream that can't be written to is closed. */
        void send(String data) {
            boolean sent;
            synchronized (this) {
                try {
                    out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    sent = true;
                } catch (IOException e) {
                    sent = false;
                }
            }
            if (!sent) {
                close();
            }
        }

        @Override
        void alert(String threadJson) {
            if (!started) {
                return;
            }
            JsonObject hubMessage = new JsonObject();
            hubMessage.addProperty("H", HUB);
            hubMessage.addProperty("M", "AlertNewMessage");
            JsonArray arguments = new JsonArray();
            arguments.add(threadJson);
            hubMessage.add("A", arguments);
            JsonObject event = new JsonObject();
            event.addProperty("C", UUID.randomUUID().toString());
            JsonArray messages = new JsonArray();
            messages.add(hubMessage);
            event.add("M", messages);
            send(event.toString());
        }

        void close() {
            channels.remove(id);
            forget(this);
            closed.countDown();
        }

        /** The event stream: "initialized", then keep-alives and alerts until the connection ends. */
        void stream(OutputStream stream) throws IOException {
            synchronized (this) {
                out = stream;
            }
            send("initialized");
            try {
                while (!closed.await(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS)) {
                    send("{}");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A new connection, if the client joins this hub. */
    private JsonObject negotiate(Request r) {
        JsonElement hubs = JsonParser.parseString(String.valueOf(r.query("connectionData")));
        boolean joins = false;
        for (JsonElement hub : hubs.isJsonArray() ? hubs.getAsJsonArray() : new JsonArray()) {
            joins |= HUB.equalsIgnoreCase(hub.getAsJsonObject().get("name").getAsString());
        }
        if (!joins) {
            throw new Fail(400, "Unknown hub");
        }
        LegacyChannel channel = new LegacyChannel();
        channels.put(channel.id, channel);
        JsonObject answer = new JsonObject();
        answer.addProperty("Url", "/signalr");
        answer.addProperty("ConnectionId", channel.id);
        answer.addProperty("ConnectionToken", channel.token);
        answer.addProperty("ProtocolVersion", "1.5");
        answer.addProperty("TryWebSockets", false);
        answer.addProperty("KeepAliveTimeout", (double) KEEP_ALIVE_SECONDS * 2);
        return answer;
    }

    private LegacyChannel legacy(Request r) {
        for (Channel channel : channels.values()) {
            if (channel instanceof LegacyChannel && ((LegacyChannel) channel).token.equals(r.query("connectionToken"))) {
                return (LegacyChannel) channel;
            }
        }
        throw new Fail(400, "Unknown connection token");
    }

    private Reply connect(Request r) {
        // Only server-sent events are served, whereas ASP.NET SignalR also offers WebSockets,
        // forever frame and long polling; negotiate's TryWebSockets false keeps the client off
        // WebSockets.
        if (!"serverSentEvents".equals(r.query("transport"))) {
            throw new Fail(400, "Only server-sent events are served");
        }
        LegacyChannel channel = legacy(r);
        Reply reply = new Reply(200, "text/event-stream; charset=utf-8", "");
        reply.writer = channel::stream;
        return reply;
    }

    // endregion
}
