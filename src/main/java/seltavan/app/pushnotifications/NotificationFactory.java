/*
 * Builds and posts the app's push notifications and removes them again.
 * createDestinationNotification turns a list of RemoteNotification objects into one posted
 * notification: a plain one for a single item, or an inbox-style group summary for several. Every
 * post uses one of two fixed ids, so a new post replaces the earlier one with the same id.
 * applyPreferences maps the sound and vibration settings to a defaults value and, on Android O and
 * later, to one of the channels that getNotificationManagerCompat creates on its first call; that
 * cached manager is static state shared by all callers. dismissPersonalNotifications prunes the
 * shared personal list held by PushNotificationListener and then cancels or reposts the personal
 * notification.
 */
package seltavan.app.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import seltavan.app.R;
import seltavan.app.model.PreferencesController;
import seltavan.app.notificationui.ActivityNotificationListView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import androidx.core.app.NotificationCompat;

public class NotificationFactory {


    /**
     * Extra key that dismissPersonalNotifications sets to true on the intent it builds for the
     * notification list screen.
     */
    public static final String INTENT_KEY_OPENED_FROM_NOTIFICATION = "intent_key_opened_from_notification";
    /**
     * Compared against notification_type to choose the personal id and title string, and passed
     * again when the personal notification is reposted.
     */
    public static final String NOTIFICATION_TYPE_PERSONAL = "PersonalNotifications";

    /**
     * Posting with an id already shown replaces that notification, so at most one notification per
     * id is visible. dismissPersonalNotifications checks active notifications against the literal
     * 2, which equals this value.
     */
    private static final int NOTIFICATION_TYPE_PERSONAL_ID = 2;
    private static final int NOTIFICATION_TYPE_INSTANT_MESSAGE_ID = 1;
    /**
     * In the grouped path both of these types post under the instant-message id.
     */
    private static final String NOTIFICATION_TYPE_INTERNAL_MESSAGE = "InternalMessage";
    private static final String NOTIFICATION_TYPE_INSTANT_MESSAGE = "InstantMessage";

    private static NotificationFactory ourInstance = new NotificationFactory();

    /**
     * Set by getNotificationManagerCompat on its first call and shared by every caller;
     * dismissPersonalNotifications looks up its own manager instead.
     */
    private static NotificationManager notificationManager;

    /**
     * Base channel id. Both getNotificationManagerCompat and applyPreferences append "_" and a
     * defaults value to it, so the two must build the same suffixes for the channel to exist.
     */
    private static String CHANNEL_ID = "seltavan";


    private NotificationFactory() {

    }

    public static NotificationFactory getInstance() {
        if (ourInstance == null) {
            ourInstance = new NotificationFactory();
        }
        return ourInstance;
    }

