package seltavan.app.model.jsonclasses;

/**
 * Marks one personal message read or unread.
 */
public class MessageUpdateV1 extends BaseJsonClass {
    private long MessageId;
    private boolean IsRead;

    public MessageUpdateV1(long messageId, boolean isRead) {
        this.MessageId = messageId;
        this.IsRead = isRead;
    }
}
