/*
 * Models one instant message from the API: sender details, timestamps, attachment data, flags,
 * thread ids and an optional nested child message. Two equality checks coexist. equals matches on
 * the message id alone, while equalInProperties compares nearly every field, so callers can tell
 * the same message apart from an unchanged one. Display helpers turn the stored text into HTML
 * with <br> and &nbsp; before styling it, and build a one-line preview. isMine compares the sender
 * id with the profile held by PersonManager.
 */
package seltavan.app.model.jsonclasses;

import android.text.Html;
import android.text.Spanned;

import html.HtmlTextCleaner;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.File;
import seltavan.app.model.PersonManager;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

public class InstantMessage extends BaseJsonClass
{

    private String AdditionalHeading;
    private String AttachmentName;
    private String AttachmentUrl;
    private boolean CanDelete;
    private boolean CanEdit;
    /**
     * The child message (for "replies")
     */
    private InstantMessage ChildMessage;
    /**
     * A Joda-Time instant compared with equals in equalInProperties, where both null counts as a
     * match.
     */
    private DateTime Created;
    /**
     * Boxed so it may be null, in which case isMine returns false.
     */
    private Long CreatedBy;
    private String CreatedByAvatar;
    private String CreatedByName;
    private String CreatedFormatted;
    private String CreatedRelative;
    private String EditedRelative;
    private boolean HasRepliedTo;
    private boolean HasShared;
    /**
     * The ID of the thread this message belongs to.
     */
    private long InstantMessageThreadId;
    /**
     * Boxed, so getIsBroadcastMassMessage may return null; equalInProperties does not compare it.
     */
    private Boolean IsBroadcastMassMessage;
    private boolean IsDeleted;
    private boolean IsEdited;
    private boolean IsSilent;
    private boolean IsStarred;
    private boolean IsSystemMessage;
    /**
     * The only field equals looks at.
     */
    private long MessageId;
    /**
     * Kept apart from InstantMessageThreadId; equalInProperties requires both to match.
     */
    private long MessageThreadId;
    /**
     * Compared with List.equals, so the order and each participant's own equals decide a match.
     */
    private ArrayList<InstantMessageParticipant> MessageThreadParticipants;
    private String Text;

    public InstantMessage()
    {

    }

    /**
     * Returns true only for an object of the exact same class whose listed fields all match. It
     * checks the ids first, then the boolean flags, then the nullable objects, using a null-safe
     * test in which two nulls count as equal. Example: two copies of message 42 that differ only
     * in IsStarred give false here but true from equals.
     */
    public boolean equalInProperties(Object o)
    {
        boolean result = true;
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never matches.
        if ((o != null) && (this.getClass() == o.getClass())) {
            InstantMessage other = (InstantMessage) o;
            if (this.InstantMessageThreadId != other.InstantMessageThreadId) {
                return false;
            }
            if (this.MessageId != other.MessageId) {
                return false;
            }
            if (this.MessageThreadId != other.MessageThreadId) {
                return false;
            }
            if (this.IsEdited != other.IsEdited) {
                return false;
            }
            if (this.CanEdit != other.CanEdit) {
                return false;
            }
            if (this.CanDelete != other.CanDelete) {
                return false;
            }
            if (this.IsDeleted != other.IsDeleted) {
                return false;
            }
            if (this.IsStarred != other.IsStarred) {
                return false;
            }
            if (this.IsSilent != other.IsSilent) {
                return false;
            }
            if (this.IsSystemMessage != other.IsSystemMessage) {
                return false;
            }
            if (this.HasShared != other.HasShared) {
                return false;
            }
            if (this.HasRepliedTo != other.HasRepliedTo) {
                return false;
            }
            ArrayList<InstantMessageParticipant> participants = this.MessageThreadParticipants;
            if (participants != null ? !participants.equals(other.MessageThreadParticipants)
                    : other.MessageThreadParticipants != null) {
                return false;
            }
            AbstractInstant created = this.Created;
            if (created != null ? !created.equals(other.Created) : other.Created != null) {
                return false;
            }
            Long createdBy = this.CreatedBy;
            if (createdBy != null ? !createdBy.equals(other.CreatedBy) : other.CreatedBy != null) {
                return false;
            }
            String createdByName = this.CreatedByName;
            if (createdByName != null ? !createdByName.equals(other.CreatedByName) : other.CreatedByName != null) {
                return false;
            }
            String createdByAvatar = this.CreatedByAvatar;
            if (createdByAvatar != null ? !createdByAvatar.equals(other.CreatedByAvatar) : other.CreatedByAvatar != null) {
                return false;
            }
            String text = this.Text;
            if (text != null ? !text.equals(other.Text) : other.Text != null) {
                return false;
            }
            String attachmentUrl = this.AttachmentUrl;
            if (attachmentUrl != null ? !attachmentUrl.equals(other.AttachmentUrl) : other.AttachmentUrl != null) {
                return false;
            }
            String attachmentName = this.AttachmentName;
            if (attachmentName != null ? !attachmentName.equals(other.AttachmentName) : other.AttachmentName != null) {
                return false;
            }
            String createdFormatted = this.CreatedFormatted;
            if (createdFormatted != null ? !createdFormatted.equals(other.CreatedFormatted) : other.CreatedFormatted != null) {
                return false;
            }
            String createdRelative = this.CreatedRelative;
            if (createdRelative != null ? !createdRelative.equals(other.CreatedRelative) : other.CreatedRelative != null) {
                return false;
            }
            String editedRelative = this.EditedRelative;
            if (editedRelative != null ? !editedRelative.equals(other.EditedRelative) : other.EditedRelative != null) {
                return false;
            }
            // The child is compared with equals, which looks at MessageId only, so a child whose
            // text changed but kept its id still passes.
            InstantMessage childMessage = this.ChildMessage;
            if (childMessage != null ? !childMessage.equals(other.ChildMessage) : other.ChildMessage != null) {
                return false;
            }
            // The last check assigns result instead of returning early; result starts true, so a
            // heading that is null on both sides leaves it true.
            String additionalHeading = this.AdditionalHeading;
            String otherAdditionalHeading = other.AdditionalHeading;
            if (additionalHeading != null) {
                result = additionalHeading.equals(otherAdditionalHeading);
            } else if (otherAdditionalHeading != null) {
                result = false;
            }
            return result;
        }
        return false;
    }

