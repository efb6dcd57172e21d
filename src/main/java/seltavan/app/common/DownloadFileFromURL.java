/*
 * Streams an HTTP URL into a file in a background task, reporting percent progress to an optional
 * dialog and the outcome to a callback. The constructor starts the task at once; onPreExecute,
 * onProgressUpdate and onPostExecute run on the main thread, doInBackground off it. A failed
 * download returns null from the background step, which leads to a toast and failed, while a file
 * leads to success.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import seltavan.app.R;
import seltavan.app.utility.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file as soon as it is created. The progress dialog, when given, is shown
 * during the download and dismissed at its end; the result goes to the DownloadInterface on the
 * main thread.
 */
public class DownloadFileFromURL {

    /**
     * Both methods have empty bodies, so a caller overrides only the outcome it needs.
     */
    public abstract static class DownloadInterface {
        public void failed() {
        }

        public void success(File file) {
        }
    }

    /**
     * Nothing is kept on this object; the running task holds the arguments.
     */
    public DownloadFileFromURL(Activity activity, String destinationPath, String url, DownloadInterface downloadInterface, ProgressDialog progressDialog) {
        new DownloadTask(activity, destinationPath, url, downloadInterface, progressDialog).execute();
    }

    private static class DownloadTask extends AsyncTask<Void, Integer, File> {
        private final Activity activity;
        private final String destinationPath;
        private final String url;
        private final DownloadInterface downloadInterface;
        private final ProgressDialog progressDialog;

        DownloadTask(Activity activity, String destinationPath, String url, DownloadInterface downloadInterface, ProgressDialog progressDialog) {
            this.activity = activity;
            this.destinationPath = destinationPath;
            this.url = url;
            this.downloadInterface = downloadInterface;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not shown when the activity is finishing.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = new File(destinationPath);
            HttpURLConnection connection = null;
            try {
                // Creates the folders and an empty file first; an existing file is kept and
                // overwritten by the stream below.
                file.createFileAndDirectory();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status outside 200 to 299 fails, for example 404 / 100 = 4.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // Progress is published only when the length is known, since getContentLengthLong
                // gives -1 otherwise. With 8192 bytes read of 32768, 8192 * 100 / 32768 = 25.
                long length = connection.getContentLengthLong();
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        if (length > 0) {
                            publishProgress((int) (total * 100 / length));
                        }
                    }
                }
                return file;
            } catch (Exception e) {
                Log.appError("Download failed: " + e.getMessage());
                // A failed download leaves no partial file behind.
                file.delete();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // The isShowing check also covers a dialog that onPreExecute never showed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (file != null) {
                downloadInterface.success(file);
            } else {
                Toast.makeText(activity, activity.getString(R.string.download_failure), Toast.LENGTH_LONG).show();
                downloadInterface.failed();
            }
        }
    }
}
