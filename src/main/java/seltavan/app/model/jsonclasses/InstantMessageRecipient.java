/*
 * Describes a possible message recipient, such as a person, course or project, with a label, short
 * label, profile image, color schema, participant count and sort key. makeFromPersonSimple builds
 * a person recipient from a PersonSimple; every other value is only read back through getters.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageRecipient extends BaseJsonClass
{
    /**
     * makeFromPersonSimple writes the same text as TYPE_PERSON into TypeName.
     */
    public static final String TYPE_COURSE = "Course";
    public static final String TYPE_PERSON = "Person";
    public static final String TYPE_PROJECT = "Project";
    private boolean CanReceive;
    private String ColorSchema;
    private long Id;
    private String Label;
    private long ParticipantsCount;
    private String ProfileImageUrl;
    private String ShortLabel;
    private long SortField;
    private String TypeName;
    private String TypeNameId;

    public InstantMessageRecipient()
    {

    }

    /**
     * Copies the person id, full name, small profile image URL and receive flag, and sets TypeName
     * to "Person". ShortLabel, ColorSchema and TypeNameId stay null, and SortField and
     * ParticipantsCount stay 0.
     */
    public static InstantMessageRecipient makeFromPersonSimple(PersonSimple person)
    {
        InstantMessageRecipient recipient = new InstantMessageRecipient();
        recipient.Id = person.getPersonId();
        recipient.TypeName = "Person";
        recipient.Label = person.getFullName();
        recipient.ProfileImageUrl = person.getProfileImageUrlSmall();
        recipient.CanReceive = person.isCanReceive();
        return recipient;
    }

    public String getColorSchema()
    {
        return this.ColorSchema;
    }

    public long getId()
    {
        return this.Id;
    }

    public String getLabel()
    {
        return this.Label;
    }

    public long getParticipantsCount()
    {
        return this.ParticipantsCount;
    }

    public String getProfileImageUrl()
    {
        return this.ProfileImageUrl;
    }

    public String getShortLabel()
    {
        return this.ShortLabel;
    }

    public long getSortField()
    {
        return this.SortField;
    }

    public String getTypeName()
    {
        return this.TypeName;
    }

    public String getTypeNameId()
    {
        return this.TypeNameId;
    }

    public boolean isCanReceive()
    {
        return this.CanReceive;
    }
}
