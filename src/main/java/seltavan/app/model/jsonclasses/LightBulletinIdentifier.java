package seltavan.app.model.jsonclasses;

/**
 * The id of a bulletin just created.
 */
public class LightBulletinIdentifier extends BaseJsonClass {
    private long LightBulletinId;

    public LightBulletinIdentifier() {
    }

    public long getLightBulletinId() {
        return LightBulletinId;
    }
}
