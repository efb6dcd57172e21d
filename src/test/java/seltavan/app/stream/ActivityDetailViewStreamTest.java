/*
 * Tests, under Robolectric, the detail screen that a stream row opens. Each test signs Anna in
 * through StreamTest.home, scrolls Home to a row's text, taps it and follows
 * ActivityDetailViewStream. Comments are checked through the container holding one ViewComment per
 * comment and through the harness server's Comments list. The tests also change that list directly
 * to make the server refuse an edit or a delete. Cards that link out are checked by the address
 * the web view loads, each carrying an ssoTicket that starts with Anna's person id 501.
 */
package seltavan.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.R;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.ActivityWebView;
import seltavan.app.courses.ActivityCourseResources;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.testing.AppHarness;

public class ActivityDetailViewStreamTest extends AppHarness {

    /** Signs Anna in, opens Home and taps the row that shows this text. */
    private ActivityDetailViewStream open(String rowText) {
        // scrollTo keeps scrolling until the text is on screen, so the tap can find the row.
        ActivityMainUI main = StreamTest.home(this, "anna", "north-2024");
        StreamTest.scrollTo(main, rowText);
        tap(main, rowText);
        return follow(ActivityDetailViewStream.class);
    }

    private static View comments(ActivityDetailViewStream detail) {
        return detail.findViewById(R.id.commentListViewCOntiner);
    }

    /** Sends what the comment field holds, once the screen's 500 ms guard after loading is over. */
    private static void send(ActivityDetailViewStream detail, String text) {
        // The time is taken at the call, which comes after the screen has loaded, so 600 ms from
        // it is past the 500 ms guard with 100 ms to spare. For example, a call at 10,000 ms
        // clicks only once the clock passes 10,600.
        long loaded = System.currentTimeMillis();
        type(detail.findViewById(R.id.postCommentEditText), text);
        waitUntil(() -> System.currentTimeMillis() > loaded + 600);
        detail.findViewById(R.id.postCommentSendButton).performClick();
    }

    private static void longPress(ActivityDetailViewStream detail, String comment) {
        // Children are cast to ViewComment, so the container must hold nothing else. Texts must
        // match exactly; the first match is long-pressed, and no match fails the test with the
        // comment named.
        for (int i = 0; i < ((ViewGroup) comments(detail)).getChildCount(); i++) {
            ViewComment view = (ViewComment) ((ViewGroup) comments(detail)).getChildAt(i);
            if (view.getComment().getCommentText().equals(comment)) {
                view.performLongClick();
                return;
            }
        }
        throw new AssertionError("No comment " + comment);
    }

    /** The web view's page, once the activity has loaded it. */
    static String loadedUrl(ActivityWebView web) {
        // The web view is the first child of the stack. The wait ends once the shadow records any
        // load, and that load is the page the activity opened.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.rl_web_view_stack)).getChildAt(0);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    private JsonObject storedComment(long id) {
        // Gives null once the comment is gone from the server.
        return server.find("Comments", "Id", id);
    }

    @Test
    public void aBulletinShowsItsTextCardsAndSevenCommentsThenFiveMore() {
        ActivityDetailViewStream detail = open("Field trip on Friday: bring boots and a notebook.");
        waitUntil(() -> texts(comments(detail)).contains("See you Friday!") && texts(detail).contains("Trip photos"));
        assertTrue(texts(detail).containsAll(List.of("Tom Vik", "30 minutes ago in Biology 1",
            "Field trip on Friday: bring boots and a notebook.", "Boots checklist", "Route map", "Trip photos")));
        // The first load shows seven comments.
        assertEquals(7, ((ViewGroup) comments(detail)).getChildCount());
        assertEquals("Can parents join?", ((ViewComment) ((ViewGroup) comments(detail)).getChildAt(0)).getComment().getCommentText());

        // A second tap before the first page arrives loads nothing more.
        detail.findViewById(R.id.viewMoreCommentsContainer).performClick();
        detail.findViewById(R.id.viewMoreCommentsContainer).performClick();
        waitUntil(() -> texts(comments(detail)).contains("The bus leaves at 8."));
        // Despite the two clicks there are twelve rows, so only one page of five was added, above
        // the first seven. Since no more remain, the view-more control hides.
        assertEquals(12, ((ViewGroup) comments(detail)).getChildCount());
        assertEquals("The bus leaves at 8.", ((ViewComment) ((ViewGroup) comments(detail)).getChildAt(0)).getComment().getCommentText());
        assertFalse(detail.findViewById(R.id.viewMoreCommentsContainer).isShown());
    }

