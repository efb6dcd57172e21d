/*
 * Models one personal message, either received or being composed. makeNew builds an empty outgoing
 * message. makeCloneForComposeView copies a received one, and applyComposeType then clears
 * recipients or the sender for a reply or forward. getComposeViewContacts picks the recipients to
 * show. A message counts as a draft only once setDraftCreated gives it a non-null time, and that
 * choice changes how contacts are picked.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.messages.personal_messages.ActivityPersonalMessageView;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PersonalMessage extends BaseJsonClass{
    private DateTime DateReceived;
    private long MessageId;
    private boolean HasAttachments;
    private boolean IsRead;
    private String MessageUrl;
    private PersonSimple From;
    private String PreviewText;
    private String Text;
    private ArrayList<PersonSimple> To;
    private ArrayList<Attachment> Attachments;
    private DateTime LastForwardedDateTime;
    private boolean IsForwarded;
    private DateTime LastRepliedDateTime;
    private boolean IsReplied;
    private String Subject;
    private DateTime draftCreated;
    private long draftId;

    //Autoconstructor
    public PersonalMessage(){};

    /**
     * The copy shares the To and Attachments list objects with the source, so editing one list
     * edits both. Draft fields are not copied, so the clone is never a draft.
     */
    public static PersonalMessage makeCloneForComposeView(PersonalMessage clonedFrom){
        PersonalMessage newPersonalMessage = new PersonalMessage(
                clonedFrom.getText(),
                clonedFrom.getTo(),
                clonedFrom.getAttachments(),
                clonedFrom.getMessageId(),
                clonedFrom.getFrom(),
                clonedFrom.getDateReceived(),
                clonedFrom.getSubject(),
                clonedFrom.getPreviewText(),
                clonedFrom.getMessageUrl(),
                clonedFrom.isHasAttachments(),
                clonedFrom.isRead(),
                clonedFrom.isForwarded(),
                clonedFrom.getLastForwardedDateTime(),
                clonedFrom.isReplied(),
                clonedFrom.getLastRepliedDateTime()
        );
        return newPersonalMessage;
    }
    public static PersonalMessage makeNew(){
        // A message built here has MessageId 0 and no draftCreated, so isDraft is false until
        // setDraftCreated is called.
        return new PersonalMessage(true);
    }
    private PersonalMessage(boolean isNew){
        this.Text = "";
        this.From = null;
        this.To = new ArrayList<>();
        this.Attachments = new ArrayList<>();
        this.Subject = "";
        this.HasAttachments = false;
        this.IsForwarded = false;
        this.IsReplied = false;
        // An outgoing message starts as read, and its DateReceived is the creation time.
        this.IsRead = true;
        this.DateReceived = DateTime.now();
    }

    /**
     * REPLY keeps the sender so getComposeViewContacts can offer them, and only drops the
     * recipients. FORWARD drops both, so the contact list starts empty. Any other type leaves the
     * message unchanged.
     */
    public void applyComposeType(ActivityPersonalMessageView.MessageComposeType composeType){
        if (composeType ==ActivityPersonalMessageView.MessageComposeType.REPLY){
            this.To = new ArrayList<>();
        } else if (composeType ==ActivityPersonalMessageView.MessageComposeType.FORWARD){
            this.To = new ArrayList<>();
            this.From = null;
        }
    }

    public PersonalMessage(
            String text,
            ArrayList<PersonSimple> to,
            ArrayList<Attachment> attachments,
            long messageId,
            PersonSimple from,
            DateTime dateReceived,
            String subject,
            String PreviewText,
            String MessageUrl,
            boolean HasAttachments,
            boolean isRead,
            boolean isForwarded,
            DateTime LastForwardedDateTime,
            boolean isReplied,
            DateTime LastRepliedDateTime) {
        this.Text=text;
        this.To=to;
        this.Attachments = attachments;
        this.MessageId = messageId;
        this.From = from;
        this.DateReceived = dateReceived;
        this.Subject = subject;
        this.PreviewText = PreviewText;
        this.MessageUrl = MessageUrl;
        this.HasAttachments = HasAttachments;
        this.IsRead = isRead;
        this.IsForwarded = isForwarded;
        this.LastForwardedDateTime = LastForwardedDateTime;
        this.IsReplied = isReplied;
        this.LastRepliedDateTime = LastRepliedDateTime;
    }

    public ArrayList<Attachment> getAttachments() {
        return Attachments;
    }

    /**
     * For a non-draft message, the result is a new list with the sender followed by each
     * recipient, skipping anyone whose id equals the current user's. For example, with From id 5,
     * To ids [7, 9] and current user 7, the result is [5, 9]. There is no de-duplication, so a
     * sender also listed in To appears twice. A draft returns its own To list, which may be null,
     * and the current user is not filtered out.
     */
    public ArrayList<PersonSimple> getComposeViewContacts(PersonProfile currentUser){
        if (! isDraft()){
            ArrayList<PersonSimple> contacts =  new ArrayList<>();

            // A null sender is skipped, so a forwarded message with From cleared adds nothing
            // here.
            if (this.From!=null && this.From.getPersonId() != currentUser.getPersonId()) {
                contacts.add(this.From);
            }
            if (this.To != null) {
                for (PersonSimple recipientContact : this.To) {
                    if (recipientContact.getPersonId() != currentUser.getPersonId()) {
                        contacts.add(recipientContact);
                    }
                }
            }
            return contacts;
        } else {
            return this.To;
        }
    }

    public DateTime getDateReceived() {
        return DateReceived;
    }


    public DateTime getDraftCreated() {
        return this.draftCreated;
    }

    public long getDraftId() {
        return this.draftId;
    }

    public PersonSimple getFrom() {
        return From;
    }

    public DateTime getLastForwardedDateTime() {
        return LastForwardedDateTime;
    }

    public DateTime getLastRepliedDateTime() {
        return LastRepliedDateTime;
    }
    public long getMessageId() {
        return MessageId;
    }

    public String getMessageUrl() {
        return MessageUrl;
    }

    public String getPreviewText() {
        return PreviewText;
    }

    public String getSubject() {
        return Subject;
    }

    public String getText() {
        return Text;
    }
    public ArrayList<PersonSimple> getTo() {
        return To;
    }

    /**
     * Draft status comes only from draftCreated, not from draftId. A draftId set alone does not
     * make a draft.
     */
    public boolean isDraft() {
        return draftCreated != null;
    }

    public boolean isForwarded() {
        return IsForwarded;
    }

    public boolean isHasAttachments() {
        return HasAttachments;
    }

    public boolean isRead() {
        return IsRead;
    }

    public boolean isReplied() {
        return IsReplied;
    }

    public void setDraftCreated(DateTime draftCreated) {
        this.draftCreated = draftCreated;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setText(String text) {
        this.Text = text;
    }
    public void setTo(ArrayList<PersonSimple> to) {
        this.To = to;
    }
}
