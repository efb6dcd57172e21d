package seltavan.app.notificationui;

import android.view.View;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.Notification;
import seltavan.app.model.jsonclasses.SetNotificationAsRead;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.pushnotifications.NotificationFactory;
import seltavan.app.utility.Log;

/**
 * Click handler for one notification row. It holds the activity and the notification it was built
 * for.
 */
class ActivityNotificationListView$2 extends BaseViewHolder.ViewClickListener {
    final ActivityNotificationListView activity;
    final Notification notification;

    public ActivityNotificationListView$2(ActivityNotificationListView activityNotificationListView, Notification notification) {
        this.activity = activityNotificationListView;
        this.notification = notification;
    }

    @Override
    public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
        super.wasClicked(holder, clickListenerType, view);
        BaseActivity.sendActionEventAnalytics("Open-Notification-to-web");
        // contentUrl wins whenever it is non-null, even if it is empty, in which case nothing
        // opens.
        String actionUrl = this.notification.getContentUrl() != null ? this.notification.getContentUrl() : this.notification.getUrl();
        // Marking as read does not block opening. The web view opens at once. If the request
        // fails, the item stays unread and the failure is only logged.
        if (!this.notification.isRead()) {
            RetrofitSingleton.getAuth().create(NotificationService.class).updateNotificationsMessageAsRead(
                    new SetNotificationAsRead[]{new SetNotificationAsRead(this.notification.getNotificationId(), true)})
                    .subscribe(notificationList -> {
                        notification.setRead(true);
                        NotificationFactory.getInstance().dismissPersonalNotifications(view.getContext(), notification.getNotificationId());
                        activity.listViewWithPagination.requestItems(true);
                    }, new ErrorDispatchConsumer(0));
        }
        if (!TextUtils.isNullOrEmpty(actionUrl)) {
            ActivityWebView.openThis(
                    activity, actionUrl,
                    activity.getString(R.string.web_view_browser_title),
                    Integer.valueOf(activity.getIntent().getExtras().getInt("key_course_visit_course_id", -1))
            );
        }
    }

    public static void onMarkReadFailure(Throwable error) {
        Log.appError("Failed to mark notification as read.");
        // Logs an empty string when the error has no message.
        Log.appError(!TextUtils.isNullOrEmpty(error.getMessage()) ? error.getMessage() : "");
    }
}
