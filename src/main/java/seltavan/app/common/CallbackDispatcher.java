/*
 * Routes an RxJava Consumer callback to one of six static handlers, chosen by a case index fixed
 * at construction. The receiver and argument captured in the constructor are cast, together with
 * the emitted value, to the types that the chosen handler takes. Success cases receive a data
 * object, such as a Site, Url or NotificationList. Failure cases receive the Throwable from the
 * stream.
 */
package seltavan.app.common;

import android.webkit.WebView;

import io.reactivex.functions.Consumer;

import seltavan.app.messages.instant_messages.signalr.SignalRCoreHandler;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.jsonclasses.Url;
import seltavan.app.notificationui.ActivityNotificationListView;

import java.util.concurrent.CompletableFuture;

public final class CallbackDispatcher implements Consumer {
    public final Object argument;
    public final Object receiver;
    /**
     * Only 0 to 4 have their own branch; every other value, including negatives, uses the
     * notification-list branch.
     */
    public final int caseIndex;

    public CallbackDispatcher(Object receiver, Object argument, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void accept(
        Object value) {
        // The casts are unchecked. If caseIndex does not match the types of receiver and argument,
        // a ClassCastException is thrown when a value arrives, not when the dispatcher is built.
        switch (caseIndex) {

            case 0:
                ActivityAppStartingPoint activityStartingPoint = (ActivityAppStartingPoint) this.receiver;
                Site site = (Site) this.argument;
                // The captured Site and the newly emitted Site are both passed on, so the handler
                // can use the earlier and the new value together.
                ActivityAppStartingPoint.startLoginPage(activityStartingPoint, site, (Site) value);
                return;
            case 1:
                ActivityWebView activityWebView = (ActivityWebView) this.receiver;
                WebView webView = (WebView) this.argument;
                ActivityWebView.loadSsoUrl(activityWebView, webView, (Url) value);
                return;
            case 2:
                ActivityWebView activityWebView2 = (ActivityWebView) this.receiver;
                String str = (String) this.argument;
                ActivityWebView.showSsoConversionError(activityWebView2, str, (Throwable) value);
                return;
            case 3:
                SignalRCoreHandler signalRHandler = (SignalRCoreHandler) this.receiver;
                CompletableFuture completableFuture = (CompletableFuture) this.argument;
                SignalRCoreHandler.onStartFailed(signalRHandler, completableFuture, (Throwable) value);
                return;
            case 4:
                FragmentPersonalMessages personalMessagesFragment = (FragmentPersonalMessages) this.receiver;
                ListViewWithPagination.DataResult dataResult = (ListViewWithPagination.DataResult) this.argument;
                FragmentPersonalMessages.onLoadFailed(personalMessagesFragment, dataResult, (Throwable) value);
                return;
            // Any index outside 0 to 4 ends up here, and the emitted value must then be a
            // NotificationList.
            default:

                ActivityNotificationListView activityNotificationListView = (ActivityNotificationListView) this.receiver;
                ListViewWithPagination.DataResult dataResult2 = (ListViewWithPagination.DataResult) this.argument;
                ActivityNotificationListView.onNotificationsLoaded(activityNotificationListView, dataResult2, (NotificationList) value);
                return;
        }
    }
}
