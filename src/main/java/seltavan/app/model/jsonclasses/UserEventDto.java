/*
 * Records one user event to send, with a type, a time and an optional payload. Gson writes the
 * type and location codes as the numeric strings in @SerializedName.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class UserEventDto {
    /**
     * Type 0 is CourseVisit
     */
    private UserEventType Type;
    private DateTime DateTime;
    private Object Payload;

    /**
     * Gson writes these as "0", "1" and "2" and maps those strings back to the constants.
     */
    public enum UserEventType {
        @SerializedName("0") CourseVisit,
        @SerializedName("1") ElementVisit,
        @SerializedName("2") SessionMeasured,
    }

    public UserEventDto(UserEventType type, org.joda.time.DateTime dateTime) {
        this.Type = type;
        this.DateTime = dateTime;
    }

    public Object getPayload() {
        return Payload;
    }

    public void setPayload(Object payload) {
        this.Payload = payload;
    }

    /**
     * This is an inner, non-static class, so it can only be built from an enclosing instance, for
     * example dto.new CourseVisitPayload(12).
     */
    public class CourseVisitPayload {
        private int LocationId;
        private LocationType locationType;
        private DateTime EndDateTime;

        public CourseVisitPayload(int locationId){
            LocationId = locationId;
            // Always starts as Course, which Gson writes as "1". There is no setter to change it.
            locationType = LocationType.Course;
        }

        public void setEndDateTime(DateTime dateTime) {
            EndDateTime = dateTime;
        }
    }

    public class ElementVisitPayload {
        private int ElementId;
        private DateTime EndDateTime;

        public ElementVisitPayload(int elementId) {
            ElementId = elementId;
        }

        public void setEndDateTime(DateTime endDateTime) {
            EndDateTime = endDateTime;
        }
    }

    public class SessionMeasuredPayload {
        private DateTime EndDateTime;

        public void setEndDateTime(DateTime endDateTime) {
            EndDateTime = endDateTime;
        }

    }
    /**
     * Gson reads and writes these as the strings "1" to "7" in the order listed.
     */
    public enum LocationType {
        /**
         * 1
         * Course this is used as default
         */
        @SerializedName("1")
        Course,
        /**
         * 2
         * Project
         */
        @SerializedName("2")
        Project,
        /**
         * 3
         * Hierarchy
         */
        @SerializedName("3")
        Hierarchy,
        /**
         * 4
         * Eplus
         */
        @SerializedName("4")
        Eplus,
        /**
         * 5
         * Personal
         */
        @SerializedName("5")
        Personal,
        /**
         * 6
         * Site
         */
        @SerializedName("6")
        Site,
        /**
         * 7
         * PersonCache
         */
        @SerializedName("7")
        PersonCache
    }
}
