/*
 * End-to-end tests of personal messages through the UI against the test server: the inbox list and
 * its unread count, reading a message and opening or sharing its attachments, reply, reply all and
 * forward, composing, drafts, paging, contact search, refusing incomplete messages, leaving
 * compose, and the view screen's lifecycle and errors. Helpers sign in as a user whose Messages
 * tab lists personal messages, walk from screen to screen with follow, and read results back from
 * the server's data under its lock. Each test checks both what the screens show and what the
 * server ends up holding.
 */
package seltavan.app.messages.personal_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import seltavan.app.R;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.testing.AppHarness;
import seltavan.standin.StandInServer;

public class PersonalMessagesTest extends AppHarness {

    /** Maja's profile has personal messages and not instant messages, so her Messages tab lists them. */
    private ActivityMainUI openInbox() {
        // Waiting for a known subject makes sure the first page has loaded before the test reads
        // the list.
        ActivityMainUI main = startSignedIn("maja", "fjord-51");
        waitUntil(() -> texts(main).contains("Field trip on Friday"));
        return main;
    }

    private static ActivityPersonalMessageView openMessage(ActivityMainUI main, String subject) {
        tap(main, subject);
        ActivityPersonalMessageView view = follow(ActivityPersonalMessageView.class);
        // Waits until the subject is shown, which means the message body has loaded from the
        // server.
        waitUntil(() -> texts(view).contains(subject));
        return view;
    }

    private static ActivityPersonalMessageCompose compose(ActivityMainUI main) {
        // Selects the Messages tab before pressing the floating button, whose press then opens
        // compose.
        tap(main, messagesTab(main));
        main.getFloatingActionButton().performClick();
        return follow(ActivityPersonalMessageCompose.class);
    }

    private static String messagesTab(ActivityMainUI main) {
        // Matches on the prefix because the label carries the unread count when there is one:
        // "MESSAGES (1)" before the message is read, "MESSAGES" after.
        return texts(main).stream().filter(t -> t.startsWith("MESSAGES")).findFirst().get();
    }

    private static void addRecipient(ActivityPersonalMessageCompose compose, String typed, String name) {
        // Types a query into the To field, waits for the name to show among the search results,
        // then taps it to add that person.
        type(compose.findViewById(R.id.edit_text_to_content), typed);
        waitUntil(() -> texts(compose).contains(name));
        tap(compose, name);
    }

    private static void write(ActivityPersonalMessageCompose compose, String subject, String text) {
        type(compose.findViewById(R.id.edit_text_number_input_field_input), subject);
        type(compose.findViewById(R.id.edit_text_compose_main_content), text);
    }

    private static void send(ActivityPersonalMessageCompose compose) {
        compose.findViewById(R.id.view_personal_message_compose_send).performClick();
    }

