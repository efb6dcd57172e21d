package seltavan.app.model.jsonclasses;

import java.util.HashMap;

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
        ErrorMessages.put("default", 2131755148);
        ErrorMessages.put("ContentUploadHandlerFailure_InternalServerError", 2131755150);
        ErrorMessages.put("ContentUploadHandlerFailure_NoFilesReceived", 2131755154);
        ErrorMessages.put("Maximum_file_size_for_upload", 2131755153);
        // Shares its resource id with "default".
        ErrorMessages.put("ContentUploadHandlerFailure_FileIsEmpty", 2131755148);
        ErrorMessages.put("FCK_Only_images_of_type", 2131755151);
        ErrorMessages.put("ContentUploadHandlerFailure_FileNameTooLong", 2131755149);
        ErrorMessages.put("The_file_you_are_uploading_is_not_a_valid_picture_file", 2131755152);
        ErrorMessages.put("This_type_of_file_is_not_allowed", 2131755341);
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
