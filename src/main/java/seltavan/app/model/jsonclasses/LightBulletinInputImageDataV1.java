package seltavan.app.model.jsonclasses;

/**
 * An uploaded image attached to a bulletin: its preview and original files.
 */
public class LightBulletinInputImageDataV1 extends BaseJsonClass {
    private FileDataV1 PreviewFile;
    private FileDataV1 OriginalFile;

    public LightBulletinInputImageDataV1(FileDataV1 previewFile, FileDataV1 originalFile) {
        this.PreviewFile = previewFile;
        this.OriginalFile = originalFile;
    }
}
