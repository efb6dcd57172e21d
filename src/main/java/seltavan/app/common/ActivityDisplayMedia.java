/*
 * Shows one media attachment full-screen, from a local path or after downloading it, and picks an
 * image, audio, video or text view from the file extension. onCreate reads the intent extras and
 * sends the file to displayFile, either directly or through downloadFile and the download
 * callback; displayFile then branches on getExtensionType. A path that fails to play, or has no
 * type this screen shows, goes onto a blacklist stored through ModelCache, and a blacklisted path
 * is handed to another app through a chooser instead of being shown here. The MediaPlayer and
 * AspectRatioVideo fields are shared by the loaders, the click handlers and the lifecycle
 * callbacks that pause, restart and release playback.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import seltavan.app.R;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.MediaBlackList;
import seltavan.app.utility.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;

public class ActivityDisplayMedia extends BaseActivity {
    /**
     * Intent extra keys. onCreate checks KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE first, then
     * KEY_FILE_PATH, then KEY_DOWNLOAD_ATTACHMENT_URL; the name and message id keys are read only
     * when a download runs.
     */
    public static final String KEY_FILE_PATH = "key_file_path";
    public static final String KEY_DOWNLOAD_ATTACHMENT_URL = "key_download_attachment_url";
    public static final String KEY_DOWNLOAD_ATTACHMENT_NAME = "key_download_attachment_name";
    public static final String KEY_DOWNLOAD_ATTACHMENT_MESSAGE_ID = "key_download_attachment_message_id";
    public static final String KEY_IS_DOWNLOAD_CROPPED_IMAGE = "key_is_download_cropped_image";
    public static final String KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE = "key_download_attachment_media_type";
    /**
     * Not an intent extra: this is the ModelCache key under which the blacklist is stored.
     */
    public static final String KEY_BLACK_LIST = "key_black_list";
    /**
     * Created by downloadFile and handed to the downloader; dismissProgressDialog, which onDestroy
     * also calls, closes it only while it is showing.
     */
    private volatile ProgressDialog progressDialogLoadFile;
    /**
     * Set only for audio; the click handler, onStart, onPause, onStop and onDestroy all read it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Looked up in displayFile whatever the media type, so the lifecycle callbacks check its
     * visibility before touching playback.
     */
    private AspectRatioVideo aspectRatioVideo;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Reloads the current list, appends the path and saves the list back, so the next
     * isOnBlackList call for the same path string returns true.
     */
    private static void addToBlackList(String filePath) {
        MediaBlackList blackList = getBlackList();
        blackList.addItem(filePath);
        ModelCache.getInstance().saveModel(KEY_BLACK_LIST, blackList, MediaBlackList.class);
        Log.appDev("Added file to blacklist, " + filePath);
    }

    /**
     * True for every type except INVALID, so an extension such as "mov" (UNSUPPORTED_VIDEO) counts
     * as displayable even though displayFile sends it to its fallback branch.
     */
    public static boolean canDisplayExtension(String extension) {
        return getExtensionType(extension) != TypeOfMedia.INVALID;
    }

    private void closeActivity() {
        finish();
    }

    private void displayBitmap(Bitmap bitmap) {
        ImageView imageView = getActivity().findViewById(R.id.imageToDisplay);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * With retry true, audio or video starts at once; with false, starting is left to onStart. The
     * toolbar shows title, or the file name when title is null or empty.
     */
    private void displayFile(File file, String title, boolean retry) {
        toolbar.setTitleText(TextUtils.isNullOrEmpty(title) ? file.getFileName() : title);
        aspectRatioVideo = getActivity().findViewById(R.id.fullscreenVideoView);
        TypeOfMedia type = getExtensionType(file.getFileExtension());

        if (type == TypeOfMedia.TEXT) {
            loadText(file);

        } else if (type == TypeOfMedia.IMAGE) {
            loadGifFromFile(file);

        } else if (type == TypeOfMedia.AUDIO) {
            loadAudioFromFile(file, retry);

        } else if (type == TypeOfMedia.VIDEO) {
            loadVideo(file, retry);

        } else {
            // Reached for UNSUPPORTED_VIDEO as well as INVALID. The path is blacklisted first, so
            // loadFile takes its blacklist branch and offers the file to other apps instead of
            // calling back here.
            Log.appError("Invalid type of media.");
            addToBlackList(file.getPath());
            loadFile(file, title);
        }
    }

    /**
     * The dialog must exist before loadFile runs, because loadFile passes this field to the
     * downloader.
     */
    private void downloadFile(String urlToLoad) {
        progressDialogLoadFile = new ProgressDialog(this);
        progressDialogLoadFile.setMessage(getString(R.string.downloading));
        progressDialogLoadFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogLoadFile.setCancelable(true);

        loadFile(urlToLoad);
    }

    /**
     * A missing cache entry yields a new empty list, which is not stored until addToBlackList
     * saves it.
     */
    private static MediaBlackList getBlackList() {
        MediaBlackList model = ModelCache.getInstance().getModel(KEY_BLACK_LIST, MediaBlackList.class);

        if (model != null) {
            return model;
        }

        return new MediaBlackList();
    }

    /**
     * Checks the lowercased extension against fixed sets in this order: image, audio, video,
     * unsupported video, text. The first match wins and anything else, the empty string included,
     * is INVALID. Example: "JPG" becomes "jpg" and maps to IMAGE.
     */
    private static TypeOfMedia getExtensionType(String extension) {
        String ext = extension.toLowerCase();

        HashSet<String> images = new HashSet<>();
        Collections.addAll(images, "jpg", "png", "jpeg", "gif", "bmp", "webp");
        if (images.contains(ext))
            return TypeOfMedia.IMAGE;

        HashSet<String> audio = new HashSet<>();
        Collections.addAll(audio, "m4a", "aac", "flac", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy",
                "ogg", "wav", "mp3", "oga", "webma");
        if (audio.contains(ext))
            return TypeOfMedia.AUDIO;

        HashSet<String> video = new HashSet<>();
        Collections.addAll(video, "3gp", "mp4", "webm", "mkv", "webmv", "m4v");
        if (video.contains(ext)) {
            return TypeOfMedia.VIDEO;
        }

        // These video extensions get their own type, which displayFile does not show itself.
        HashSet<String> unsuportedVideo = new HashSet<>();
        Collections.addAll(unsuportedVideo, "wmv", "mov", "swf", "flv", "ogv");
        if (unsuportedVideo.contains(ext)) {
            return TypeOfMedia.UNSUPPORTED_VIDEO;
        }

        HashSet<String> text = new HashSet<>();
        Collections.addAll(text, "txt");
        if (text.contains(ext)) {
            return TypeOfMedia.TEXT;
        }

        Log.appDev("Cannot support extension: " + ext);
        return TypeOfMedia.INVALID;
    }

    public static TypeOfMedia getMediaType(String extension) {
        return getExtensionType(extension);
    }

    /**
     * Scans the list and compares each stored name with the whole path string using equals, so the
     * same file written under a different path spelling does not match.
     */
    public static boolean isOnBlackList(String filePath) {
        MediaBlackList blackList = getBlackList();

        for (MediaBlackList.MediaItem item : blackList.getItems()) {
            if (item.getName().equals(filePath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The player is prepared synchronously, so a file that cannot be read or decoded fails here
     * rather than during playback.
     */
    private void loadAudioFromFile(File file, boolean retry) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), Uri.parse(file.getAbsolutePath()));
            mediaPlayer.prepare();

            // Only a load after a download starts at once here; a load from onCreate is started by
            // onStart, which runs after onCreate.
            if (retry) {
                mediaPlayer.start();
            }

        } catch (Exception e) {
            // On failure the path is blacklisted and the screen closes, so opening the same path
            // again goes to the external chooser.
            Log.appStackTrace(e);
            Toast.makeText(getActivity(), getString(R.string.FailureTryAgain), Toast.LENGTH_LONG).show();
            addToBlackList(file.getPath());
            closeActivity();
            return;
        }

        // The audio placeholder and its play/pause click handler are set only after a successful
        // prepare, so the handler is never attached before a player has been created.
        ImageView iv = getActivity().findViewById(R.id.imageToDisplay);
        iv.setImageResource(R.drawable.background_audio);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(v -> onAudioViewClick(this, v));
    }

    private void loadBitmapFromFile(File file) {
        displayBitmap(BitmapUtils.getResizedBitmapFromFile(1024, 1024, file.getPath()));
    }

    /**
     * Downloads into a folder per message under the external cache dir. For message 42 that is
     * <cache>/<SELTAVAN_INSTANT_MESSAGE_CACHE>42/<name>.
     */
    private void loadFile(String urlToLoad) {
        final String attachmentName = getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_NAME);
        long messageIdForCachingPurposesOnly = getIntent().getExtras().getLong(KEY_DOWNLOAD_ATTACHMENT_MESSAGE_ID);

        String downloadDirectory = getExternalCacheDir() + File.separator + Constants.SELTAVAN_INSTANT_MESSAGE_CACHE + Long.toString(messageIdForCachingPurposesOnly);
        String downloadPath = downloadDirectory + File.separator + attachmentName;

        // The attachment name comes from the intent and may contain ".." or separators; the
        // download is refused unless its canonical path stays inside the per-message folder.
        if (!isInsideDirectory(downloadDirectory, downloadPath)) {
            Log.appError("Attachment name resolves outside of the download folder.");
            closeActivity();
            return;
        }

        // On failure the screen closes. On success the downloaded file goes through the blacklist
        // check in loadFile(File, String), with the attachment name as its title.
        new DownloadFileFromURL(this,
                downloadPath,
                urlToLoad,
                new DownloadFileFromURL.DownloadInterface() {
                    @Override
                    public void failed() {
                        super.failed();
                        closeActivity();
                    }

                    @Override
                    public void success(File downloadedFile) {
                        super.success(downloadedFile);
                        loadFile(downloadedFile, attachmentName);
                    }
                },
                progressDialogLoadFile);
    }

    /**
     * Both paths are made canonical, so ".." and symbolic links are resolved before the
     * comparison. Example: folder /c/m42 with name "../x" resolves to /c/x, which does not start
     * with "/c/m42/", so it is rejected. The trailing separator also rejects the folder itself and
     * siblings such as /c/m420. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new java.io.File(directory).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            return target.startsWith(base + java.io.File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Blacklisted paths are offered to other apps and the screen closes. All other paths are
     * displayed with retry true, so playback starts without waiting for onStart.
     */
    private void loadFile(File file, String title) {

        if (isOnBlackList(file.getPath())) {
            // A share intent is built as the fallback only when FileUtilsCustom.openFileChooser
            // returns false.
            if (!FileUtilsCustom.openFileChooser(file, this)) {
                Intent target = new Intent(Intent.ACTION_SEND);
                String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase());
                target.setType(extension);
                Uri contentUri;
                // The package name is passed as the FileProvider authority, so a provider with
                // exactly that authority must be declared for this call to succeed.
                contentUri = FileProvider.getUriForFile(this, getPackageName(), file);
                target.putExtra(Intent.EXTRA_STREAM, contentUri);

                //We have to check if there is some app to handle the intent, otherwise crash
                if (target.resolveActivity(getPackageManager()) != null) {
                    try {
                        // Always show chooser dialog
                        startActivity(Intent.createChooser(target, getString(R.string.FileOpenMessage)));
                    } catch (Exception exception) {
                        Log.appError("Could not load chooser to show media.");
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.OpenInBrowserFailure), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs however the file was handed off, so this screen never shows a blacklisted file
            // itself.
            closeActivity();

        } else {
            displayFile(file, title, true);
        }
    }

    /**
     * The file is decoded through BitmapUtils.getResizedBitmapFromFile with 1024 by 1024, and
     * Glide receives that decoded Bitmap, not the file path.
     */
    private void loadGifFromFile(File file) {
        Bitmap bitmap = BitmapUtils.getResizedBitmapFromFile(1024, 1024, file.getPath());
        ImageView imageView = getActivity().findViewById(R.id.imageToDisplay);

        Glide.with(getActivity())
                .load(bitmap)
                .into(imageView);

        imageView.setVisibility(View.VISIBLE);
    }

    private void loadText(File file) {
        TextView mediaTextView = getActivity().findViewById(R.id.mediaTextView);
        View mediaScroller = getActivity().findViewById(R.id.mediaScrollView);
        mediaScroller.setVisibility(View.VISIBLE);

        // The reader uses the platform default charset, and try-with-resources closes the stream
        // even when reading fails.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

            String line;
            String textFileContent = "";

            while ((line = fileReader.readLine()) != null) {
                // readLine strips line endings, so each line is joined back with a newline; a file
                // without a final newline gains one.
                textFileContent += line;
                textFileContent += "\n";
            }

            mediaTextView.setText(textFileContent);
            mediaTextView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            addToBlackList(file.getPath());
            Log.appStackTrace(e);
        }
    }

    private void loadVideo(File file, boolean retry) {
        // Listeners are attached before setVideoPath, so an error or the prepared event during
        // loading reaches them.
        aspectRatioVideo.setOnErrorListener((mediaPlayer, i, i1) -> {
            Toast.makeText(getActivity(), getString(R.string.FailureTryAgain), Toast.LENGTH_LONG).show();
            addToBlackList(file.getPath());
            closeActivity();
            // The path is blacklisted and the screen closes; returning false leaves the error
            // unhandled as far as VideoView is concerned, so VideoView goes on to its own error
            // handling.
            return false;
        });

        View progressBar = getActivity().findViewById(R.id.progressBarMedia);
        progressBar.setVisibility(View.VISIBLE);

        // Passes the decoded frame size to AspectRatioVideo, so its onMeasure can fit the view to
        // the video's ratio.
        aspectRatioVideo.setOnPreparedListener(mediaPlayer -> {
            aspectRatioVideo.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        });

        aspectRatioVideo.setVideoPath(file.getPath());
        aspectRatioVideo.setOnClickListener(v -> onVideoViewClick(this, v));

        if (retry) {
            aspectRatioVideo.start();
        }
    }

    /**
     * Takes the activity explicitly and toggles pause and play on its shared MediaPlayer.
     */
    public static void onAudioViewClick(ActivityDisplayMedia activity, View v) {
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
        } else {
            activity.mediaPlayer.start();
        }
    }

    public static void onVideoViewClick(ActivityDisplayMedia activity, View v) {
        if (!activity.aspectRatioVideo.isPlaying()) {
            activity.aspectRatioVideo.start();
        } else {
            activity.aspectRatioVideo.pause();
        }
    }

    public static void finishMediaActivity(ActivityDisplayMedia activityDisplayMedia) {
        activityDisplayMedia.closeActivity();
    }

    /**
     * Runs the blacklist check again, so a path blacklisted since the first attempt is handed to
     * the chooser.
     */
    public static void retryLoadFile(ActivityDisplayMedia activity, File file, String title) {
        activity.loadFile(file, title);
    }

    public void dismissProgressDialog() {
        if (progressDialogLoadFile != null && progressDialogLoadFile.isShowing()) {
            progressDialogLoadFile.dismiss();
        }
    }

    /**
     * Always returns empty creation extras, so ViewModels created with this activity's defaults
     * get no extras from it.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The toolbar back button is routed to onBackPressed. After that the first matching case wins:
     * an IMAGE media type loads the URL straight into the image view with Glide; otherwise a file
     * path is shown with retry false; otherwise a URL is downloaded. With none of these the screen
     * closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_media);

        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });

        if (getIntent() == null) {
            Log.appError("Intent was null when trying to open media display activity.");
            closeActivity();
            return;
        }

        // Images are loaded straight from the attachment URL
        if (getIntent().hasExtra(KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE) &&
                getIntent().getExtras().get(KEY_DOWNLOAD_ATTACHMENT_MEDIA_TYPE).equals(TypeOfMedia.IMAGE)) {

            ImageView imageView = getActivity().findViewById(R.id.imageToDisplay);
            if (getIntent().getExtras().getBoolean(KEY_IS_DOWNLOAD_CROPPED_IMAGE)) {

                Glide.with(getActivity()).
                        load(getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(getActivity()).
                        load(getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (getIntent().getExtras().containsKey(KEY_FILE_PATH)) {
            File file = new File(getIntent().getExtras().getString(KEY_FILE_PATH));
            displayFile(file, null, false);
        } else if (getIntent().getExtras().containsKey(KEY_DOWNLOAD_ATTACHMENT_URL)) {
            String url = getIntent().getExtras().getString(KEY_DOWNLOAD_ATTACHMENT_URL);
            downloadFile(url);
        } else {
            Log.appError("File path OR attachment to download was missing from intent extras.");
            closeActivity();
        }
    }

    /**
     * The audio player is released and set to null, so no later callback in this class reaches it.
     */
    @Override
    public void onDestroy() {
        dismissProgressDialog();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused, not stopped, so onResume or onStart can continue from the same
        // position; video is paused only while its view is visible.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && aspectRatioVideo.isPlaying()) {
            aspectRatioVideo.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setAnalyticsScreenNameAndSend("DisplayMedia");

        // Restarts a visible video that is not playing; audio is restarted only in onStart.
        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && !aspectRatioVideo.isPlaying()) {
            aspectRatioVideo.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts any prepared audio that is not playing; this is how an audio file loaded from
        // onCreate begins to play.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && !aspectRatioVideo.isPlaying()) {
            aspectRatioVideo.start();
        }
    }

    @Override
    public void onStop() {

        // Playing audio is stopped and released and playing video stops playback, both before
        // super.onStop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (aspectRatioVideo != null && aspectRatioVideo.getVisibility() == View.VISIBLE && aspectRatioVideo.isPlaying()) {
            aspectRatioVideo.stopPlayback();
        }

        super.onStop();
    }

    /**
     * onCreate compares the media type extra with IMAGE using equals, so that extra must carry the
     * enum value itself.
     */
    public enum TypeOfMedia {AUDIO, UNSUPPORTED_AUDIO, IMAGE, VIDEO, UNSUPPORTED_VIDEO, TEXT, INVALID}
}
