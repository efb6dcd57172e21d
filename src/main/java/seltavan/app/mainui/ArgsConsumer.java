/*
 * An RxJava Consumer that passes each emitted value, along with a target and an argument captured
 * at construction, to one of two static handlers chosen by an integer code. One class serves both
 * a URL failure callback of SiteLinkLayout$1 and an events-loaded callback of FragmentCalendar.
 */
package seltavan.app.mainui;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.Events;

public final class ArgsConsumer implements Consumer {
    public final int type;
    public final Object target;
    public final Object argument;

    public ArgsConsumer(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void accept(Object obj) {
        // Code 0 needs a String argument and a Throwable value. Every other code takes the
        // FragmentCalendar branch, so the target, argument and value types must match that branch.
        switch (this.type) {
            case 0:
                {
                    String text = (String) this.argument;
                    Throwable throwable = (Throwable) obj;
                    SiteLinkLayout$1.onUrlFailed((SiteLinkLayout$1) this.target, text, throwable);
                    return;
                }
            default:
                {
                    ListViewWithPagination.DataResult dataResult = (ListViewWithPagination.DataResult) this.argument;
                    Events events = (Events) obj;
                    FragmentCalendar.onEventsLoaded((FragmentCalendar) this.target, dataResult, events);
                    return;
                }
        }
    }
}
