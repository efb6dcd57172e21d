/*
 * Routes an RxJava error to one of the activity's logging handlers according to kind.
 */
package seltavan.app.notificationui;

import io.reactivex.functions.Consumer;

public final class ErrorDispatchConsumer implements Consumer {
    public final int kind;

    public ErrorDispatchConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object throwable) {
        // Only 0 selects the single-read handler; any other value selects the mark-all handler.
        switch (kind) {
            case 0:
                ActivityNotificationListView.onMarkReadFailure((Throwable) throwable);
                break;
            default:
                ActivityNotificationListView.onMarkAllAsReadFailure((Throwable) throwable);
                break;
        }
    }
}
