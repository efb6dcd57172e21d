package seltavan.app.model.jsonclasses;

import java.util.HashMap;
import seltavan.app.R;

/**
 * Maps image upload error keys from the server to localized string resource ids.
 */
public class CourseBulletinImageUploadError extends BaseJsonClass {

    /**
     * Keys must match the server's error strings exactly; lookup is case-sensitive.
     */
    private final static HashMap<String, Integer> ErrorMessages;

    static {
        ErrorMessages = new HashMap<>();
        // We want them localized, so rather than returning the text from the server
        // We return a string resource ID
        // These strings resolves to lanuguage specific versions
        ErrorMessages.put("default", R.string.bulletin_image_upload_error_default);
        ErrorMessages.put("ContentUploadHandlerFailure_InternalServerError", R.string.bulletin_image_upload_error_internal_server_error);
        ErrorMessages.put("ContentUploadHandlerFailure_NoFilesReceived", R.string.bulletin_image_upload_error_no_files_received);
        ErrorMessages.put("Maximum_file_size_for_upload", R.string.bulletin_image_upload_error_max_file_size);
        // Shares its resource id with "default".
        ErrorMessages.put("ContentUploadHandlerFailure_FileIsEmpty", R.string.bulletin_image_upload_error_default);
        ErrorMessages.put("FCK_Only_images_of_type", R.string.bulletin_image_upload_error_only_images);
        ErrorMessages.put("ContentUploadHandlerFailure_FileNameTooLong", R.string.bulletin_image_upload_error_file_name_too_long);
        ErrorMessages.put("The_file_you_are_uploading_is_not_a_valid_picture_file", R.string.bulletin_image_upload_error_not_valid_picture);
        ErrorMessages.put("This_type_of_file_is_not_allowed", R.string.file_type_not_allowed);
    }

    /**
     * An unknown or null key makes get() return null. Unboxing then throws NullPointerException,
     * and the catch returns the "default" id instead.
     */
    public static int getErrorMessageResourceId(String serverErrorMessage) {
        try {
            return ErrorMessages.get(serverErrorMessage);
        } catch (Exception ex) {
            return ErrorMessages.get("default");
        }
    }

    public CourseBulletinImageUploadError() {
    }
}
