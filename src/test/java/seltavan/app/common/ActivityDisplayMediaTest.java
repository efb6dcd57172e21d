/*
 * Drives the attachment viewer through the test harness. Each test signs in only if needed and
 * starts the viewer with a download URL on the harness's server, a file name and message id 7. It
 * then checks what the viewer does with the file's type. Text is downloaded into a per-message
 * folder of the external cache and shown, while a progress dialog reaches 100 and closes. Audio,
 * registered with the shadow media player beforehand, shows an audio background. A type the viewer
 * cannot show goes to other apps through a chooser, and the viewer finishes.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import seltavan.app.R;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.testing.AppHarness;

public class ActivityDisplayMediaTest extends AppHarness {

    /** Opens the viewer on a file of the stand-in, as a signed-in user's tap on an attachment does. */
    private ActivityDisplayMedia open(String name) {
        // Signing in only when nobody is logged in lets one test call open several times in a row
        // without a second sign-in.
        if (!AccessTokensManager.getInstance().isUserLoggedIn()) {
            signIn("anna", "north-2024");
        }
        // The URL points under /files/ on the harness's server, the name is what the file is saved
        // as, and the message id 7 becomes part of the download folder in downloadPath.
        return start(ActivityDisplayMedia.class, new Intent()
            .putExtra(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_URL, server.url() + "/files/" + name)
            .putExtra(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_NAME, name)
            .putExtra(ActivityDisplayMedia.KEY_DOWNLOAD_ATTACHMENT_MESSAGE_ID, 7L));
    }

    private static String downloadPath(String name) {
        // The cache folder constant is joined directly to the message id 7 and then to the file
        // name. This gives the path the viewer is expected to write the download to.
        return RuntimeEnvironment.getApplication().getExternalCacheDir() + "/" + Constants.SELTAVAN_INSTANT_MESSAGE_CACHE + "7/" + name;
    }

    @Test
    public void aFileDownloadsWithProgressAndShowsItsText() {
        ActivityDisplayMedia media = open("route-map.txt");
        TextView text = awaitView(media, R.id.mediaTextView);
        assertEquals("Meet at the gate at 8.\nWalk to the lake.\nBack by 14.\n", text.getText().toString());
        // the progress dialog showed while the file came in, and went at its end
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A progress of 100 on the last dialog shows the download reached its end before the
        // dialog was dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The shown text is one character longer than the file on disk. The three lines of 22, 17
        // and 11 characters plus three newlines make 53 shown characters, so the file must hold 52
        // bytes.
        assertEquals(text.getText().length() - 1, new File(downloadPath("route-map.txt")).length());
    }

    @Test
    public void audioPlaysAndFilesItCannotShowAreOfferedToOtherApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The media info is keyed on the exact data source the viewer will hand the player, the
        // downloaded file's path, so it has to be added before the viewer opens. Duration is 500
        // ms and preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(downloadPath("birdsong.wav"))),
            new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityDisplayMedia audio = open("birdsong.wav");
        ImageView playing = awaitView(audio, R.id.imageToDisplay);
        assertEquals(R.drawable.background_audio, shadowOf(playing.getDrawable()).getCreatedFromResId());

        // a PDF viewer is installed on the phone
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        // The package manager needs both the activity and a matching filter: ACTION_VIEW, the PDF
        // MIME type and the default category. Only then does an app to view the PDF exist when the
        // viewer looks for one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);

        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        ActivityDisplayMedia other = open("lab-safety.pdf");
        // The viewer is expected to wrap its view intent in a chooser. The inner intent carries
        // the MIME type and a content URI with the app's own authority, whose path maps the
        // external cache to /external_cache/.
        Intent chooser = awaitStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("seltavan.app", view.getData().getAuthority());
        assertEquals("/external_cache/" + Constants.SELTAVAN_INSTANT_MESSAGE_CACHE + "7/lab-safety.pdf", view.getData().getPath());
        // Once the file is handed to another app, the viewer closes itself.
        assertTrue(other.isFinishing());
    }
}
