package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

import seltavan.app.common.TextUtils;

/**
 * The constants are the event type strings, for comparing with getEventType().
 */
public class CalendarEventV2 extends BaseJsonClass {

    public static final String CALENDAR_EVENT_TYPE_COURSE = "Course";
    public static final String CALENDAR_EVENT_TYPE_PERSONAL = "Personal";
    public static final String CALENDAR_EVENT_TYPE_PROJECT = "Project";

    private AttendanceDetails AttendanceDetails;
    private String Description;
    /**
     * The int ids read 0 when unset, so 0 cannot be told apart from a missing id.
     */
    private int EventId;
    private String EventTitle;
    private String EventType;
    private DateTime FromDate;
    /**
     * Boxed, so it is null when unset; check before unboxing.
     */
    private Boolean HidePersonalWordForPersonalEvent;
    private String ImportDescription;
    private String LocationColor;
    private int LocationGroupId;
    private int LocationId;
    private String LocationTitle;
    private DateTime ToDate;

    private String LocationFriendlyName;

    public CalendarEventV2() {
    }

    public AttendanceDetails getAttendanceDetails() {
        return AttendanceDetails;
    }

    public String getDescription() {
        return Description;
    }

    public int getEventId() {
        return EventId;
    }

    public String getEventTitle() {
        return EventTitle;
    }

    public String getEventType() {
        return EventType;
    }

    public DateTime getFromDate() {
        return FromDate;
    }

    public Boolean getHidePersonalWordForPersonalEvent() {
        return HidePersonalWordForPersonalEvent;
    }

    public String getImportDescription() {
        return ImportDescription;
    }

    public String getLocationColor() {
        return LocationColor;
    }

    /**
     * Falls back to LocationTitle when no friendly name is set, so this can still return null.
     */
    public String getLocationFriendlyName() {
        if (LocationFriendlyName == null) {
            return getLocationTitle();
        } else {
            return LocationFriendlyName;
        }
    }

    public int getLocationGroupId() {
        return LocationGroupId;
    }

    public int getLocationId() {
        return LocationId;
    }

    public String getLocationTitle() {
        return LocationTitle;
    }

    /**
     * Returns the title to show: the event title, else the descriptions,
     * else the location name.
     */
    public String getTitleToDisplay() {
        // EventTitle, ImportDescription and Description may be null; a null value counts as
        // empty. With an empty title, "Math" and "Exam" give "Math Exam". If all three are empty,
        // the location name is used.
        if (TextUtils.isNullOrEmpty(getEventTitle())) {
            // Try with ImportDesc and Desc
            if (!TextUtils.isNullOrEmpty(getImportDescription()) && !TextUtils.isNullOrEmpty(getDescription())) {
                // both have value
                return getImportDescription().concat(" " + getDescription());
            } else if (!TextUtils.isNullOrEmpty(getImportDescription())) {
                // return only importdesc
                return getImportDescription();
            } else if (!TextUtils.isNullOrEmpty(getDescription())) {
                // return only desc
                return getDescription();
            } else {
                return getLocationFriendlyName();
            }
        } else {
            return getEventTitle();
        }
    }

    public DateTime getToDate() {
        return ToDate;
    }
}
