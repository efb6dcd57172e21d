package seltavan.app.model.jsonclasses;

import android.content.Context;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;

import seltavan.app.R;
import seltavan.app.common.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarEventICAL extends BaseJsonClass {

    // iCalendar properties (RFC 5545)

    // 3.8.4.7 Unique Identifier
    private String uid;

    // 3.8.7.4 Sequence Number
    private Integer sequence;

    // 3.8.1.12 Summary
    private String summary;

    // 3.8.1.5 Description
    private String description;

    // 3.8.2.2 Date/Time End
    private DateTime endDate;

    // 3.8.7.2 Date/Time Stamp
    private DateTime timeStamp;

    // 3.8.2.4 Date/Time Start
    private DateTime startDate;

    public static CalendarEventICAL fromEvent(VEvent event) {
        return new CalendarEventICAL(event);
    }

    /**
     * A null or empty feed gives an empty list. Otherwise there is one entry per VEvent, in feed
     * order.
     */
    public static List<CalendarEventICAL> convertICALFeedToArray(String icalFeed) {
        if (TextUtils.isNullOrEmpty(icalFeed)) {
            return new ArrayList<>();
        }

        List<CalendarEventICAL> calendarEventICALArray = new ArrayList<>();

        // Turns the escaped text sequences \r\n and lone \r (backslash characters, not control
        // codes) into \n. \r\n must go first, or the lone-\r pass would leave \n\n.
        String fixedICALFeed = icalFeed.replaceAll("\\\\r\\\\n", "\\\\n").replaceAll("\\\\r", "\\\\n");
        // Only the first calendar in the feed is read; any further ones are ignored.
        ICalendar icalendar = Biweekly.parse(fixedICALFeed).first();
        if (icalendar == null) {
            return calendarEventICALArray;
        }
        List<VEvent> events = icalendar.getEvents();

        for (VEvent event : events) {
            calendarEventICALArray.add(CalendarEventICAL.fromEvent(event));

        }

        return calendarEventICALArray;
    }

    /**
     * Sequence and description may be absent. The other five properties are read without null
     * checks, so each must be present on the event.
     * Afterwards summary and description are never null, and sequence defaults to 0.
     */
    private CalendarEventICAL(VEvent event) {
        this.uid = event.getUid().getValue();
        this.sequence = event.getSequence() == null ? null : event.getSequence().getValue();
        this.summary = event.getSummary().getValue();
        this.description = event.getDescription() == null ? null : event.getDescription().getValue();
        this.endDate = new DateTime(event.getDateEnd().getValue());
        this.timeStamp = new DateTime(event.getDateTimeStamp().getValue());
        this.startDate = new DateTime(event.getDateStart().getValue());

        if (TextUtils.isNullOrEmpty(this.summary)) {
            this.summary = "";
        }
        if (TextUtils.isNullOrEmpty(this.description)) {
            this.description = "";
        }
        if (this.sequence == null) {
            this.sequence = 0;
        }
    }

    /**
     * Prefers description, then summary. Returns null only when both are empty.
     */
    public String getContent() {
        if (this.description != null && !this.description.isEmpty()) {
            return this.description;
        } else if (this.summary != null && !this.summary.isEmpty()) {
            return this.summary;
        } else {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    /**
     * Unboxing cannot throw, since the constructor replaces a null sequence with 0.
     */
    public int getSequence() {
        return sequence;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public String getSummary() {
        return summary;
    }

    public DateTime getTimeStamp() {
        return timeStamp;
    }

    /**
     * Return a string with the title.
     * For a personal event a localized placeholder is returned
     * instead of the original summary text.
     */
    public String getTitle(Context context) {
        // Personal events show a fixed string resource instead of their summary.
        if (isPersonal()) {
            return context.getString(R.string.calendar_personal_event);
        } else {
            return this.summary;
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * Check whether this event is a personal one whose content should be hidden.
     */
    public boolean isPersonal() {
        // Relies on the constructor having made both texts non-null. Matching texts mark a
        // personal event. A summary ending in "..." with at least 20 characters also counts when
        // the description starts with the summary minus its last 20 characters. For example, a
        // 25-character summary needs only its first 5 characters matched.
        if (!this.description.equals(this.summary)) {
            // Personal entries gets their description cut if too long for classes,
            // but their summary will be cut into characters...minus 20?
            if (this.summary.endsWith("...")) {
                if (this.summary.length() >= 20
                        && this.description.startsWith(this.summary.substring(0, this.summary.length() - 20))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
