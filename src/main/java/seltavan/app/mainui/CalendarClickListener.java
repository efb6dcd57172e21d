/*
 * A click listener that forwards each click, with the string captured at construction, to one of
 * two static handlers of ActivityDetailViewCalendar chosen by the type code.
 */
package seltavan.app.mainui;

import android.view.View;

public final class CalendarClickListener implements View.OnClickListener {
    public final int type;
    public final ActivityDetailViewCalendar activity;
    public final String text;

    public CalendarClickListener(ActivityDetailViewCalendar activityDetailViewCalendar, String str, int type) {
        this.type = type;
        this.activity = activityDetailViewCalendar;
        this.text = str;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 calls the detail handler, and any other value calls the secondary one.
        switch (this.type) {
            case 0:
                ActivityDetailViewCalendar.onDetailClicked(this.activity, this.text, view);
                return;
            default:
                ActivityDetailViewCalendar.onDetailSecondaryClicked(this.activity, this.text, view);
                return;
        }
    }
}
