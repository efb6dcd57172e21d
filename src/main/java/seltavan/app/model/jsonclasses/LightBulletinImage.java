/*
 * Holds the ids and URLs of an attached image's original file and its preview.
 */
package seltavan.app.model.jsonclasses;

public class LightBulletinImage extends BaseJsonClass {
    private int OriginalFileId;
    private int PreviewFileId;
    private String OriginalFileUrl;
    private String PreviewFileUrl;

    /**
     * Puts one URL into both the original and the preview slot, and leaves both file ids at 0.
     */
    public LightBulletinImage(String bulletinUrl) {
        OriginalFileUrl = bulletinUrl;
        PreviewFileUrl = bulletinUrl;
    }

    public int getOriginalFileId() {
        return OriginalFileId;
    }

    public String getOriginalFileUrl() {
        return OriginalFileUrl;
    }

    public int getPreviewFileId() {
        return PreviewFileId;
    }

    public String getPreviewFileUrl() {
        return PreviewFileUrl;
    }
}
