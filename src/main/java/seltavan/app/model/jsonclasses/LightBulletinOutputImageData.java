/*
 * Holds the result of an image upload: either an error flagged by IsError with a localized
 * message, or the original and preview file data.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinOutputImageData extends BaseJsonClass {
    private LocalizedText ErrorMessage;
    private boolean IsError;
    private FileDataV1 OriginalFile;
    private FileDataV1 PreviewFile;

    public LocalizedText getErrorMessage() {
        return ErrorMessage;
    }

    public FileDataV1 getOriginalFile() {
        return OriginalFile;
    }

    public FileDataV1 getPreviewFile() {
        return PreviewFile;
    }

    public boolean isError() {
        return IsError;
    }
}
