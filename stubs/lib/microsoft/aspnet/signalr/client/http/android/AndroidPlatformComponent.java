/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * AndroidPlatformComponent: the Android side of the client, opening HTTP requests with the
 * platform's own HttpURLConnection.
 */
package microsoft.aspnet.signalr.client.http.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidPlatformComponent {
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", "SignalR (lang=Java; os=android)");
        return connection;
    }
}