    @Test
    public void theImageOpensFullScreenAndOtherItemsOpenTheirScreens() {
        ActivityMainUI main = StreamTest.home(this, "anna", "north-2024");
        StreamTest.scrollTo(main, "Photos from the science fair are up.");
        tap(main, "Photos from the science fair are up.");
        ActivityDetailViewStream detail = follow(ActivityDetailViewStream.class);
        ImageView image = awaitView(detail, R.id.light_bulletin_image_view);
        waitUntil(() -> image.getDrawable() != null);
        // The bulletin image opens the full-screen media screen, and the test waits until that
        // screen has an image drawn.
        detail.findViewById(R.id.lightbulletinimage).performClick();
        ActivityDisplayMedia media = follow(ActivityDisplayMedia.class);
        ImageView full = awaitView(media, R.id.imageToDisplay);
        waitUntil(() -> full.getDrawable() != null);

        // a plain link opens the web view, signed in through the single sign-on address
        StreamTest.scrollTo(main, "New page in Biology 1: Cell structure");
        tap(main, "New page in Biology 1: Cell structure");
        // The main screen is still reachable after the media screen, so Home is scrolled again.
        // The page address keeps its path and gains Anna's sign-on ticket.
        assertTrue(loadedUrl(follow(ActivityWebView.class)).startsWith(server.url() + "/pages/51?ssoTicket=501-"));
    }

    @Test
    public void groupedResourcesAndABulletinWithoutCommentsOpenInTheDetail() {
        ActivityMainUI main = StreamTest.home(this, "anna", "north-2024");
        StreamTest.scrollTo(main, "3 new resources in Music");
        tap(main, "3 new resources in Music");
        ActivityDetailViewStream grouped = follow(ActivityDetailViewStream.class);
        waitUntil(() -> texts(grouped).contains("Scales"));
        // The grouped row's detail lists its three Music resources under the Resources title.
        assertTrue(texts(grouped).containsAll(List.of("Resources", "Birdsong", "Lab safety", "Scales")));

        StreamTest.scrollTo(main, "Concert rehearsal moved to room 12.");
        tap(main, "Concert rehearsal moved to room 12.");
        ActivityDetailViewStream closed = follow(ActivityDetailViewStream.class);
        waitUntil(() -> texts(closed).contains("Concert rehearsal moved to room 12."));
        // A bulletin that takes no comments hides the whole posting bar.
        assertFalse(closed.findViewById(R.id.postCommentsContainer).isShown());
    }

    @Test
    public void aResourceCardOpensItsPageSignedInThroughTheWebView() {
        ActivityMainUI main = StreamTest.home(this, "anna", "north-2024");
        StreamTest.scrollTo(main, "Boots checklist");
        tap(main, "Boots checklist");
        assertTrue(loadedUrl(follow(ActivityWebView.class)).startsWith(server.url() + "/pages/41?ssoTicket=501-"));
    }

