/*
 * Exercises the screen that builds a new instant message thread or adds people to an existing one.
 * It covers searching for and picking recipients, the participant cap and its dialog, removing a
 * picked person, the option to send one message per recipient, and saving added participants by
 * going back. Each test opens the messages tab through the shared harness and reaches the screen
 * from the floating button or from a thread's menu. It then checks the thread and message records
 * stored on the server.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.R;
import seltavan.standin.StandInServer;

public class ActivityCreateOrEditInstantMessageThreadTest extends InstantMessagesHarness {

    /**
     * Types the search text, waits for the matching suggestion to appear and taps it; the screen
     * is returned so a caller can keep using it.
     */
    private ActivityCreateOrEditInstantMessageThread pick(ActivityCreateOrEditInstantMessageThread screen, String search, String label) {
        type(screen.findViewById(R.id.activity_create_message_users_input), search);
        waitUntil(() -> texts(screen).contains(label));
        tap(screen, label);
        return screen;
    }

    @Test
    public void aNewThreadIsMadeWithSearchedRecipientsWithinTheCap() {
        openMessages("anna", "north-2024");
        waitUntil(() -> main.getFloatingActionButton().isShown());
        main.getFloatingActionButton().performClick();
        ActivityCreateOrEditInstantMessageThread create = follow(ActivityCreateOrEditInstantMessageThread.class);
        awaitView(create, R.id.activity_create_message_users_input);
        pick(create, "Biology", "Biology 1");
        pick(create, "Siri M", "Siri Moe");
        // Two picks yield five participants, so a single pick can bring in several people at once.
        waitUntil(() -> texts(create).contains("5 participants"));
        assertTrue(texts(create).contains("Send as individual messages"));

        // One more person would pass the cap, so the pick is refused with a dialog instead of
        // being added.
        pick(create, "Ella", "Ella Foss");
        AlertDialog tooMany = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(tooMany).contains("A conversation cannot have that many participants."));
        tooMany.dismiss();

        // Clearing the search text brings back the participant rows, so their remove buttons can
        // be reached.
        type(create.findViewById(R.id.activity_create_message_users_input), "");
        waitUntil(() -> rowOf(create, "Siri Moe").findViewById(R.id.removeParticipantButton).isShown());
        rowOf(create, "Siri Moe").findViewById(R.id.removeParticipantButton).performClick();
        waitUntil(() -> texts(create).contains("4 participants") && !texts(create).contains("Siri Moe"));
        // Tapping the option switches it, and the thread stored below has type Group with the four
        // remaining participants instead of separate messages.
        tap(create, "Send as individual messages");
        send(create, "Welcome, biologists");

        ActivityInstantMessageThread thread = follow(ActivityInstantMessageThread.class);
        waitUntil(() -> texts(thread).contains("Welcome, biologists"));
        // The new thread is found through its message: first the message record by text, then the
        // thread by that record's thread id.
        JsonObject made = server.find("ImThreads", "InstantMessageThreadId",
            server.find("ImMessages", "Text", "Welcome, biologists").get("InstantMessageThreadId").getAsLong());
        assertEquals("Group", made.get("Type").getAsString());
        assertEquals("[501,1401,1402,1404]", made.get("ParticipantIds").toString());
    }

    @Test
    public void twoRecipientsGetOneMessageEachUnlessAskedOtherwise() {
        openMessages("anna", "north-2024");
        waitUntil(() -> main.getFloatingActionButton().isShown());
        main.getFloatingActionButton().performClick();
        ActivityCreateOrEditInstantMessageThread create = follow(ActivityCreateOrEditInstantMessageThread.class);
        awaitView(create, R.id.activity_create_message_users_input);
        pick(create, "Siri", "Siri Moe");
        pick(create, "Ella", "Ella Foss");
        send(create, "Lab at nine");
        follow(ActivityInstantMessageThread.class);
        // With two recipients and the option left as it was, the same text is stored twice, once
        // for each recipient.
        assertEquals(2, StandInServer.filter(server.list("ImMessages"), m -> m.get("Text").getAsString().equals("Lab at nine")).size());
    }

    @Test
    public void participantsAddedToAThreadCanBeTakenOffBeforeGoingBack() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        awaitMenuItem(screen, R.id.instant_message_thread_add_participants, "Participants");
        // The participant editor opens from the thread's menu, once the menu item has appeared.
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_add_participants);
        ActivityCreateOrEditInstantMessageThread edit = follow(ActivityCreateOrEditInstantMessageThread.class);
        waitUntil(() -> texts(edit).contains("Siri Moe"));
        pick(edit, "Dina", "Dina Holm");
        waitUntil(() -> rowOf(edit, "Dina Holm").findViewById(R.id.removeParticipantButton).isShown());
        // A person picked and then removed before leaving is never saved; only the later pick is
        // sent when the screen is left with back.
        rowOf(edit, "Dina Holm").findViewById(R.id.removeParticipantButton).performClick();
        waitUntil(() -> !texts(edit).contains("Dina Holm"));
        pick(edit, "Ella", "Ella Foss");
        edit.onBackPressed();

        ActivityInstantMessageThread again = follow(ActivityInstantMessageThread.class);
        waitUntil(() -> texts(again).contains("Anna Berg added Ella Foss"));
        // The stored participant list gains only the person still picked when back was pressed,
        // and the thread shows a notice of the addition.
        assertEquals("[501,1401,1402,1404]", server.find("ImThreads", "InstantMessageThreadId", 1412).get("ParticipantIds").toString());
    }
}
