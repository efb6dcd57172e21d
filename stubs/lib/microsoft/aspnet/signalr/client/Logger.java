/*
 * Stand-in for the older ASP.NET SignalR Java client (package microsoft.aspnet.signalr.client),
 * which no package registry serves. Written from the app's calls (SignalRLegacySingleton).
 * Logger: where the connection and the transport report what they do.
 */
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