    /**
     * Identity rests on MessageId alone: two messages with id 42 are equal even if their text or
     * flags differ, while null or any other class gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        } else {
            boolean result = false;
            if ((o != null) && (this.getClass() == o.getClass())) {
                if (this.MessageId != ((InstantMessage)o).MessageId) {
                    result = false;
                } else {
                    result = true;
                }
            }
            return result;
        }
    }

    public String getAdditionalHeading()
    {
        return this.AdditionalHeading;
    }

    public String getAttachmentName()
    {
        return this.AttachmentName;
    }

    public String getAttachmentUrl()
    {
        return this.AttachmentUrl;
    }

    public InstantMessage getChildMessage()
    {
        return this.ChildMessage;
    }

    public DateTime getCreated()
    {
        return this.Created;
    }

    public Long getCreatedBy()
    {
        return this.CreatedBy;
    }

    public String getCreatedByAvatar()
    {
        return this.CreatedByAvatar;
    }

    public String getCreatedByName()
    {
        return this.CreatedByName;
    }

    public String getCreatedFormatted()
    {
        return this.CreatedFormatted;
    }

    public String getCreatedRelative()
    {
        return this.CreatedRelative;
    }

    public String getEditedRelative()
    {
        return this.EditedRelative;
    }

    /**
     * Turns line breaks into &lt;br&gt; and leading spaces and tabs of each line into &amp;nbsp;.
     *
     * @param text the raw message text
     * @return the resulting HTML
     */
    public String getHTMLWithParsedLineBreaks(String text)
    {
        // text must not be null. A backslash followed by a newline and a bare newline are both
        // turned into the platform separator, which is then replaced by <br> and split on, so any
        // literal <br> already in the text also splits a line. String.split drops trailing empty
        // strings, so "a\n\n" yields only the line "a".
        String[] lines = text.replace("\\\n", System.getProperty("line.separator"))
                .replace("\n", System.getProperty("line.separator"))
                .replace(System.getProperty("line.separator"), "<br>").split("<br>");
        String result = "";
        int lineIndex;
        for (lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
            String line = "";
            // A <br> is put back before every line except the first, restoring the breaks that
            // split removed; empty lines in the middle still produce their <br>.
            if (lineIndex > 0) {
                line = line + "<br>";
            }
            int charIndex;
            // Only leading spaces and tabs become &nbsp;, so indentation survives HTML whitespace
            // collapsing. From the first other character the rest of the line is copied as is.
            // Example: lines "a" and "  b" give "a<br>&nbsp;&nbsp;b". A line of only blanks
            // becomes all &nbsp;.
            for (charIndex = 0; charIndex < lines[lineIndex].length(); ++charIndex) {
                char character = lines[lineIndex].charAt(charIndex);
                if ((character == ' ') || (character == '\t')) {
                    line = line + "&nbsp;";
                } else {
                    if (charIndex <= lines[lineIndex].length()) {
                        line = line + lines[lineIndex].substring(charIndex);
                    }
                    break;
                }
            }
            result = result + line;
        }
        // Cleaning runs after the <br> and &nbsp; entities are inserted, so it sees the final
        // markup.
        return HtmlTextCleaner.cleanHtml(result);
    }

