/*
 * Covers the screen of a single instant message thread against the server's message and thread
 * records. It checks loading recent messages and older ones on scroll, fetching newer ones when
 * the screen returns to the foreground, and the read marker. It also covers sending text and
 * attachments, the long-press actions on a message, reply, forward and download, closing and
 * opening replies, renaming, leaving, hiding a person, and the banners shown when sending is not
 * possible. Other users' actions are made directly on the server, and each result is checked both
 * on screen and in the stored records.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;

public class ActivityInstantMessageThreadTest extends InstantMessagesHarness {

    /**
     * Reads the thread record's LastRead map, which is keyed by person id as a string, and returns
     * that person's last read message id.
     */
    private long lastReadOf(long threadId, long personId) {
        return server.find("ImThreads", "InstantMessageThreadId", threadId).getAsJsonObject("LastRead").get(String.valueOf(personId)).getAsLong();
    }

    /**
     * Takes the id of the last message from a thread JSON object, such as the one a send returns.
     */
    private static long messageIdOf(com.google.gson.JsonObject thread) {
        return thread.getAsJsonObject("LastMessage").get("MessageId").getAsLong();
    }

    @Test
    public void aThreadShowsItsLastMessagesOlderOnesAtTheTopNewerOnesOnReturnAndMarksTheLastRead() {
        long last = 0;
        // Forty-five new messages are sent first, so the older seeded messages are expected to
        // arrive only as the list is scrolled up.
        for (int i = 1; i <= 45; i++) {
            last = messageIdOf(sendAs("olav", 1411, "Note " + i));
        }
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Olav Dahl");
        waitUntil(() -> texts(screen).contains("Note 45"));
        // A final copy is needed because the lambda cannot capture last, which the loop reassigns.
        long seen = last;
        waitUntil(() -> lastReadOf(1411, 501) == seen);

        BaseRecycleView rows = screen.findViewById(R.id.recycleView);
        // Each check scrolls up another 5000 pixels, giving the screen the chance to load older
        // messages until the seeded one appears.
        waitUntil(() -> {
            rows.scrollBy(0, -5000);
            return texts(screen).contains("Did you get the lab report?");
        });

        // The screen is stopped while a new message arrives and then brought back. Returning to
        // the foreground must fetch it, and it is reached through the scroll-to-bottom button.
        thread.pause().stop();
        long newer = messageIdOf(sendAs("olav", 1411, "Back soon"));
        thread.restart().start().resume();
        waitUntil(() -> screen.findViewById(R.id.scrollToBottomFab).isShown());
        screen.findViewById(R.id.scrollToBottomFab).performClick();
        waitUntil(() -> texts(screen).contains("Back soon"));
        // The read marker must then advance to the newer message's id.
        waitUntil(() -> lastReadOf(1411, 501) == newer);
    }

    @Test
    public void aTextAndAnUploadedAttachmentAreSentAndShow() throws Exception {
        // Granted beforehand, so that pressing the attachment button does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        waitUntil(() -> texts(screen).contains("Bring boots."));
        send(screen, "Pack snacks");
        waitUntil(() -> texts(screen).contains("Pack snacks"));

        // The file is written to the screen's cache directory and returned as a file URI, as if
        // chosen in the picker activity that the button started.
        File file = new File(screen.getCacheDir(), "packing-list.txt");
        Files.write(file.toPath(), "boots, tent".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.input_message_attachment_button).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        aMomentLater();
        // The upload waits on a confirmation dialog, and its positive button sends the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row shows the file name without its extension, while the server record keeps the
        // full name.
        waitUntil(() -> texts(screen).contains("packing-list"));
        JsonObject sent = server.find("ImMessages", "AttachmentName", "packing-list.txt");
        assertEquals(1412, sent.get("InstantMessageThreadId").getAsLong());
    }

    @Test
    public void aLongPressStarsCopiesEditsAndDeletesOnesOwnMessage() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        waitUntil(() -> texts(screen).contains("Where shall we go?"));
        longPress(screen, "Where shall we go?");
        // Starring adds the user to the message's StarredBy list on the server and shows the star
        // icon on that row.
        tap(ShadowDialog.getLatestDialog(), "Star");
        waitUntil(() -> rowOf(screen, "Where shall we go?").findViewById(R.id.star).isShown());
        assertEquals("[501]", server.find("ImMessages", "MessageId", 14104).get("StarredBy").toString());

        longPress(screen, "Where shall we go?");
        // Once a message is starred, the same menu offers to remove the star.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Remove star"));
        tap(ShadowDialog.getLatestDialog(), "Copy text");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Where shall we go?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(screen, "Where shall we go?");
        // Edit loads the text into the input; sending then updates the same message, marks it as
        // edited and empties the input.
        tap(ShadowDialog.getLatestDialog(), "Edit");
        waitUntil(() -> ((EditText) screen.findViewById(R.id.input_message_content)).getText().toString().equals("Where shall we go?"));
        send(screen, "Where shall we meet?");
        waitUntil(() -> ((EditText) screen.findViewById(R.id.input_message_content)).getText().length() == 0);
        assertTrue(texts(screen).contains("Where shall we meet?"));
        assertTrue(server.find("ImMessages", "MessageId", 14104).get("IsEdited").getAsBoolean());

        longPress(screen, "Where shall we meet?");
        // Delete asks for confirmation, and the row then shows a deleted-message notice in place
        // of the text.
        tap(ShadowDialog.getLatestDialog(), "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> texts(screen).contains("This message was deleted"));
        assertFalse(texts(screen).contains("Where shall we meet?"));
    }

    @Test
    public void aReplyGoesToTheAuthorAloneAndAForwardToThePickedThread() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        waitUntil(() -> texts(screen).contains("The coast!"));
        longPress(screen, "The coast!");
        // A reply from this group thread opens a one-to-one thread with the author, which shows
        // both the reply and the quoted message.
        tap(ShadowDialog.getLatestDialog(), "Reply");
        ActivityComposeReplyMessage reply = follow(ActivityComposeReplyMessage.class);
        assertTrue(texts(reply).contains("Reply to Siri Moe"));
        send(reply, "Which beach?");
        ActivityInstantMessageThread oneToOne = follow(ActivityInstantMessageThread.class);
        waitUntil(() -> texts(oneToOne).contains("Which beach?") && texts(oneToOne).contains("The coast!"));
        assertTrue(texts(oneToOne).contains("Siri Moe"));

        // The group thread screen is still open, so the forward starts from the same row.
        longPress(screen, "The coast!");
        tap(ShadowDialog.getLatestDialog(), "Forward");
        ActivityPickThreadToForwardTo pick = follow(ActivityPickThreadToForwardTo.class);
        waitUntil(() -> texts(pick).contains("Olav Dahl"));
        tap(pick, "Olav Dahl");
        ActivityComposeForwardMessage forward = follow(ActivityComposeForwardMessage.class);
        assertTrue(texts(forward).contains("Forward to Olav Dahl"));
        send(forward, "Look at this");
        ActivityInstantMessageThread destination = follow(ActivityInstantMessageThread.class);
        waitUntil(() -> texts(destination).contains("Look at this") && texts(destination).contains("The coast!"));
        // The forward is stored in the thread that was picked and points at the original message
        // through ChildMessageId.
        JsonObject forwarded = server.find("ImMessages", "Text", "Look at this");
        assertEquals(1411, forwarded.get("InstantMessageThreadId").getAsLong());
        assertEquals(14105, forwarded.get("ChildMessageId").getAsLong());
    }

    @Test
    public void anAttachmentIsDownloadedFromItsAddress() {
        // Storage write permission is granted so the download can start; the DownloadManager
        // shadow records each enqueued request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Olav Dahl");
        waitUntil(() -> texts(screen).contains("report"));
        longPress(screen, "report");
        tap(ShadowDialog.getLatestDialog(), "Download");
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        // A query with no filter returns the queued downloads, and its first row holds the single
        // request.
        Cursor download = downloads.query(new DownloadManager.Query());
        download.moveToFirst();
        // The download address joins the server address with the attachment's path.
        assertEquals(server.url() + "/im/attachments/seed-report/report.pdf", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /**
     * True only when the thread record has the admin-only flag set to true; a missing flag counts
     * as open.
     */
    private boolean closed(long threadId) {
        JsonObject thread = server.find("ImThreads", "InstantMessageThreadId", threadId);
        return thread.has("OnlyThreadAdminCanSendToThread") && thread.get("OnlyThreadAdminCanSendToThread").getAsBoolean();
    }

    @Test
    public void closingAndOpeningRepliesAsksWhatItDoes() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        // One menu item toggles both ways and its title names the next action, so waiting for the
        // title waits until the screen knows the thread's current setting.
        awaitMenuItem(screen, R.id.instant_message_thread_permissions, "Let only administrators write");
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_permissions);
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Only administrators will be able to write in this conversation.", shadowOf(close).getMessage().toString());
        assertEquals("Close conversation", close.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the stored flag and the on-screen notice must change before the test goes on.
        waitUntil(() -> closed(1412) && texts(screen).contains("Only administrators can write in this conversation"));

        awaitMenuItem(screen, R.id.instant_message_thread_permissions, "Let everybody write");
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_permissions);
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Everybody will be able to write in this conversation again.", shadowOf(open).getMessage().toString());
        assertEquals("Open conversation", open.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reopening must clear the flag and bring back the message input.
        waitUntil(() -> !closed(1412) && screen.findViewById(R.id.input_message_content).isShown());
    }

    @Test
    public void aRenameIsKeptOnTheServerAndLeavingTakesTheThreadOffTheList() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        awaitMenuItem(screen, R.id.instant_message_thread_edit_name, "Edit conversation name");
        // Saving the rename dialog must update both the toolbar title and the name stored on the
        // server.
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_edit_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename.findViewById(R.id.edit_thread_name), "Coast trip");
        rename.findViewById(R.id.edit_name_save_button).performClick();
        waitUntil(() -> "Coast trip".contentEquals(((Toolbar) screen.findViewById(R.id.toolbar_main_ui)).getTitle()));
        assertEquals("Coast trip", server.find("ImThreads", "InstantMessageThreadId", 1412).get("Name").getAsString());

        // Leaving asks for confirmation, then closes the screen and removes the user from the
        // participant ids. The main list must then drop the renamed thread while keeping the
        // others.
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_leave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("[1401,1402]", server.find("ImThreads", "InstantMessageThreadId", 1412).get("ParticipantIds").toString());
        waitUntil(() -> !texts(main).contains("Coast trip") && texts(main).contains("Notices"));
    }

    @Test
    public void hidingAPersonsMessagesShowsTheBannerAndKeepsTheirNewMessagesAwayUntilShownAgain() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Olav Dahl");
        awaitMenuItem(screen, R.id.instant_message_thread_block, "Hide messages from this person");
        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_block);
        // Hiding shows a banner in place of the input, and the menu item then offers to show the
        // messages again.
        waitUntil(() -> texts(screen).contains("You have hidden the messages of Olav Dahl"));
        assertFalse(screen.findViewById(R.id.input_message_content).isShown());
        awaitMenuItem(screen, R.id.instant_message_thread_block, "Show messages from this person");
        sendAs("olav", 1411, "Psst");
        // A message sent while its author is hidden is left out of the server's own thread
        // response for this user, which is checked by calling the endpoint directly.
        assertFalse(callAs("anna", "GET", "messagethreads/1411/v2?maxMessages=40", null).toString().contains("Psst"));

        shadowOf(screen).clickMenuItem(R.id.instant_message_thread_block);
        awaitMenuItem(screen, R.id.instant_message_thread_block, "Hide messages from this person");
        // After showing again, cycling the screen through stop and restart reloads the thread,
        // which must now include the message that was held back.
        thread.pause().stop().restart().start().resume();
        waitUntil(() -> texts(screen).contains("Psst"));
    }

    @Test
    public void theBannerTellsWhoCannotReceiveAndWhenSendingIsRefused() {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread toTor = openThread("Tor Viken");
        // A thread with a person who cannot receive messages shows a banner and no input.
        waitUntil(() -> texts(toTor).contains("This person cannot receive messages"));
        assertFalse(toTor.findViewById(R.id.input_message_content).isShown());
        toTor.finish();

        ActivityInstantMessageThread notices = openThread("Notices");
        waitUntil(() -> notices.findViewById(R.id.input_message_content).isShown());
        // Another user turns replies off on the server after the screen has loaded, so the input
        // is still shown. The send must be refused with a notice, and nothing is stored.
        callAs("olav", "PUT", "messagethreads/1413/toggleEnableDisableReplies/v1", "{\"RepliesAreEnabled\":false}");
        send(notices, "Can I bring a friend?");
        waitUntil(() -> texts(notices).contains("You cannot send messages to Notices"));
        assertEquals(null, server.find("ImMessages", "Text", "Can I bring a friend?"));
    }

    /**
     * Writes a zero-filled file of the given size in bytes and returns it to the screen as the
     * picker's result, which starts the same checks as a real pick.
     */
    private void pickAttachment(ActivityInstantMessageThread screen, String name, int size) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        screen.findViewById(R.id.input_message_attachment_button).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void anAttachmentOfAForbiddenTypeOrTooLargeIsRefusedBeforeUpload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread screen = openThread("Trip planning");
        waitUntil(() -> texts(screen).contains("Bring boots."));
        // The file is only ten bytes, so the refusal comes from its type, not its size.
        pickAttachment(screen, "setup.exe", 10);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This type of file is not allowed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // 2 * 1048576 bytes is 2 MB, over the 1 MB limit named in the dialog, and the file never
        // reaches the server.
        pickAttachment(screen, "film.mp4", 2 * 1048576);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Files can be at most 1 MB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, server.find("ImMessages", "AttachmentName", "film.mp4"));
    }
}
