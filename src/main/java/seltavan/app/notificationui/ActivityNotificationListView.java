/*
 * Shows notifications in a paged list, marks them as read one at a time or all at once, and opens
 * each notification's link in a web view. The pagination view asks for a page through its
 * DataInterface, which calls fetchNotificationPage and then getNotifications. The service result
 * goes through onNotificationListLoaded to gotNotificationListFromAPI, which turns it into list
 * items and hands them to the DataResult. A local broadcast carrying KEY_NEW_MESSAGE reloads the
 * list. The receiver is registered in onStart or onResume and unregistered in onPause, and
 * isBroadcastRegistered tracks which of these happened last. Every successful read update reloads
 * the list and dismisses the matching push notifications.
 */
package seltavan.app.notificationui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.NotificationBell;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.FragmentResultCallback;
import seltavan.app.mainui.ListItemNotification;
import seltavan.app.model.jsonclasses.Notification;
import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.model.jsonclasses.SetNotificationAsRead;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.pushnotifications.NotificationFactory;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class ActivityNotificationListView extends BaseActivity
{
    /**
     * Extra key whose presence makes the receiver reload the list; other extras on the same
     * broadcast are ignored.
     */
    public static final String KEY_NEW_MESSAGE = "key_new_message";
    /**
     * Intent action the receiver's filter accepts and that fetchNewNotificationMessageBroadcast
     * sends.
     */
    public final static String BROADCAST_TO_NOTIFICATION_LIST = "key_broadcast_to_notification_list";
    @BindView(R.id.listViewWithPagination)
    ListViewWithPagination listViewWithPagination;
    /**
     * Set to true when createBroadcastReceiver registers and cleared in onPause, so onResume
     * registers only after a pause has removed the receiver.
     */
    private boolean isBroadcastRegistered = false;

    /**
     * Reacts only to intents whose extras contain KEY_NEW_MESSAGE, and then makes the same
     * requestItems(true) call that onStart makes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final Bundle bundle = intent.getExtras();
            if (bundle.containsKey(KEY_NEW_MESSAGE))
            {
                listViewWithPagination.requestItems(true);
            }
        }
    };

    /**
     * Writes KEY_NEW_MESSAGE into the caller's own bundle, so that bundle is changed too.
     * LocalBroadcastManager delivers the intent only to receivers in this process.
     */
    public static void fetchNewNotificationMessageBroadcast(Context context, Bundle extras)
    {
        Intent intent = new Intent(BROADCAST_TO_NOTIFICATION_LIST);
        extras.putBoolean(KEY_NEW_MESSAGE, true);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Wraps each notification in a ListItemNotification with its own click handler; a null list
     * gives an empty array, never null.
     */
    private BaseListItem[] convertNotificationsToListItems(ArrayList<Notification> notificationList)
    {
        ArrayList<BaseListItem> notificationListViewItems = new ArrayList<>();
        if (notificationList != null)
        {
            for (final Notification notification : notificationList)
            {
                ListItemNotification listItemNotification = new ListItemNotification(getApplicationContext(), notification);
                listItemNotification.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
                {
                    @Override
                    public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickListenerType, View view)
                    {
                        super.wasClicked(holder, clickListenerType, view);
                        BaseActivity.sendActionEventAnalytics("Open-Notification-to-web");
                        // Prefers the content URL over the plain URL. When both are null or empty,
                        // the read update still runs but no page opens.
                        String actionUrl = notification.getContentUrl() != null ? notification.getContentUrl() : notification.getUrl();
                        // Only unread notifications send an update. On success the local flag is
                        // set, that notification's push is dismissed and the list reloads; on
                        // failure ErrorDispatchConsumer(0) logs through onMarkReadFailure.
                        if (!notification.isRead())
                        {
                            RetrofitSingleton.getAuth().create(NotificationService.class).updateNotificationsMessageAsRead(
                                    new SetNotificationAsRead[]{new SetNotificationAsRead(notification.getNotificationId(), true)})
                                    .subscribe(notificationList -> {
                                        notification.setRead(true);
                                        NotificationFactory.getInstance().dismissPersonalNotifications(view.getContext(), notification.getNotificationId());
                                        listViewWithPagination.requestItems(true);
                                    }, new ErrorDispatchConsumer(0));
                        }
                        // The web view opens at once and does not wait for the read request. The
                        // course id comes from the launching intent and is -1 when that extra is
                        // missing.
                        if (!TextUtils.isNullOrEmpty(actionUrl))
                        {
                            ActivityWebView.openThis(
                                    ActivityNotificationListView.this, actionUrl,
                                    getString(R.string.web_view_browser_title),
                                    Integer.valueOf(getIntent().getIntExtra("key_course_visit_course_id", -1))
                            );
                        }
                    }
                });
                notificationListViewItems.add(listItemNotification);
            }
        }
        BaseListItem[] array = new BaseListItem[notificationListViewItems.size()];
        return notificationListViewItems.toArray(array);
    }

    /**
     * Sets the flag before registering, so the onPause that follows unregisters this receiver.
     */
    private void createBroadcastReceiver()
    {
        if (broadcastReceiver != null)
        {
            isBroadcastRegistered = true;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_TO_NOTIFICATION_LIST);
            broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Gives view-model factories empty creation extras instead of the ones inherited from the
     * superclass.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras()
    {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void goBackToMainUI()
    {
        // The activity finishes before the superclass handling runs.
        finish();
        super.goBackToMainUI();
    }

    /**
     * Collects only the unread notifications among the items the adapter already holds, so pages
     * that have not been loaded are not included. If none are unread, an empty array is still
     * sent.
     */
    public void markAllAsRead()
    {
        ArrayList<SetNotificationAsRead> notificationsSeenList = new ArrayList<>();
        for (BaseListItem baseListItem : listViewWithPagination.getBaseRecycleView().getAdapter().getItems())
        {
            if (baseListItem instanceof ListItemNotification)
            {
                ListItemNotification notification = (ListItemNotification) baseListItem;
                if (!notification.getNotification().isRead())
                {
                    notificationsSeenList.add(new SetNotificationAsRead(notification.getNotification().getNotificationId(), true));
                }
            }
        }

        SetNotificationAsRead[] array = new SetNotificationAsRead[notificationsSeenList.size()];
        RetrofitSingleton.getAuth().create(NotificationService.class).updateNotificationsMessageAsRead(notificationsSeenList.toArray(array))
                .subscribe(action -> {
                            listViewWithPagination.requestItems(true);
                            // Passes null instead of an id, as onResume does when it opens from a
                            // push notification.
                            NotificationFactory.getInstance().dismissPersonalNotifications(getActivity(), null);
                        },
                        error -> {
                            Log.appError("Failed to mark all notifications as read.");
                            Log.appError(error.getMessage());
                        });
    }

    @Override
    public void onBackPressed()
    {
        goBackToMainUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list_view);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.side_menu_activity_title_notifications);

        // Connects the list to its empty-state and load-failure texts, using the same string for
        // both failure slots. Each page request is routed through fetchNotificationPage.
        listViewWithPagination.init(
                this, false,
                getString(R.string.empty_list_warning_notification_public__header),
                getString(R.string.empty_list_retry_button_text),
                getString(R.string.empty_list_warning_notification_information),
                getString(R.string.notifications_load_failed),
                getString(R.string.notifications_load_failed),
                new ListViewWithPagination.DataInterface()
                {

                    @Override
                    public void requestItems(final int pageNumber, final ListViewWithPagination.DataResult dataResult)
                    {
                        super.requestItems(pageNumber, dataResult);
                        ActivityNotificationListView.fetchNotificationPage(ActivityNotificationListView.this, pageNumber, dataResult);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_notification_list_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's home arrow takes the same path as the back button, which is
            // goBackToMainUI.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_mark_all_as_read:
                markAllAsRead();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the flag after unregistering, so that the next onResume or onStart registers again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (broadcastReceiver != null && isBroadcastRegistered)
        {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(broadcastReceiver);
            isBroadcastRegistered = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setAnalyticsScreenNameAndSend("Notification-Detail-View");
        // onStart registers without checking and sets the flag, so this branch registers only when
        // onPause has cleared the flag since then.
        if (!isBroadcastRegistered)
        {
            createBroadcastReceiver();
        }
        // When the activity was opened from a push, this logs an analytics event and dismisses the
        // personal push notifications.
        if (getIntent().getBooleanExtra("intent_key_opened_from_notification", false))
        {
            sendActionEventAnalytics("Received-Push-Notification-Personal");
            NotificationFactory.getInstance().dismissPersonalNotifications(this, null);
        }
        NotificationBell.refreshNotificationNumber();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers the receiver and reloads the list each time the activity becomes visible.
        createBroadcastReceiver();
        listViewWithPagination.requestItems(true);
    }

    /**
     * Synchronized on the activity. The page size comes from the list view. Success goes through
     * onNotificationListLoaded, and errors go to FragmentResultCallback together with the page
     * number.
     */
    private synchronized void getNotifications(int pageNumber, ListViewWithPagination.DataResult result)
    {
        int pageSize = listViewWithPagination.getPageSize();

        RetrofitSingleton.getAuth().create(NotificationService.class).getNotifications(pageNumber, pageSize)
                .subscribe(list -> onNotificationListLoaded(this, result, list),
                        new FragmentResultCallback(this, result, pageNumber, 3));
    }

    /**
     * After the items are delivered, the bell count is refreshed and every notification is marked
     * as seen, which is separate from the per-item read flag.
     */
    private void gotNotificationListFromAPI(NotificationList notificationList, ListViewWithPagination.DataResult dataResult)
    {
        BaseListItem[] baseListItems = convertNotificationsToListItems(notificationList.getEntityArray());
        dataResult.gotBaseListItems(baseListItems);
        NotificationBell.refreshNotificationNumber();
        NotificationBell.markAllNotificationsAsSeen();
    }

    /**
     * Runs the same steps as the success path in markAllAsRead: a reload and a dismissal with a
     * null id.
     */
    public static void onMarkAllAsReadSuccess(ActivityNotificationListView activityNotificationListView, NotificationList notificationList) {
        activityNotificationListView.listViewWithPagination.requestItems(true);
        NotificationFactory.getInstance().dismissPersonalNotifications(activityNotificationListView.getActivity(), null);
    }

    public static void onMarkAllAsReadFailure(Throwable error) {
        Log.appError("Failed to mark all notifications as read.");
        Log.appError(error.getMessage());
    }

    public static void onMarkReadFailure(Throwable error) {
        Log.appError("Failed to mark notification as read.");
        // Logs an empty string when the error has no message, so a null message is never logged.
        Log.appError(!TextUtils.isNullOrEmpty(error.getMessage()) ? error.getMessage() : "");
    }

    public static void onNotificationListLoaded(ActivityNotificationListView activityNotificationListView, ListViewWithPagination.DataResult dataResult, NotificationList notificationList) {
        activityNotificationListView.gotNotificationListFromAPI(notificationList, dataResult);
    }

    // Falls back to cached data when the request failed without connectivity
    public static void onNotificationListError(ActivityNotificationListView activityNotificationListView, ListViewWithPagination.DataResult dataResult, int pageNumber, Throwable error) {
        // Returns null unless the error carries cached data. For example, cached data for page 0
        // shows the items and an error snackbar, cached data for page 2 shows only the items, and
        // no cached data marks the request as failed.
        NotificationList result = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(NotificationList.class, error);
        if (result != null)
        {
            activityNotificationListView.gotNotificationListFromAPI(result, dataResult);
            if (pageNumber == 0)
            {
                dataResult.getListViewWithPagination().showErrorSnackBar();
            }
        }
        else
        {
            dataResult.failedToGetList();
        }
    }

    /**
     * Static entry point that the DataInterface in onCreate uses to start a page load.
     */
    public static void fetchNotificationPage(ActivityNotificationListView activityNotificationListView, int pageNumber, ListViewWithPagination.DataResult dataResult) {
        activityNotificationListView.getNotifications(pageNumber, dataResult);
    }
}
