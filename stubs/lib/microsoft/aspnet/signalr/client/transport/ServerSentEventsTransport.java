/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * ServerSentEventsTransport: reads the server's pushes from one long HTTP response in the
 * text/event-stream format, one "data:" event per message.
 */
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;

public class ServerSentEventsTransport {
    public static final String NAME = "serverSentEvents";

    private final Logger logger;
    private volatile HttpURLConnection connection;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    /**
     * Opens the event stream at url and reads it on a thread of its own. The data of each event
     * goes to onData; when the stream ends, onClosed gets the error, or null if the server closed
     * it.
     */
    public void connect(String url, Consumer<String> onData, Consumer<Throwable> onClosed) throws IOException {
        HttpURLConnection connection = Platform.openConnection(url);
        connection.setRequestProperty("Accept", "text/event-stream");
        connection.setReadTimeout(0);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("The event stream could not be opened: HTTP " + responseCode);
        }
        this.connection = connection;
        logger.log("Event stream open", LogLevel.Verbose);
        Thread readThread = new Thread(() -> read(connection, onData, onClosed), "SignalR event stream");
        readThread.setDaemon(true);
        readThread.start();
    }

    private void read(HttpURLConnection connection, Consumer<String> onData, Consumer<Throwable> onClosed) {
        Throwable error = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line ends an event; its data lines are joined with line breaks.
                if (line.isEmpty()) {
                    if (data.length() > 0) {
                        onData.accept(data.toString());
                        data.setLength(0);
                    }
                } else if (line.startsWith("data:")) {
                    String value = line.substring(5);
                    if (data.length() > 0) {
                        data.append('\n');
                    }
                    data.append(value.startsWith(" ") ? value.substring(1) : value);
                }
                // Comments (":") and the event, id and retry fields carry nothing SignalR uses.
            }
        } catch (IOException e) {
            error = e;
        }
        logger.log("Event stream closed", LogLevel.Verbose);
        onClosed.accept(error);
    }

    // Ends the stream; the read thread then reports it closed. Closing waits for the read under
    // way (until the next event or keep-alive), so it runs on a thread of its own: the caller, such
    // as the UI thread at sign-out, doesn't wait.
    public void abort() {
        HttpURLConnection connection = this.connection;
        this.connection = null;
        if (connection != null) {
            new Thread(connection::disconnect, "SignalR event stream abort").start();
        }
    }
}
