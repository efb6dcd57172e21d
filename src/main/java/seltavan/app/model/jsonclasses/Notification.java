/*
 * Holds one notification from JSON: text, type, links, the publisher and the read flag. Only the
 * read flag can be changed after deserialization.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class Notification extends BaseJsonClass {
    private String ContentUrl;
    private boolean IsRead;
    private int NotificationId;
    private PublishBy PublishedBy;
    private DateTime PublishedDate;
    private String Text;
    private String Type;
    private String Url;

    public String getContentUrl() {
        return ContentUrl;
    }

    public int getNotificationId() {
        return NotificationId;
    }

    public PublishBy getPublishedBy() {
        return PublishedBy;
    }

    public DateTime getPublishedDate() {
        return PublishedDate;
    }

    public String getText() {
        return Text;
    }

    public String getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    public boolean isRead() {
        return IsRead;
    }

    /**
     * The only setter here. It changes just the local copy of the read flag.
     */
    public void setRead(boolean isRead) {
        IsRead = isRead;
    }
}
