/*
 * Holds the summary of a personal message shown in a list. The no-argument constructor leaves the
 * fields to be filled directly. The second constructor turns a composed PersonalMessage into a
 * draft entry with fixed flags. Only the read flag can be changed after construction.
 */
package seltavan.app.model.jsonclasses;

import android.text.Html;

import org.joda.time.DateTime;

public class PersonalMessagePreview extends BaseJsonClass {
    private DateTime DateReceived;
    private long MessageId;
    private String MessageUrl;
    private PersonSimple From;
    private String PreviewText;
    private boolean HasAttachments;
    private boolean IsRead;
    private DateTime LastForwardedDateTime;
    private boolean IsForwarded;
    private DateTime LastRepliedDateTime;
    private boolean IsReplied;
    private String Subject;
    /**
     * Starts false and becomes true only through the draft constructor.
     */
    private boolean isDraft=false;

    /**
     * Created if the PersonalMessagePreview only exists as a draft
     */
    private DateTime draftCreated;
    private long draftId;

    //Autoconstructor
    public PersonalMessagePreview(){};

    /**
     * Copies the id, sender, date, subject and URL from the message. Forwarded, replied and
     * attachment flags are always false here, even if the message has attachments, and the preview
     * counts as read.
     */
    public PersonalMessagePreview(PersonalMessage newPersonalMessageDraft,long draftId, DateTime draftCreated){
        this.MessageId = newPersonalMessageDraft.getMessageId();
        this.From = newPersonalMessageDraft.getFrom();
        this.DateReceived = newPersonalMessageDraft.getDateReceived();
        this.Subject = newPersonalMessageDraft.getSubject();
        this.MessageUrl = newPersonalMessageDraft.getMessageUrl();
        // Html.fromHtml removes markup from the body. For example, "<b>Hi</b>" becomes "Hi", so
        // the preview shows plain text.
        this.PreviewText = Html.fromHtml(newPersonalMessageDraft.getText()).toString();
        this.IsRead = true;
        this.IsForwarded = false;
        this.HasAttachments = false;
        this.IsReplied = false;

        this.isDraft = true;
        this.draftCreated = draftCreated;
        this.draftId = draftId;
    }

    public DateTime getDateReceived() {
        return this.DateReceived;
    }

    public DateTime getDraftCreated() {
        return this.draftCreated;
    }

    public long getDraftId() {
        return this.draftId;
    }

    public PersonSimple getFrom() {
        return this.From;
    }

    public DateTime getLastForwardedDateTime() {
        return this.LastForwardedDateTime;
    }

    public DateTime getLastRepliedDateTime() {
        return this.LastRepliedDateTime;
    }

    public long getMessageId() {
        return this.MessageId;
    }

    public String getMessageUrl() {
        return this.MessageUrl;
    }

    public String getPreviewText() {
        return this.PreviewText;
    }

    public String getSubject() {
        return this.Subject;
    }

    public boolean hasAttachments() {
        return this.HasAttachments;
    }

    public boolean isDraft() {
        return this.isDraft;
    }

    public boolean isForwarded() {
        return this.IsForwarded;
    }

    public boolean isRead() {
        return this.IsRead;
    }

    public boolean isReplied() {
        return this.IsReplied;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }
}
