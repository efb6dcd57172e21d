/*
 * Extends the V2 calendar event with bookings, element links, plan links, an event URL and a
 * more-content flag. The getters return the stored arrays themselves, so changes callers make to
 * them change this object.
 */
package seltavan.app.model.jsonclasses;

public class CalendarEventDetails extends CalendarEventV2 {

    private Booking[] Bookings;
    private ElementLink[] ElementLinks;
    private String EventUrl;
    private Boolean HasMoreContent;
    private PlanLink[] PlanLinks;

    public CalendarEventDetails() {
    }

    public Booking[] getBookings() {
        return Bookings;
    }

    public ElementLink[] getElementLinks() {
        return ElementLinks;
    }

    public String getEventUrl() {
        return EventUrl;
    }

    public Boolean getHasMoreContent() {
        return HasMoreContent;
    }

    public PlanLink[] getPlanLinks() {
        return PlanLinks;
    }
}
