/*
 * Carries one attendance page URL with a getter and setter; CalendarEventCourse tests whether it
 * holds one.
 */
package seltavan.app.model.jsonclasses;

public class AttendanceDetails extends BaseJsonClass {

    private String KeepAttendancePageUrl;

    public AttendanceDetails() {
    }

    public String getKeepAttendancePageUrl() {
        return KeepAttendancePageUrl;
    }

    public void setKeepAttendancePageUrl(String keepAttendancePageUrl) {
        KeepAttendancePageUrl = keepAttendancePageUrl;
    }
}
