/*
 * Bridges the SignalR client's logger, message and state-change callbacks to
 * SignalRLegacySingleton. Log lines, received JSON messages and connection state changes are each
 * passed straight to the matching singleton method with unchanged arguments. One instance can
 * therefore be registered for all three callbacks, keeping the client's handling in the singleton.
 */
package seltavan.app.messages.instant_messages;

import com.google.gson.JsonElement;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.StateChangedCallback;

public final class SignalRLegacyCallbacks implements Logger, MessageReceivedHandler, StateChangedCallback {
	/**
	 * Every callback delegates to this singleton, so it must be set before the instance is
	 * registered with the connection.
	 */
	public final SignalRLegacySingleton singleton;

	public SignalRLegacyCallbacks(final SignalRLegacySingleton singleton) {
		this.singleton = singleton;
	}

	@Override
	public void log(final String message, final LogLevel level) {
		singleton.logSignalR(message, level);
	}

	@Override
	public void onMessageReceived(final JsonElement json) {
		singleton.onMessageReceived(json);
	}

	@Override
	public void stateChanged(final ConnectionState oldState, final ConnectionState newState) {
		singleton.onConnectionStateChanged(oldState, newState);
	}
}
