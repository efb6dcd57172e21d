/*
 * Holds the signed-in person's profile: name parts, id, locale and time settings, calendar feed
 * URLs, linked children and a set of access flags. The class has no setters, so every value comes
 * from whatever fills the fields directly, and the getters only read them back. Only getFullName
 * derives anything, building a name from the parts when no full name is stored.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class PersonProfile extends BaseJsonClass {
    private boolean CanAccessCalendar;
    private boolean CanAccessCourses;
    private boolean CanAccessInstantMessageSystem;
    private boolean CanAccessMessageSystem;
    private boolean CanAccessPersonalSettings;
    private ArrayList<Children> Children;
    private String FirstName;
    private String FullName;
    private boolean HasHigherEducationLanguage;
    private String Language;
    private String LastName;
    private long PersonId;
    private String ProfileImageUrl;
    private String SyncKey;
    private String TimeZoneId;
    private boolean Use12HTimeFormat;
    private String iCalFavoriteOnlyUrl;
    private String iCalUrl;

    /**
     * Returns the stored list itself, so changes made through it change this profile.
     */
    public ArrayList<Children> getChildren() {
        return this.Children;
    }

    public String getFullName() {
        // The name parts are used when FullName is null or empty. For example, FirstName "Ana" and
        // LastName "" give "Ana " before trim, so the result is "Ana". A null part appears as the
        // text "null".
        if (this.FullName == null || this.FullName.isEmpty()) {
            return (this.FirstName + " " + this.LastName).trim();
        }
        return this.FullName;
    }

    public String getLanguage() {
        return this.Language;
    }

    public long getPersonId() {
        return this.PersonId;
    }

    public String getProfileImageUrl() {
        return this.ProfileImageUrl;
    }

    public String getSyncKey() {
        return this.SyncKey;
    }

    public String getTimeZoneId() {
        return this.TimeZoneId;
    }

    public String getiCalFavoriteOnlyUrl() {
        return this.iCalFavoriteOnlyUrl;
    }

    public String getiCalUrl() {
        return this.iCalUrl;
    }

    public boolean isCanAccessCalendar() {
        return this.CanAccessCalendar;
    }

    public boolean isCanAccessCourses() {
        return this.CanAccessCourses;
    }

    public boolean isCanAccessInstantMessageSystem() {
        return this.CanAccessInstantMessageSystem;
    }

    /**
     * Reads the CanAccessMessageSystem flag, even though the method name differs.
     */
    public boolean isCanAccessPersonalMessageSystem() {
        return this.CanAccessMessageSystem;
    }

    public boolean isCanAccessPersonalSettings() {
        return this.CanAccessPersonalSettings;
    }

    public boolean isHasHigherEducationLanguage() {
        return this.HasHigherEducationLanguage;
    }

    public boolean isUse12HTimeFormat() {
        return this.Use12HTimeFormat;
    }
}
