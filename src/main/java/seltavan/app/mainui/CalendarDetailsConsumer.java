/*
 * An RxJava Consumer that hands either loaded calendar event details or the error from loading
 * them to ActivityDetailViewCalendar, together with the DateTime captured when it was built.
 */
package seltavan.app.mainui;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.CalendarEventDetails;

import org.joda.time.DateTime;

public final class CalendarDetailsConsumer implements Consumer {
    public final int type;
    public final ActivityDetailViewCalendar activity;
    public final DateTime dateTime;

    public CalendarDetailsConsumer(ActivityDetailViewCalendar activityDetailViewCalendar, DateTime dateTime, int type) {
        this.type = type;
        this.activity = activityDetailViewCalendar;
        this.dateTime = dateTime;
    }

    @Override
    public final void accept(Object obj) {
        // Type 0 casts the value to CalendarEventDetails, and every other code casts it to
        // Throwable. The code must match whether the consumer receives results or errors.
        switch (this.type) {
            case 0:
                ActivityDetailViewCalendar.onEventDetailsLoaded(this.activity, this.dateTime, (CalendarEventDetails) obj);
                return;
            default:
                ActivityDetailViewCalendar.onEventDetailsFailed(this.activity, this.dateTime, (Throwable) obj);
                return;
        }
    }
}
