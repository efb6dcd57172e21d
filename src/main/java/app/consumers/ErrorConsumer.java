/*
 * Hands a Throwable from an RxJava error callback to one of seven static error handlers, picked by
 * an integer fixed when the consumer is built. No target object is held, so each handler receives
 * only the throwable.
 */
package app.consumers;

import io.reactivex.functions.Consumer;

import seltavan.app.calendarsync.SyncAdapterCalendar;
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread;
import seltavan.app.messages.instant_messages.SignalRCoreSingleton;
import seltavan.app.messages.instant_messages.SignalRLegacySingleton;
import seltavan.app.messages.instant_messages.signalr.SignalRLegacyHandler;

public final class ErrorConsumer implements Consumer {

    /**
     * Values 0 to 5 each pick one handler, and every other value, including negatives, reaches the
     * default branch.
     */
    public final int selector;

    public ErrorConsumer(int selector) {
        this.selector = selector;
    }

    public final void accept(Object object) {
        int i = this.selector;
        // The cast runs before the switch, so an item that is not a Throwable throws
        // ClassCastException whatever the selector is.
        Throwable th = (Throwable) object;
        switch (i) {
            case 0:
                SyncAdapterCalendar.onCalendarFeedError(th);
                return;
            case 1:
                ActivityInstantMessageThread.onRequestError(th);
                return;
            case 2:
                ActivityInstantMessageThread.onRefreshError(th);
                return;
            case 3:
                ActivityInstantMessageThread.onUpdateError(th);
                return;
            case 4:
                SignalRCoreSingleton.onDeleteParticipantError(th);
                return;
            case 5:
                SignalRLegacySingleton.onDeleteParticipantError(th);
                return;
            default:
                SignalRLegacyHandler.onThreadDeletedError(th);
                return;
        }
    }
}
