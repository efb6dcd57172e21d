package seltavan.app.model.jsonclasses;

/**
 * A file stored on the server, as an upload returns it and as an update sends it back.
 */
public class FileDataV1 extends BaseJsonClass {
    private long FileId;
    private String Url;

    public FileDataV1() {
    }
}