    /** Presses back on compose and answers the save-or-discard question. */
    private static void leave(ActivityPersonalMessageCompose compose, int button) {
        // The back press raises the save-or-discard dialog; in these tests BUTTON_POSITIVE keeps a
        // draft and BUTTON_NEGATIVE drops it.
        compose.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The messages that a person has on the stand-in server. */
    private List<JsonObject> inboxOf(long personId) {
        // Copies matching messages into a new list while the server's lock is held, so the caller
        // can read them after the lock is released.
        List<JsonObject> mine = new ArrayList<>();
        synchronized (server) {
            StandInServer.filter(server.list("PersonalMessages"), m -> m.get("OwnerId").getAsLong() == personId)
                .forEach(m -> mine.add(m.getAsJsonObject()));
        }
        return mine;
    }

    /** Taps the item of the open popup menu that has this title. */
    private static void tapPopupItem(String title) {
        // A popup menu opens in its own window, outside the activity's view tree, so every window
        // root is read from WindowManagerGlobal's mViews by reflection.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
            AppHarness.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        for (View root : roots) {
            ListView list = findList(root);
            // The null check in the loop condition skips roots that hold no ListView; only the
            // first ListView of each root is searched.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Compares each adapter item's toString with the title, so the first item with
                // equal text is clicked.
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    return;
                }
            }
        }
        // Reached only when no root's list has an item with this title.
        throw new AssertionError("No popup item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search in child order; the view passed in counts too, and null means no
        // ListView anywhere below it.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // region the jobs

    @Test
    public void theInboxListsTheMessagesNewestFirstWithTheUnreadCount() {
        ActivityMainUI main = openInbox();
        List<String> texts = texts(main);
        // Newest first: the newer subject must come before the older one.
        assertTrue(texts.indexOf("Field trip on Friday") < texts.indexOf("Lunch duty"));
        assertTrue(texts.contains("We leave from the main gate at 8. Bring the signed form."));
        // The count in brackets is the number of unread messages, here 1.
        assertEquals("MESSAGES (1)", messagesTab(main));
    }

    @Test
    public void aMessageIsMarkedReadAndItsAttachmentsOpenOrAreShared() throws Exception {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageView view = openMessage(main, "Field trip on Friday");
        // Opening the message must mark it read on the server; after that the tab label loses its
        // count.
        waitUntil(() -> server.find("PersonalMessages", "MessageId", 9001).get("IsRead").getAsBoolean());
        assertEquals("MESSAGES", messagesTab(main));
        assertTrue(texts(view).containsAll(List.of("Anna Berg", "packing-list.txt", "consent-form.docx")));

        tap(view, "packing-list.txt");
        // A text attachment opens in the media screen with a path to the downloaded file, and the
        // file's contents are read back here.
        Intent shown = awaitStarted(ActivityDisplayMedia.class);
        assertEquals("Boots, lunch, rain jacket", new String(Files.readAllBytes(new File(shown.getStringExtra("key_file_path")).toPath())));

        tap(view, "consent-form.docx");
        // A file the app does not show itself is shared through a chooser; the inner intent's
        // stream must be a content URI whose authority is the app's package name.
        Intent chooser = awaitStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(view.getPackageName(), shared.getAuthority());
    }

    @Test
    public void aMessageIsAnsweredByReplyReplyAllAndForward() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageView view = openMessage(main, "Field trip on Friday");

        view.findViewById(R.id.replyImageView).performClick();
        ActivityPersonalMessageCompose reply = follow(ActivityPersonalMessageCompose.class);
        // A reply is addressed to the sender alone, with "Re: " in front of the subject.
        assertTrue(texts(reply).containsAll(List.of("Anna Berg", "Re: Field trip on Friday")));
        assertFalse(texts(reply).contains("Per Holt"));

        view.findViewById(R.id.messageImageView).performClick();
        // messageImageView opens the popup menu, and its items are reached through tapPopupItem.
        tapPopupItem("Reply all");
        ActivityPersonalMessageCompose replyAll = follow(ActivityPersonalMessageCompose.class);
        assertTrue(texts(replyAll).containsAll(List.of("Anna Berg", "Per Holt")));
        // Reply all takes in the other recipients but leaves out the signed-in user's own name.
        assertFalse(texts(replyAll).contains("Maja Vik"));

        view.findViewById(R.id.messageImageView).performClick();
        tapPopupItem("Forward");
        ActivityPersonalMessageCompose forward = follow(ActivityPersonalMessageCompose.class);
        assertTrue(texts(forward).contains("Fwd: Field trip on Friday"));
        addRecipient(forward, "Per", "Per Holt");
        send(forward);
        // 802 is the person id of the recipient just added; the wait ends when the forwarded copy
        // reaches that inbox.
        waitUntil(() -> inboxOf(802).size() == 1);
        assertEquals("Fwd: Field trip on Friday", inboxOf(802).get(0).get("Subject").getAsString());
        // The server marks the original message as forwarded.
        assertTrue(server.find("PersonalMessages", "MessageId", 9001).has("LastForwardedDateTime"));
    }

    @Test
    public void aNewMessageGoesToTheChosenRecipients() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageCompose compose = compose(main);
        addRecipient(compose, "Per", "Per Holt");
        addRecipient(compose, "Anna", "Anna Berg");
        // Tapping a name that is already added takes it off again: the sent message has a single
        // id in ToIds, and the second person's inbox stays empty.
        tap(compose, "Anna Berg");
        write(compose, "Parents' evening", "It starts at six.");
        send(compose);

        waitUntil(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, compose hands control back to the main screen.
        awaitStarted(ActivityMainUI.class);
        JsonObject sent = inboxOf(802).get(0);
        assertEquals("Parents' evening", sent.get("Subject").getAsString());
        assertTrue(sent.get("Text").getAsString().contains("It starts at six."));
        assertEquals(1, sent.getAsJsonArray("ToIds").size());
        assertTrue(inboxOf(501).isEmpty());
    }

