/*
 * Holds the details of one event as read-only fields: each value is passed once to the constructor
 * and handed back unchanged by its getter, with no checks, defaults or derived values. The three
 * arrays are kept and returned as the same references the constructor received, so a change to
 * their elements is seen by every holder.
 */
package seltavan.app.mainui;

import seltavan.app.model.jsonclasses.AttendanceDetails;
import seltavan.app.model.jsonclasses.Booking;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.PlanLink;

import org.joda.time.DateTime;

public class EventDetailsModel {

    private final AttendanceDetails attendanceDetails;
    private final Booking[] bookings;
    private final DateTime calendarOpenDate;
    private final ElementLink[] elementLinks;
    private final String eventDescription;
    private final String eventTitle;
    private final String eventUrl;
    private final DateTime fromDate;
    /**
     * Boxed, so it may be null; unboxing the result of getHasMoreContent() into a boolean then
     * throws NullPointerException.
     */
    private final Boolean hasMoreContent;
    private final String headerText;
    private final String importDescription;
    private final String locationColor;
    private final PlanLink[] planLinks;
    private final DateTime toDate;

    /**
     * The parameter order differs from the field order, and six String and three DateTime
     * parameters sit side by side, so swapped arguments of the same type still compile; callers
     * must follow this exact order. Any argument may be null.
     */
    public EventDetailsModel(DateTime fromDate, DateTime toDate, DateTime calendarOpenDate, String eventDescription, String importDescription, String eventTitle, String locationColor, String headerText, AttendanceDetails attendanceDetails, Boolean hasMoreContent, String eventUrl, PlanLink[] planLinks, Booking[] bookings, ElementLink[] elementLinks) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.calendarOpenDate = calendarOpenDate;
        this.eventDescription = eventDescription;
        this.importDescription = importDescription;
        this.eventTitle = eventTitle;
        this.locationColor = locationColor;
        this.headerText = headerText;
        this.attendanceDetails = attendanceDetails;
        this.hasMoreContent = hasMoreContent;
        this.eventUrl = eventUrl;
        this.planLinks = planLinks;
        this.bookings = bookings;
        this.elementLinks = elementLinks;
    }

    public AttendanceDetails getAttendanceDetails() {
        return this.attendanceDetails;
    }

    /**
     * Returns the stored array itself, or null if null was passed in.
     */
    public Booking[] getBookings() {
        return this.bookings;
    }

    public DateTime getCalendarOpenDate() {
        return this.calendarOpenDate;
    }

    public ElementLink[] getElementLinks() {
        return this.elementLinks;
    }

    public String getEventDescription() {
        return this.eventDescription;
    }

    public String getEventTitle() {
        return this.eventTitle;
    }

    public String getEventUrl() {
        return this.eventUrl;
    }

    public DateTime getFromDate() {
        return this.fromDate;
    }

    public Boolean getHasMoreContent() {
        return this.hasMoreContent;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public String getImportDescription() {
        return this.importDescription;
    }

    public String getLocationColor() {
        return this.locationColor;
    }

    public PlanLink[] getPlanLinks() {
        return this.planLinks;
    }

    public DateTime getToDate() {
        return this.toDate;
    }
}
