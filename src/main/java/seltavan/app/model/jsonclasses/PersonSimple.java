/*
 * Describes a person as a message sender, recipient or participant, with names, id, profile links
 * and receive/deleted flags. ParticipantFilter and PersonalMessage compare people by getPersonId.
 */
package seltavan.app.model.jsonclasses;

public class PersonSimple extends BaseJsonClass {
    private String AdditionalInfo;
    private boolean CanReceive;
    private String FirstName;
    private String FullName;
    private boolean IsDeleted;
    private String LastName;
    private long PersonId;
    private String ProfileImageUrl;
    private String ProfileImageUrlSmall;
    private String ProfileUrl;

    public String getAdditionalInfo() {
        return this.AdditionalInfo;
    }

    public String getFullName() {
        // Unlike PersonProfile, the joined name is not trimmed. FirstName "Ana" with LastName ""
        // returns "Ana " with a trailing space, and a null part appears as "null".
        if (this.FullName == null || this.FullName.isEmpty()) {
            return this.FirstName + " " + this.LastName;
        }
        return this.FullName;
    }

    public long getPersonId() {
        return this.PersonId;
    }

    public String getProfileImageUrl() {
        return this.ProfileImageUrl;
    }

    public String getProfileImageUrlSmall() {
        return this.ProfileImageUrlSmall;
    }

    public String getProfileUrl() {
        return this.ProfileUrl;
    }

    public boolean isCanReceive() {
        return this.CanReceive;
    }

    public boolean isDeleted() {
        return this.IsDeleted;
    }
}