    public long getInstantMessageThreadId()
    {
        return this.InstantMessageThreadId;
    }

    public Boolean getIsBroadcastMassMessage()
    {
        return this.IsBroadcastMassMessage;
    }

    public long getMessageId()
    {
        return this.MessageId;
    }

    public long getMessageThreadId()
    {
        return this.MessageThreadId;
    }

    public ArrayList<InstantMessageParticipant> getMessageThreadParticipants()
    {
        return this.MessageThreadParticipants;
    }

    /**
     * Handles three cases. A non-empty attachment name gives "sender: file name". An empty but
     * non-null name gives an empty string. A null name gives the sender plus the text, cleaned and
     * passed through Html.fromHtml to drop markup. Example: sender "A", text "<b>Hi</b>" and no
     * attachment give "A: Hi".
     */
    public String getPreviewText()
    {
        if (this.AttachmentName != null && !this.AttachmentName.isEmpty()) {
            return (this.getCreatedByName() + ": " + this.AttachmentName);
        } else {
            if ((this.AttachmentName != null) && (this.AttachmentName.isEmpty())) {
                return "";
            } else {
                String createdByName = this.getCreatedByName();
                String cleanedText = HtmlTextCleaner.cleanHtml(this.Text);
                Spanned styled = Html.fromHtml(cleanedText);
                return (createdByName + ": " + styled.toString());
            }
        }
    }

    /**
     * Returns the raw text of the message, likely HTML.
     */
    public String getRawText()
    {
        return this.Text;
    }

    /**
     * Runs Text through getHTMLWithParsedLineBreaks and then Html.fromHtml, so line breaks and
     * leading indentation show in the styled result; Text must not be null.
     */
    public CharSequence getStyledText()
    {
        String html = this.getHTMLWithParsedLineBreaks(this.Text);
        return Html.fromHtml(html);
    }

    /**
     * Only the extension of AttachmentName decides the media type; the attachment URL is not
     * consulted.
     */
    public ActivityDisplayMedia.TypeOfMedia getTypeOfMedia()
    {
        return ActivityDisplayMedia.getMediaType(new File(this.getAttachmentName()).getFileExtension());
    }

    public boolean isCanDelete()
    {
        return this.CanDelete;
    }

    public boolean isCanEdit()
    {
        return this.CanEdit;
    }

    public boolean isDeleted()
    {
        return this.IsDeleted;
    }

    public boolean isEdited()
    {
        return this.IsEdited;
    }

    public boolean isHasRepliedTo()
    {
        return this.HasRepliedTo;
    }

    public boolean isHasShared()
    {
        return this.HasShared;
    }

    /**
     * A profile counts only when it is present and its person id is not -1. The message is mine
     * when CreatedBy is non-null and equals that id. Example: profile id 7 with CreatedBy 7 gives
     * true, while profile id -1 gives false even if CreatedBy is -1.
     */
    public boolean isMine()
    {
        boolean hasProfile = PersonManager.getPersonProfile() != null ? (PersonManager.getPersonProfile().getPersonId() == -1L ? false : true) : false;
        if (hasProfile && this.getCreatedBy() != null && this.getCreatedBy().equals(PersonManager.getPersonProfile().getPersonId()))
            return true;
        else
            return false;
    }

    public boolean isSilent()
    {
        return this.IsSilent;
    }

    public boolean isStarred()
    {
        return this.IsStarred;
    }

    public boolean isSystemMessage()
    {
        return this.IsSystemMessage;
    }

    public void setCanDelete(boolean canDelete)
    {
        this.CanDelete = canDelete;
    }

    public void setCanEdit(boolean canEdit)
    {
        this.CanEdit = canEdit;
    }

    public void setCreated(DateTime created)
    {
        this.Created = created;
    }

    /**
     * Changing the id changes which messages this one equals and where compareById places it.
     */
    public void setMessageId(long messageId)
    {
        this.MessageId = messageId;
    }

    /**
     * Flipping a compared flag such as IsStarred makes equalInProperties report a difference from
     * an earlier copy, while equals still matches.
     */
    public void setStarred(boolean starred)
    {
        this.IsStarred = starred;
    }

    /**
     * Text feeds getRawText, getStyledText and the preview, so a new value shows up in all three.
     */
    public void setText(String text)
    {
        this.Text = text;
    }
}