    @Test
    public void aKeptDraftShowsFirstOpensBackIntoComposeAndGoesWhenSent() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageCompose compose = compose(main);
        addRecipient(compose, "Per", "Per Holt");
        write(compose, "Choir practice", "Moved to Thursday.");
        leave(compose, DialogInterface.BUTTON_POSITIVE);

        waitUntil(() -> texts(main).contains("Choir practice"));
        List<String> texts = texts(main);
        // Drafts are listed under a "Draft" label and ahead of every received message.
        assertTrue(texts.indexOf("Draft") < texts.indexOf("Choir practice"));
        assertTrue(texts.indexOf("Choir practice") < texts.indexOf("Field trip on Friday"));

        tap(main, "Choir practice");
        ActivityPersonalMessageCompose draft = follow(ActivityPersonalMessageCompose.class);
        assertTrue(texts(draft).containsAll(List.of("Per Holt", "Choir practice")));
        send(draft);
        // Sending a draft takes it out of the list.
        waitUntil(() -> !texts(main).contains("Choir practice"));
        assertEquals("Choir practice", inboxOf(802).get(0).get("Subject").getAsString());
    }

    // endregion

    // region the rules these rest on

    @Test
    public void draftsComeFirstNewestFirstThenTheMessagesPageByPage() {
        // Adds 45 copies of message 9002 with ids 9100 to 9144, each one minute older than the one
        // before, so the inbox grows past one page.
        for (int i = 0; i < 45; i++) {
            JsonObject old = server.find("PersonalMessages", "MessageId", 9002).deepCopy();
            old.addProperty("MessageId", 9100 + i);
            old.addProperty("Subject", "Notice " + i);
            old.addProperty("DateReceived", Instant.parse("2024-01-01T00:00:00Z").minusSeconds(60L * i).toString());
            server.list("PersonalMessages").add(old);
        }
        JsonObject newest = server.find("PersonalMessages", "MessageId", 9002).deepCopy();
        newest.addProperty("MessageId", 9200);
        newest.addProperty("Subject", "Sent tomorrow");
        // Dated one day ahead, this is the newest message, so the assertions below check that
        // drafts still come before it.
        newest.addProperty("DateReceived", Instant.now().plusSeconds(86400).toString());
        server.list("PersonalMessages").add(newest);
        ActivityMainUI main = openInbox();
        for (String subject : new String[]{"Older draft", "Newer draft"}) {
            PersonalMessage draft = PersonalMessage.makeNew();
            draft.setSubject(subject);
            // Drafts are saved through the controller rather than the UI; the wait lets the clock
            // tick past the save time so the two drafts never share a millisecond and their order
            // is fixed.
            PersonalMessageDraftController.getInstance().saveDraft(draft);
            long saved = System.currentTimeMillis();
            waitUntil(() -> System.currentTimeMillis() > saved);
        }
        // The drafts were saved outside the screen, so the list is refreshed for them to appear.
        ActivityMainUI.refreshMessageList(main);
        waitUntil(() -> texts(main).contains("Newer draft"));

        List<String> texts = texts(main);
        assertTrue(texts.indexOf("Newer draft") < texts.indexOf("Older draft"));
        assertTrue(texts.indexOf("Older draft") < texts.indexOf("Sent tomorrow"));
        assertTrue(texts.indexOf("Sent tomorrow") < texts.indexOf("Field trip on Friday"));

        tap(main, messagesTab(main));
        BaseRecycleView list = main.findViewById(R.id.listViewWithPagination).findViewById(R.id.baseRecycleViewId);
        // 42 is the two drafts plus a first page of 40 messages; the server holds 48 messages (2
        // seeded, 45 copies and the future one), so after the scroll the count becomes 2 + 48 =
        // 50.
        assertEquals(42, list.getAdapter().getItemCountExcludingTemporaryItemsAndText());
        // Scrolling far past the end reaches the bottom of the list, which loads the next page.
        list.scrollBy(0, 1000000);
        waitUntil(() -> list.getAdapter().getItemCountExcludingTemporaryItemsAndText() == 50);
    }

    @Test
    public void theContactSearchSendsTheQueryOnceEncodedAndLeavesOutWhoIsAdded() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageCompose compose = compose(main);
        // "Per H" holds a space, so the search query has to be sent encoded.
        addRecipient(compose, "Per H", "Per Holt");

        EditText to = compose.findViewById(R.id.edit_text_to_content);
        BaseRecycleView results = compose.findViewById(R.id.compose_contact_search_view_results);
        type(to, "Holt");
        waitUntil(() -> !texts(compose).contains("Searching…"));
        // The only person who matches is already added and is left out, so there are no results,
        // yet the no-match text stays hidden.
        assertEquals(0, results.getAdapter().getItemCountExcludingTemporaryItemsAndText());
        assertFalse(texts(compose).contains("No contacts matched your search."));
        type(to, "Olsen");
        waitUntil(() -> texts(compose).contains("No contacts matched your search."));
        type(to, "Pe");
        // A two-letter query hides the results list at once, with no wait.
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aMessageWithoutRecipientOrTextIsRefused() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageCompose compose = compose(main);
        write(compose, "No one", "Hello?");
        send(compose);
        // With no recipient the send is refused with a toast.
        assertEquals("Add at least one recipient and write a message.", ShadowToast.getTextOfLatestToast());

        addRecipient(compose, "Per", "Per Holt");
        write(compose, "Empty", "");
        // Clears the earlier toast so the next assertion reads one raised by the second send.
        ShadowToast.reset();
        send(compose);
        assertEquals("Add at least one recipient and write a message.", ShadowToast.getTextOfLatestToast());
        // The server still holds only its 2 seeded messages, so neither attempt was posted.
        assertEquals(2, server.list("PersonalMessages").size());
    }

    @Test
    public void leavingComposeDiscardsOrDeletesAndTheTrashIconDeletesADraft() {
        ActivityMainUI main = openInbox();
        ActivityPersonalMessageCompose fresh = compose(main);
        write(fresh, "Never kept", "Gone.");
        leave(fresh, DialogInterface.BUTTON_NEGATIVE);
        awaitStarted(ActivityMainUI.class);
        // Reloads drafts from storage, so the check sees what was actually kept rather than what
        // is held in memory.
        PersonalMessageDraftController.getInstance().loadDraftCache();
        assertTrue(PersonalMessageDraftController.getInstance().getListOfDraftPreviews().isEmpty());

        for (String subject : new String[]{"Kept then discarded", "Kept then trashed"}) {
            ActivityPersonalMessageCompose compose = compose(main);
            write(compose, subject, "Some text.");
            leave(compose, DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> texts(main).contains(subject));
        }
        tap(main, "Kept then discarded");
        // Discarding when leaving an existing draft deletes that draft.
        leave(follow(ActivityPersonalMessageCompose.class), DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> !texts(main).contains("Kept then discarded"));

        // findViewById returns the first trash icon in the list; since drafts are listed newest
        // first, that is the draft kept last.
        main.findViewById(R.id.listViewWithPagination).findViewById(R.id.personal_message_trash_icon).performClick();
        waitUntil(() -> !texts(main).contains("Kept then trashed"));
        assertEquals("Draft deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(main).contains("Field trip on Friday"));
    }

    @Test
    public void aMessageLeftWhileItLoadsTakesItsSpinnerAlongAndIsNotFilledInLater() {
        openInbox();
        // Built directly with a message id, so setup shows the loading dialog while the message is
        // still being fetched.
        ActivityController<ActivityPersonalMessageView> view = Robolectric.buildActivity(ActivityPersonalMessageView.class,
            new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalMessageView.class).putExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 9001L)).setup();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Destroying the screen must dismiss its dialog along with it.
        view.pause().stop().destroy();
        assertFalse(spinner.isShowing());
        // Lets the pending server answers arrive and runs their callbacks, then checks that the
        // destroyed screen was not filled in.
        awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(view.get()).contains("Field trip on Friday"));
    }

    @Test
    public void aMessageThatCannotBeHadSendsTheUserBack() {
        openInbox();
        // The server cannot provide message 404, so the screen shows the error toast and sends the
        // user back to the main screen.
        start(ActivityPersonalMessageView.class, new Intent().putExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 404L));
        waitUntil(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        awaitStarted(ActivityMainUI.class);
    }

    // endregion
}
