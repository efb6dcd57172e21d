package seltavan.app.model.jsonclasses;

/**
 * Turns notifications about new comments on a bulletin on or off.
 */
public class LightBulletinSubscriptionUpdateV1 extends BaseJsonClass {
    private boolean IsSubscribed;

    public LightBulletinSubscriptionUpdateV1(boolean isSubscribed) {
        this.IsSubscribed = isSubscribed;
    }
}
