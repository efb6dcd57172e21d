/*
 * Read-only holder of a publisher's name and picture URL; only the getters expose the fields.
 */
package seltavan.app.model.jsonclasses;

/**
 * The person who published a notification.
 */
public class PublishBy extends BaseJsonClass {
    private String FullName;
    private String ProfileImageUrl;

    /**
     * Both fields stay null until filled from outside, so either getter may return null.
     */
    public PublishBy() {
    }

    public String getFullName() {
        return FullName;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }
}
