/*
 * Read-only record of one attached file: display name, numeric id, size kept as text rather than a
 * number, and URL; there are no setters.
 */
package seltavan.app.model.jsonclasses;

public class Attachment extends BaseJsonClass {

    private String DisplayName;
    private long FileId;
    private String FileSizeInKiloBytes;
    private String Url;

    public Attachment() {

    }

    public String getDisplayName() {
        return DisplayName;
    }

    public long getFileId() {
        return FileId;
    }

    public String getFileSizeInKiloBytes() {
        return FileSizeInKiloBytes;
    }

    public String getUrl() {
        return Url;
    }
}
