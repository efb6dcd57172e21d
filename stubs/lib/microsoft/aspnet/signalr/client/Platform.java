/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * Platform: holds the platform component that the connection and the transport open their HTTP
 * requests with.
 */
package microsoft.aspnet.signalr.client;

import java.io.IOException;
import java.net.HttpURLConnection;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {
    private static AndroidPlatformComponent component;

    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        if (component == null) {
            throw new IllegalStateException("No platform component loaded");
        }
        return component.openConnection(url);
    }
}
