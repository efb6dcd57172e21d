/*
 * Turns a WebView download request into a system DownloadManager job after the storage write
 * permission is granted. onDownloadStart asks the permission controller. onPermissionGranted
 * builds the request with the page's cookies and a guessed file name in the public Downloads
 * folder, enqueues it and shows a toast. A declined permission ends the flow without a download or
 * a message.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import seltavan.app.R;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

public class WebViewDownloadListener implements DownloadListener {
    /**
     * Must be an Activity, because onDownloadStart casts it for the permission request.
     */
    private Context context;

    public WebViewDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLenght) {
        PermissionsController.Permission[] permissions = {PermissionsController.Permission.WRITE_EXTERNAL_STORAGE};
        PermissionsController.getInstance().checkAndRequestPermissions((Activity) context, permissions, new PermissionsController.SuccessOrFailureInterface() {
            @Override public void onGranted() {
                onPermissionGranted(url, userAgent, contentDisposition, mimetype, contentLenght);
            }

            @Override public void onDeclined() {
            }
        });
    }

    public void onPermissionGranted(String url, String userAgent, String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
        Log.appError("WebViewDownloadListener url: " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Forwards the WebView's cookies for this URL, so a download that needs the session's
        // cookies gets them.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is guessed from the URL, the Content-Disposition header and the MIME type.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        // The toast confirms only that the job was enqueued, not that the download finished.
        Toast.makeText(context, context.getString(R.string.file_download_started), Toast.LENGTH_LONG).show();
    }
}
