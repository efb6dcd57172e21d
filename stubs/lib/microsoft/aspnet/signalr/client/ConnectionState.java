/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * ConnectionState: the states a hub connection goes through.
 */
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
