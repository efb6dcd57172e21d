package seltavan.app.messages.instant_messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import seltavan.app.common.File
import seltavan.app.utility.Log

/**
 * Turns the result of the attachment picker into a file that the upload can read: the picked
 * content is copied into the app's cache under its own name. Any other result gives null.
 */
fun getAttachmentFile(context: Context, requestCode: Int, resultCode: Int, data: Intent?): File? {
    if (requestCode != SendInstantMessageInputView.ATTACHMENT_PICKED_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
        return null
    }
    val uri = data?.data ?: return null
    return try {
        val file = File(java.io.File(context.cacheDir, "attachments").path, getDisplayName(context, uri))
        file.parentFile?.mkdirs()
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { file.outputStream().use { output -> it.copyTo(output) } }
        file
    } catch (e: Exception) {
        Log.appError("Failed to read the picked attachment: " + e.message)
        null
    }
}

// The name the picker shows for the content, without any folders; the last path segment if the
// provider gives none.
private fun getDisplayName(context: Context, uri: Uri): String {
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            return java.io.File(cursor.getString(0)).name
        }
    }
    return java.io.File(uri.lastPathSegment ?: "attachment").name
}
