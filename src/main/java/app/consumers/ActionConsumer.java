/*
 * Routes one RxJava consumer callback to one of two static handlers. The selector set at
 * construction picks the handler, which gets the stored target and the emitted item cast to the
 * type it expects.
 */
package app.consumers;

import io.reactivex.functions.Consumer;

import seltavan.app.calendarsync.SyncAdapterCalendar;
import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.notificationui.ActivityNotificationListView;

public final class ActionConsumer implements Consumer {

    public final int selector;

    public final Object target;

    public ActionConsumer(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    public final void accept(Object object) {
        int i = this.selector;
        Object obj = this.target;
        // Selector 0 treats the item as a String calendar feed. Every other value, not only 1,
        // takes the notification branch and casts the item to NotificationList.
        switch (i) {
            case 0:
                SyncAdapterCalendar.onCalendarFeedReceived(((SyncAdapterCalendar) obj), (String) object);
                return;
            default:
                ActivityNotificationListView.handleMarkAllAsReadResult(((ActivityNotificationListView) obj), (NotificationList) object);
                return;
        }
    }
}
