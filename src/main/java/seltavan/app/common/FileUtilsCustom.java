package seltavan.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import seltavan.app.R;
import seltavan.app.utility.Log;

/**
 * Opening files with other apps.
 */
public class FileUtilsCustom {

    /**
     * Offers the file to the apps that can view its type. Returns false when none can, or when
     * the chooser could not be started.
     */
    public static boolean openFileChooser(File file, Activity activity) {
        try {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase());
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.FileOpenMessage)));
            return true;
        } catch (Exception e) {
            Log.appError("Could not open file with another app: " + e.getMessage());
            return false;
        }
    }
}
