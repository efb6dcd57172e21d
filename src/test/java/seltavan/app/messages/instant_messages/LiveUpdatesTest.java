/*
 * Checks that live updates reach the app: once the signed-in user's app registers on the "core"
 * hub, a message that another user posts through the REST API shows as a "name: text" preview in
 * the list and as a line in the open thread. The other two tests change the server's ImSettings
 * before the app starts, either by setting SignalRServiceVersion to 0 or by pointing
 * SignalRHubEndpoint at a port nothing listens on, and in each case expect the app to register on
 * "legacy" and still receive messages.
 */
package seltavan.app.messages.instant_messages;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

public class LiveUpdatesTest extends InstantMessagesHarness {

    @Test
    public void aMessageFromAnotherPersonShowsInTheListAndInTheOpenThread() {
        openMessages("anna", "north-2024");
        awaitHub(501, "core");
        sendAs("siri", 1412, "Tents are booked");
        waitUntil(() -> texts(main).contains("Siri Moe: Tents are booked"));

        ActivityInstantMessageThread thread = openThread("Olav Dahl");
        waitUntil(() -> texts(thread).contains("Yes, reading it now."));
        sendAs("olav", 1411, "Are you there?");
        waitUntil(() -> texts(thread).contains("Are you there?"));
    }

    @Test
    public void theOlderClientTakesOverWhenTheSettingsSaySo() {
        server.data.getAsJsonObject("ImSettings").addProperty("SignalRServiceVersion", 0);
        openMessages("anna", "north-2024");
        awaitHub(501, "legacy");
        ActivityInstantMessageThread thread = openThread("Olav Dahl");
        waitUntil(() -> texts(thread).contains("Yes, reading it now."));
        sendAs("olav", 1411, "Are you there?");
        waitUntil(() -> texts(thread).contains("Are you there?"));
    }

    @Test
    public void theOlderClientTakesOverWhenTheCoreHubCannotBeReached() throws IOException {
        // Binding port 0 takes a free port, and try-with-resources closes the socket right away,
        // which leaves a local address where connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            server.data.getAsJsonObject("ImSettings").addProperty("SignalRHubEndpoint", "http://127.0.0.1:" + closed.getLocalPort());
        }
        openMessages("anna", "north-2024");
        awaitHub(501, "legacy");
        sendAs("siri", 1412, "Tents are booked");
        waitUntil(() -> texts(main).contains("Siri Moe: Tents are booked"));
    }
}