    @Test
    public void aFileCardOpensTheFileAndAFolderCardItsResources() {
        ActivityDetailViewStream detail = open("Field trip on Friday: bring boots and a notebook.");
        waitUntil(() -> texts(detail).contains("Trip photos"));
        tap(detail, "Route map");
        // A file card loads the file's address with the same sign-on ticket.
        assertTrue(loadedUrl(follow(ActivityWebView.class)).startsWith(server.url() + "/files/route-map.txt?ssoTicket=501-"));
        tap(detail, "Trip photos");
        ActivityCourseResources folder = follow(ActivityCourseResources.class);
        // The folder card passes folder 43 and course 301, the Biology 1 course the bulletin was
        // posted in. The resources screen then lists the folder's title followed by its one entry.
        assertEquals(43L, folder.getIntent().getExtras().getLong("key_course_folder"));
        assertEquals(301, folder.getIntent().getExtras().getInt("key_course_id"));
        waitUntil(() -> texts(folder).contains("At the lake"));
        assertEquals(List.of("Trip photos", "At the lake"), texts(folder));
    }

    @Test
    public void postingACommentAddsItToTheListAndTheServer() {
        ActivityDetailViewStream detail = open("Photos from the science fair are up.");
        waitUntil(() -> texts(comments(detail)).contains("Thanks, Anna."));
        send(detail, "Can I get a copy?");
        waitUntil(() -> texts(comments(detail)).contains("Can I get a copy?"));
        // A successful post empties the field, and the server stores the comment under Anna's id
        // 501 and bulletin 9002.
        assertEquals("", ((EditText) detail.findViewById(R.id.postCommentEditText)).getText().toString());
        JsonObject stored = server.find("Comments", "CommentText", "Can I get a copy?");
        assertEquals(501, stored.get("AuthorId").getAsLong());
        assertEquals(9002, stored.get("LightBulletinId").getAsLong());
    }

    @Test
    public void onlyYourOwnCommentCanBeEditedOrDeleted() {
        ActivityDetailViewStream detail = open("Photos from the science fair are up.");
        waitUntil(() -> texts(comments(detail)).contains("Thanks, Anna."));

        longPress(detail, "Thanks, Anna.");
        // Someone else's comment opens no sheet: either no dialog was ever shown or the latest one
        // is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        longPress(detail, "Great pictures!");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Choosing edit puts the comment's text in the post field. The next send then updates
        // comment 821 on the server instead of adding one.
        sheet.findViewById(R.id.bottom_view_edit_comment).performClick();
        EditText field = detail.findViewById(R.id.postCommentEditText);
        assertEquals("Great pictures!", field.getText().toString());
        send(detail, "Great pictures, thank you!");
        waitUntil(() -> texts(comments(detail)).contains("Great pictures, thank you!"));
        assertEquals("Great pictures, thank you!", storedComment(821).get("CommentText").getAsString());

        // The comment is deleted while it is being edited (a second after the last send, which
        // the send button waits for).
        long edited = System.currentTimeMillis();
        longPress(detail, "Great pictures, thank you!");
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_view_edit_comment).performClick();
        longPress(detail, "Great pictures, thank you!");
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_view_delete_comment).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(comments(detail)).contains("Great pictures, thank you!"));
        assertNull(storedComment(821));
        // Only the other person's comment is left.
        assertEquals(1, ((ViewGroup) comments(detail)).getChildCount());

        // That ends the edit, so the next text is a new comment.
        waitUntil(() -> System.currentTimeMillis() > edited + 1000);
        send(detail, "See you there.");
        waitUntil(() -> texts(comments(detail)).contains("See you there."));
    }

    @Test
    public void anEditOrDeleteTheServerRefusesKeepsTheComment() {
        ActivityDetailViewStream detail = open("Photos from the science fair are up.");
        waitUntil(() -> texts(comments(detail)).contains("Great pictures!"));
        // meanwhile the comment is deleted on another phone
        server.list("Comments").remove(storedComment(821));

        longPress(detail, "Great pictures!");
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_view_edit_comment).performClick();
        send(detail, "Lovely pictures!");
        // A refused update shows a toast and keeps the old text on screen, which the next long
        // press relies on to find the comment.
        waitUntil(() -> "The comment could not be updated.".equals(ShadowToast.getTextOfLatestToast()));
        longPress(detail, "Great pictures!");
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_view_delete_comment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "The comment could not be deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal takes the comment off the list.
        assertTrue(texts(comments(detail)).contains("Great pictures!"));
    }
}
