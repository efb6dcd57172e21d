/*
 * Wraps a list of iCal events; the one-argument constructor keeps the given list itself, and the
 * empty constructor leaves it null.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class CalendarEventsICALs extends BaseJsonClass {

    private ArrayList<CalendarEventICAL> calendarEventICALs;

    public CalendarEventsICALs() {
    }

    public CalendarEventsICALs(ArrayList<CalendarEventICAL> calendarEventICALs) {
        this.calendarEventICALs = calendarEventICALs;
    }

    public ArrayList<CalendarEventICAL> getCalendarEventICALs() {
        return calendarEventICALs;
    }
}