    /**
     * The manager is cached statically on the first call. The channels are therefore created at most
     * once per process, and only on Android O or newer, where channels exist.
     */
    public static NotificationManager getNotificationManagerCompat(final Context c) {
        // Only the first context passed in is used to get the manager and the channel name; later
        // contexts are ignored.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // Base channel, used when sound and vibration are both on: it keeps its default
                // sound and has vibration enabled.
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableVibration(true);

                notificationManager.createNotificationChannel(mChannel);

                // From Android O the channel, not the notification, decides sound and vibration,
                // so each other combination of the settings has a channel of its own.
                for (int state : new int[]{Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE, Notification.BADGE_ICON_NONE}) {
                    // Each suffixed channel matches one settings state: the DEFAULT_SOUND channel
                    // keeps sound with vibration off, the DEFAULT_VIBRATE channel vibrates with
                    // sound removed, and the BADGE_ICON_NONE channel has neither.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID + "_" + state, c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableVibration(state == Notification.DEFAULT_VIBRATE);
                    if (state != Notification.DEFAULT_SOUND) {
                        channel.setSound(null, null);
                    }
                    notificationManager.createNotificationChannel(channel);
                }
            }


        }

        return notificationManager;
    }

    /**
     * Base builder for both posting paths. It targets the base channel, which applyPreferences may
     * switch later; auto-cancel removes the notification once it is tapped.
     */
    private NotificationCompat.Builder createBuilder(final Context context) {

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        //set color for notification
        final int color = context.getColor(R.color.app_color_primary);
        builder.setSmallIcon(R.drawable.app_material_icon);
        builder.setColor(color);
        builder.setAutoCancel(true);

        return builder;
    }


    /**
     * applying sound and vibration preferences according to the profile.
     *
     * @param builder passing builder from {@link #createBuilder(Context)}
     * @return builder with profile preferences. {@link Notification#DEFAULT_VIBRATE} {@link Notification#DEFAULT_SOUND} {@link Notification#DEFAULT_ALL}
     */
    private NotificationCompat.Builder applyPreferences(final NotificationCompat.Builder builder) {

        // Four cases: both settings on gives DEFAULT_ALL, only sound gives DEFAULT_SOUND, only
        // vibration gives DEFAULT_VIBRATE, and neither gives BADGE_ICON_NONE, used here as the
        // silent state.
        final int state = (PreferencesController.getInstance().isSoundEnabled() && PreferencesController.getInstance().isVibrationEnabled()) ?
                Notification.DEFAULT_ALL :
                PreferencesController.getInstance().isSoundEnabled() && !PreferencesController.getInstance().isVibrationEnabled() ?
                        Notification.DEFAULT_SOUND :
                        !PreferencesController.getInstance().isSoundEnabled() && PreferencesController.getInstance().isVibrationEnabled() ?
                                Notification.DEFAULT_VIBRATE :
                                Notification.BADGE_ICON_NONE;

        // setDefaults drives sound and vibration before Android O; from O the channel chosen below
        // decides.
        builder.setDefaults(state);
        // DEFAULT_ALL keeps the base channel from createBuilder; every other state moves to the
        // matching suffixed channel.
        if (state != Notification.DEFAULT_ALL) {
            builder.setChannelId(CHANNEL_ID + "_" + state);
        }

        return builder;
    }

    /**
     * The last element of the list is treated as the latest item: it supplies the content text and
     * summary, and it gives the first inbox line.
     */
    public void createDestinationNotification( final Context context,
                                               final PendingIntent pendingIntent,
                                               final String notification_type,
                                               final List<RemoteNotification> listRemoteNotifications) {

        final NotificationCompat.Builder builder = createBuilder(context);

        // Every item's original bundle goes into the notification's extras as one serializable
        // ArrayList under "notification_bundles_list".
        final ArrayList<Bundle> bundles = new ArrayList<>();
        for (RemoteNotification r : listRemoteNotifications) {
            bundles.add(r.getBundle());
        }

        final Bundle b = new Bundle();
        b.putSerializable("notification_bundles_list", bundles);

        builder.addExtras(b);

        builder.setContentIntent(pendingIntent);

        // A single item gives a plain notification with its own title and text. Any other size,
        // including an empty list, takes the grouped inbox path.
        if (listRemoteNotifications.size() == 1) {

            builder.setContentText(listRemoteNotifications.get(0).getText());
            builder.setContentTitle(listRemoteNotifications.get(0).getTitle());
            applyPreferences(builder);

            // Only the personal type uses the personal id here; any other type, InternalMessage
            // included, uses the instant-message id.
            if (notification_type.equals(NOTIFICATION_TYPE_PERSONAL)) {
                getNotificationManagerCompat(context).notify(NOTIFICATION_TYPE_PERSONAL_ID, builder.build());
            } else {
                getNotificationManagerCompat(context).notify(NOTIFICATION_TYPE_INSTANT_MESSAGE_ID, builder.build());
            }

        } else {
            // Shows the item count as the notification number, for example 3 for a list of three.
            builder.setNumber(listRemoteNotifications.size());
            // using inbox style to show multiple notifications
            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


            // Walks backwards from the end, so the inbox lines run from last to first: items A, B,
            // C give the lines C, B, A. Items with a null title add no line.
            final ListIterator<RemoteNotification> it = listRemoteNotifications.listIterator(listRemoteNotifications.size());

            while (it.hasPrevious()) {
                final CharSequence displayTitle = it.previous().getTitle();
                if (displayTitle != null)
                    inboxStyle.addLine(displayTitle);
            }
            // Guards the empty list, where get(size - 1) would fail; with no items the
            // notification gets no content text or summary.
            if (!listRemoteNotifications.isEmpty()) {
                builder.setContentText(listRemoteNotifications.get(listRemoteNotifications.size() - 1).getTitle() + "  " + listRemoteNotifications.get(listRemoteNotifications.size() - 1).getText());
                inboxStyle.setSummaryText(listRemoteNotifications.get(listRemoteNotifications.size() - 1).getTitle());
            }

            // Posts the notification as the summary of a group named after the type.
            builder.setGroup(notification_type);
            builder.setGroupSummary(true);

            String contentTitle;
            if (notification_type.equals(NOTIFICATION_TYPE_PERSONAL)) {
                // The format strings receive the item count, so the title reflects the list size.
                contentTitle = context.getString(R.string.notification_personal_message, listRemoteNotifications.size());
            } else {
                contentTitle = context.getString(R.string.notification_instantmessage_message, listRemoteNotifications.size());
            }

            //applying style to use inbox design


            switch (notification_type) {
                // InternalMessage and InstantMessage share the instant-message id; every other
                // type, PersonalNotifications included, uses the personal id.
                case NOTIFICATION_TYPE_INTERNAL_MESSAGE:
                    applyNotification(context, builder, inboxStyle, contentTitle, NOTIFICATION_TYPE_INSTANT_MESSAGE_ID);
                    break;
                case NOTIFICATION_TYPE_INSTANT_MESSAGE:
                    applyNotification(context, builder, inboxStyle, contentTitle, NOTIFICATION_TYPE_INSTANT_MESSAGE_ID);
                    break;
                default:
                    applyNotification(context, builder, inboxStyle, contentTitle, NOTIFICATION_TYPE_PERSONAL_ID);
                    break;
            }

        }
    }

    /**
     * apply the inbox style, content title and preferences to the notification and post it.
     *
     * @param context      android context.
     * @param builder      android notification builder.
     * @param contentTitle android notification content title.
     * @param inboxStyle   style inbox bigger notification.
     * @param notificationId notification id for each notification type. 1: instant message, 2: personal.
     */
    public void applyNotification(final Context context,
                                  final NotificationCompat.Builder builder,
                                  final NotificationCompat.InboxStyle inboxStyle,
                                  final String contentTitle,
                                  final int notificationId) {

        // The same title is set on the expanded inbox view and on the collapsed notification.
        inboxStyle.setBigContentTitle(contentTitle);
        builder.setStyle(inboxStyle);

        builder.setContentTitle(contentTitle);
        // Sets defaults and channel from the current settings, then posts under notificationId,
        // replacing any notification already shown with that id.
        applyPreferences(builder);
        getNotificationManagerCompat(context).notify(notificationId, builder.build());
    }

    /**
     * dynamic dismiss notification
     *
     * @param context               the calling context
     * @param id               the remote notification id
     */
    public synchronized void dismissPersonalNotifications(final Context context, final Integer id) {

        // Fetches the system manager directly instead of the cached one, so no channels are
        // created on this path.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null id clears all personal items: the notification is cancelled and the shared list
        // held by PushNotificationListener is emptied.
        if (id == null) {
            notificationManager.cancel(NOTIFICATION_TYPE_PERSONAL_ID);
            PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().clear();
        } else {

            // Pruning happens only while a notification with the personal id is still showing; if
            // it is gone, the shared list is left as it is.
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotifications) {
                if (notification.getId() == 2) {

                    for (final RemoteNotification remoteNotification : PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION()) {
                        // The long id is compared with the unboxed Integer, and matching entries
                        // are removed from the shared list.
                        if (remoteNotification.getId() == id) {
                            PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().remove(remoteNotification);
                        }
                    }

                    // When nothing remains the notification is cancelled; otherwise it is rebuilt
                    // from the remaining entries and posted under the same id, replacing the old
                    // one.
                    if (PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().isEmpty()) {
                        notificationManager.cancel(NOTIFICATION_TYPE_PERSONAL_ID);
                        return;
                    } else {
                        //if list not empty , we generating new notification when existing notification with same notification id
                        final Intent intent = new Intent(context, ActivityNotificationListView.class);
                        intent.putExtra(INTENT_KEY_OPENED_FROM_NOTIFICATION, true);
                        PushNotificationListener.Companion.makeNotification(intent, context, NOTIFICATION_TYPE_PERSONAL, PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION());
                    }
                }
            }
        }
    }

}
