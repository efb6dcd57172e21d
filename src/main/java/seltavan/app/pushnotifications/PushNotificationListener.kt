package seltavan.app.pushnotifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import seltavan.app.common.ActivityAppStartingPoint
import seltavan.app.common.BaseActivity
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread
import seltavan.app.messages.personal_messages.ActivityPersonalMessageView
import seltavan.app.model.AccessTokensManager
import seltavan.app.model.PreferencesController
import seltavan.app.notificationui.ActivityNotificationListView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the pushes of the platform. An instant message goes to the open thread, or becomes a
 * notification; a personal message and every other push become notifications, grouped per kind in
 * the lists below until the user opens them.
 */
class PushNotificationListener : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The push's data arrive as text; the two numbers that RemoteNotification reads as longs
        // are put in as longs.
        val bundle = Bundle()
        for ((key, value) in remoteMessage.data) {
            bundle.putString(key, value)
        }
        bundle.putLong("google.sent_time", remoteMessage.sentTime)
        bundle.putString("google.message_id", remoteMessage.messageId)
        remoteMessage.data["instantMessageThreadId"]?.toLongOrNull()?.let { bundle.putLong("instantMessageThreadId", it) }

        val remoteNotification = RemoteNotification.tryCreate(bundle) ?: return

        when (remoteNotification.type) {
            TYPE_INSTANT_MESSAGE -> {
                val lastActivity = BaseActivity.getLastBaseActivity()
                if (lastActivity != null && lastActivity.isOpen && lastActivity.lastBaseActivity is ActivityInstantMessageThread) {
                    ActivityInstantMessageThread.broadCastToActivity(this, remoteNotification)
                } else {
                    ActivityInstantMessageThread.createPushNotification(this, remoteNotification)
                }
            }
            TYPE_INTERNAL_MESSAGE -> {
                if (PreferencesController.getInstance().isPushNotificationsEnabled) {
                    LIST_MESSAGES.add(remoteNotification)
                    val intent: Intent
                    if (LIST_MESSAGES.size == 1) {
                        intent = Intent(this, ActivityPersonalMessageView::class.java)
                        intent.putExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, remoteNotification.id)
                    } else {
                        intent = Intent(this, ActivityAppStartingPoint::class.java)
                        intent.putExtra("key_change_to_message_tab", "Push_Notification")
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    makeNotification(intent, this, TYPE_INTERNAL_MESSAGE, LIST_MESSAGES)
                }
            }
            else -> {
                ActivityNotificationListView.fetchNewNotificationMessageBroadcast(this, Bundle(bundle))
                if (PreferencesController.getInstance().isPushNotificationsEnabled) {
                    LIST_PERSONAL_NOTIFICATION.add(remoteNotification)
                    val intent = Intent(this, ActivityNotificationListView::class.java)
                    intent.putExtra(NotificationFactory.INTENT_KEY_OPENED_FROM_NOTIFICATION, true)
                    makeNotification(intent, this, NotificationFactory.NOTIFICATION_TYPE_PERSONAL, LIST_PERSONAL_NOTIFICATION)
                }
            }
        }
    }

    /**
     * A new token is registered with the platform on the next start of the main screen; while
     * signed in it is registered now. The old token's registration no longer counts.
     */
    override fun onNewToken(token: String) {
        if (AccessTokensManager.getInstance(this).isUserLoggedIn) {
            PreferencesController.getInstance().userPrefs.edit().remove(NotificationController.KEY_IS_REGISTERED).apply()
            NotificationController.getInstance().init(this)
        }
    }

    companion object {
        private const val TYPE_INSTANT_MESSAGE = "InstantMessage"
        private const val TYPE_INTERNAL_MESSAGE = "InternalMessage"

        // Written from the push thread and read from the screens, so iterating never fails on a
        // concurrent change.
        val LIST_PERSONAL_NOTIFICATION: MutableList<RemoteNotification> = CopyOnWriteArrayList()
        val LIST_MESSAGES: MutableList<RemoteNotification> = CopyOnWriteArrayList()

        /**
         * Shows the list as one notification of its type, opening the intent when tapped.
         */
        fun makeNotification(intent: Intent, context: Context, type: String, list: List<RemoteNotification>) {
            val pendingIntent = PendingIntent.getActivity(context, type.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            NotificationFactory.getInstance().createDestinationNotification(context, pendingIntent, type, list)
        }

        /**
         * Like makeNotification, with the push's own data handed on to the screen it opens.
         */
        fun makePushNotification(remoteNotification: RemoteNotification, intent: Intent, context: Context, type: String, list: List<RemoteNotification>) {
            intent.putExtras(remoteNotification.bundle)
            makeNotification(intent, context, type, list)
        }

        /**
         * True when every waiting message belongs to one thread.
         */
        fun listMessagesIsUniqueThread(): Boolean {
            return LIST_MESSAGES.map { it.instantMessageThreadId }.distinct().size <= 1
        }
    }
}
