/*
 * Holds one comment: its author, text, creation time, read flag and id, plus whether editing and
 * deleting are allowed.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class Comment extends BaseJsonClass {

    private PersonSimple Author;
    private String CommentText;
    private DateTime CreatedDateTime;
    private boolean IsRead;

    private long Id;
    private boolean AllowEditComment;
    private boolean AllowDeleteComment;

    public Comment() {
    }

    public PersonSimple getAuthor() {
        return Author;
    }

    public String getCommentText() {
        return CommentText;
    }

    public DateTime getCreatedDateTime() {
        return CreatedDateTime;
    }

    public long getId() {
        return Id;
    }

    /**
     * These flags only report permissions; nothing here enforces them.
     */
    public boolean isAllowDeleteComment() {
        return AllowDeleteComment;
    }

    public boolean isAllowEditComment() {
        return AllowEditComment;
    }

    public boolean isRead() {
        return IsRead;
    }

    /**
     * The only setter; it replaces the text and leaves the id, the author and the flags unchanged.
     */
    public void setCommentText(String commentText) {
        CommentText = commentText;
    }
}
