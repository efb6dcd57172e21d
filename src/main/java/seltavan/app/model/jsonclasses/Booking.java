package seltavan.app.model.jsonclasses;

/**
 * A resource booked for a calendar event.
 */
public class Booking extends BaseJsonClass {
    private String Name;

    public Booking() {
    }

    public String getName() {
        return Name;
    }
}
