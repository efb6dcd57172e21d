/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * HubProxy: a hub that the connection joins when it starts; the app reads the hub's messages
 * through HubConnection.received.
 */
package microsoft.aspnet.signalr.client.hubs;

public class HubProxy {
    private final String hubName;

    HubProxy(String hubName) {
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }
}
