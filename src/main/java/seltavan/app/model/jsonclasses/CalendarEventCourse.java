/*
 * Models one course calendar event: ids, time range, descriptive texts, location labels and
 * optional attendance details. Some fields carry Gson @SerializedName keys, and the others have no
 * annotation. getTitleToDisplay falls back from the event title to the two descriptions and then
 * to getLocationFriendlyName. That method in turn falls back to the location title, so the last
 * fallback is null when neither location value is set.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import seltavan.app.common.TextUtils;

public class CalendarEventCourse extends BaseJsonClass {

    @Expose
    @SerializedName("Id")
    private Integer id;

    @Expose
    @SerializedName("AttendanceDetails")
    private AttendanceDetails attendanceDetails;

    @Expose
    @SerializedName("CourseId")
    private Integer courseId;

    @Expose
    @SerializedName("CourseGroupId")
    private Integer courseGroupId;

    @Expose
    @SerializedName("FromDate")
    private DateTime fromDate;

    @Expose
    @SerializedName("ToDate")
    private DateTime toDate;

    /**
     * Has no annotation, unlike its annotated neighbours; this class sets it through
     * setImportDescription.
     */
    private String ImportDescription;
    @Expose
    @SerializedName("Description")
    private String description;
    /**
     * EventTitle, LocationTitle and LocationColor also have no annotation and have setters below.
     */
    private String EventTitle;
    private String LocationTitle;
    private String LocationColor;

    @Expose
    @SerializedName("LocationFriendlyName")
    private String locationFriendlyName;

    public CalendarEventCourse() {
    }

    public AttendanceDetails getAttendanceDetails() {
        return attendanceDetails;
    }

    public Integer getCourseGroupId() {
        return courseGroupId;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public String getDescription() {
        return description;
    }

    public String getEventTitle() {
        return EventTitle;
    }

    public DateTime getFromDate() {
        return fromDate;
    }

    public Integer getId() {
        return id;
    }

    public String getImportDescription() {
        return ImportDescription;
    }

    public String getLocationColor() {
        return LocationColor;
    }

    public String getLocationFriendlyName() {
        // Only null triggers the fallback; an empty friendly name is returned as it is, unlike the
        // null-or-empty checks in getTitleToDisplay.
        if (locationFriendlyName == null) {
            return getLocationTitle();
        } else {
            return locationFriendlyName;
        }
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
        // empty. With an empty title, import "Math" and description "Exam" give
        // "Math Exam".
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
                // Reached only when the title and both descriptions are null or empty; yields the
                // friendly name, else the location title, and either may be null.
                return getLocationFriendlyName();
            }
        } else {
            return getEventTitle();
        }
    }

    public DateTime getToDate() {
        return toDate;
    }

    /**
     * Boxed, but the result is never null: true exactly when attendanceDetails is non-null.
     */
    public Boolean hasAttendanceDetails() {
        return getAttendanceDetails() != null;
    }

    public void setAttendanceDetails(AttendanceDetails attendanceDetails) {
        this.attendanceDetails = attendanceDetails;
    }

    public void setCourseGroupId(Integer courseGroupId) {
        this.courseGroupId = courseGroupId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public void setEventTitle(String eventTitle) {
        EventTitle = eventTitle;
    }

    /**
     * No check ties fromDate to toDate; either may be null, and fromDate may be after toDate.
     */
    public void setFromDate(DateTime fromDate) {
        this.fromDate = fromDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImportDescription(String importDescription) {
        ImportDescription = importDescription;
    }

    public void setLocationColor(String locationColor) {
        LocationColor = locationColor;
    }

    public void setLocationTitle(String locationTitle) {
        LocationTitle = locationTitle;
    }

    public void setToDate(DateTime toDate) {
        this.toDate = toDate;
    }
}
