/*
 * Request body pairing a notification id with its wanted read state; both are primitives, so
 * neither can be null.
 */
package seltavan.app.model.jsonclasses;

/**
 * Marks one notification read or unread.
 */
public class SetNotificationAsRead extends BaseJsonClass {
    private int NotificationId;
    private boolean IsRead;

    public SetNotificationAsRead(int notificationId, boolean isRead) {
        this.NotificationId = notificationId;
        this.IsRead = isRead;
    }
}
