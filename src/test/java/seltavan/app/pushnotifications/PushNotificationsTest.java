/*
 * Drives push handling end to end under Robolectric. Bundles shaped like data messages go to a
 * newly set up PushNotificationListener through onMessageReceived. The tests then read the shadow
 * NotificationManager and follow each notification's content intent to the activity it starts.
 * Message pushes are looked for under notification id 1 and notification-list pushes under id 2.
 * Registration is checked in the harness server's PushRegistrations list and against the token
 * kept in the user preferences. The factory's static manager and the listener's two companion
 * lists outlive a single test, so emptyTheShade resets them before each one.
 */
package seltavan.app.pushnotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.MainScreenTest;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.mainui.more.ActivityPushNotificationSettings;
import seltavan.app.mainui.more.ActivitySettings;
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread;
import seltavan.app.messages.instant_messages.InstantMessagesHarness;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.messages.personal_messages.ActivityPersonalMessageView;
import seltavan.app.model.PreferencesController;
import seltavan.app.notificationui.ActivityNotificationListView;

/** The system hands each push to the app's PushNotificationListener, as Firebase would. */
public class PushNotificationsTest extends InstantMessagesHarness {

    /** A new process: the shade is empty, and the factory's manager is that of this test's application. */
    @Before
    public void emptyTheShade() throws ReflectiveOperationException {
        // The null target works only because the field is static; the value is cleared rather than
        // left as an earlier test set it.
        Field manager = NotificationFactory.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // These lists gather the pushes not yet opened, which is how a second push turns the
        // notification into "You have 2 new messages". Without clearing, a test's first push would
        // be counted on top of an earlier test's.
        PushNotificationListener.Companion.getLIST_MESSAGES().clear();
        PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().clear();
    }

    /**
     * Every value is a string, as in a data message. With id 9003 the bundle carries id "9003",
     * nid "n9003" and google.message_id "m9003", and cid is always "1001". A push that lacks cid
     * or type shows nothing, as the last test checks.
     */
    private static Bundle push(String type, long id, String title, String text) {
        Bundle push = new Bundle();
        push.putString("type", type);
        push.putString("id", String.valueOf(id));
        push.putString("cid", "1001");
        push.putString("nid", "n" + id);
        push.putString("title", title);
        push.putString("text", text);
        push.putString("google.message_id", "m" + id);
        return push;
    }

    /** The push for a thread's last message, as the server sends it to its other participants. */
    private static Bundle instantMessage(JsonObject thread, String from, String text) {
        // The push id is the message id of the thread's last message, taken from what sendAs
        // returns, and the thread id goes under its own key. When that key is absent, the last
        // test shows the id being used as the thread id.
        Bundle push = push("InstantMessage", thread.getAsJsonObject("LastMessage").get("MessageId").getAsLong(), from, text);
        push.putString("instantMessageThreadId", thread.get("InstantMessageThreadId").getAsString());
        return push;
    }

    private static void deliver(Bundle push) {
        // Each delivery sets up a new service instance, so grouping across pushes must live in
        // state the instances share, such as the companion lists.
        Robolectric.setupService(PushNotificationListener.class).onMessageReceived(new RemoteMessage(push));
    }

    private static Notification shown(int id) {
        // Returns null when nothing is posted under that id, which the tests use to check that a
        // push showed nothing or that a notification was cancelled.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static NotificationChannel channelOf(Notification notification) {
        // Vibration and sound are asserted on the channel rather than on the notification, so the
        // channel is looked up by the id the notification carries.
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId());
    }

    /** Taps the notification: the system starts what its intent names. */
    private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // The intent is read before send so that the wait can match the started activity by its
        // component. What is returned is the intent as started, with its extras, for the test to
        // check or to start the activity with.
        Intent named = shadowOf(notification.contentIntent).getSavedIntent();
        notification.contentIntent.send();
        return awaitStarted(i -> named.getComponent().equals(i.getComponent()));
    }

    /** The person's latest registration that is on or off. */
    private JsonObject registrationOf(long personId, boolean enabled) {
        // The list is walked while holding the server's monitor, so code synchronized on the same
        // object can't change it midway. The reduce keeps the last match in list order, and orElse
        // gives null when the person has no registration in that state.
        synchronized (server) {
            return server.list("PushRegistrations").asList().stream().map(JsonObject.class::cast)
                .filter(r -> r.get("PersonId").getAsLong() == personId && r.get("IsEnabled").getAsBoolean() == enabled)
                .reduce((first, second) -> second).orElse(null);
        }
    }

    private static String storedToken() {
        // A null default lets the tests tell a cleared token from any stored one; switching push
        // off is expected to clear it.
        return PreferencesController.getInstance().getUserPrefs().getString(NotificationController.KEY_CLOUD_MESSAGING_DEVICE_TOKEN, null);
    }

    @Test
    public void afterSignInTheDeviceTokenIsRegisteredAndANewTokenIsRegisteredAgain() throws Exception {
        // Anna is person 501 on the harness server, the id her registrations carry.
        startSignedIn("anna", "north-2024");
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Registration happens after sign-in without holding it up, so the test waits for it
        // before reading its fields.
        waitUntil(() -> registrationOf(501, true) != null);
        assertEquals(token, registrationOf(501, true).get("DeviceId").getAsString());
        assertEquals("Google", registrationOf(501, true).get("PushProvider").getAsString());
        assertEquals(token, storedToken());

        // The service's onNewToken is called directly with the token read afterward, as Firebase
        // calls it when a token changes. The test then waits for the enabled registration to carry
        // that token.
        FirebaseInstanceId.getInstance().deleteToken(NotificationController.AuthorisedEntityAndScope.authorizedEntity, "FCM");
        String renewed = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Robolectric.setupService(PushNotificationListener.class).onNewToken(renewed);
        waitUntil(() -> renewed.equals(registrationOf(501, true).get("DeviceId").getAsString()));
        assertEquals(renewed, storedToken());
    }

    @Test
    public void pushSwitchedOffInTheSettingsUnregistersShowsNothingAndStaysOffUntilSwitchedOn() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        waitUntil(() -> registrationOf(501, true) != null);
        String token = storedToken();
        MainScreenTest.openDrawer(main);
        tap(main, "Settings");
        tap(follow(ActivitySettings.class), "Push notifications");
        ActivityPushNotificationSettings settings = follow(ActivityPushNotificationSettings.class);

        settings.findViewById(R.id.pushSwitch).performClick();
        waitUntil(() -> registrationOf(501, true) == null && storedToken() == null);
        assertEquals(token, registrationOf(501, false).get("DeviceId").getAsString());
        // a push already on its way shows nothing
        deliver(push("InternalMessage", 9001, "Field trip on Friday", "Bring the signed form."));
        deliver(push("Task", 9003, "New task", "Lab report on enzymes"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // the next start does not register while push is off
        launch();
        follow(ActivityMainUI.class);
        waitUntil(() -> true);
        assertNull(storedToken());

        settings.findViewById(R.id.pushSwitch).performClick();
        // Switching back on registers a token other than the one dropped, so matching on DeviceId
        // tells the new registration from the old.
        waitUntil(() -> registrationOf(501, true) != null && !registrationOf(501, true).get("DeviceId").getAsString().equals(token));
    }

    @Test
    public void instantMessagePushesFromOneThreadShowANotificationThatOpensThatThread() throws Exception {
        openMessages("anna", "north-2024");
        deliver(instantMessage(sendAs("olav", 1411, "Are you there?"), "Olav Dahl", "Are you there?"));
        assertEquals("Olav Dahl", shown(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you there?", shown(1).extras.getString(Notification.EXTRA_TEXT));
        deliver(instantMessage(sendAs("olav", 1411, "Hello?"), "Olav Dahl", "Hello?"));
        // The second push for the same thread replaces notification 1 instead of adding one, and
        // its title now counts the two pushes held in LIST_MESSAGES.
        assertEquals("You have 2 new messages", shown(1).extras.getString(Notification.EXTRA_TITLE));

        Intent opened = tap(shown(1));
        assertEquals(1411, opened.getLongExtra(ActivityInstantMessageThread.KEY_THREAD_ID, 0));
        // Starting the thread from the tapped intent is what empties LIST_MESSAGES, so the next
        // push would start a new count.
        ActivityInstantMessageThread thread = start(ActivityInstantMessageThread.class, opened);
        waitUntil(() -> texts(thread).contains("Hello?"));
        assertTrue(PushNotificationListener.Companion.getLIST_MESSAGES().isEmpty());
    }

    @Test
    public void anOpenThreadFetchesWhatItsPushTellsOfAndAnotherThreadsPushBecomesANotification() throws Exception {
        openMessages("anna", "north-2024");
        ActivityInstantMessageThread thread = openThread("Olav Dahl");
        waitUntil(() -> texts(thread).contains("Yes, reading it now."));
        // the live connection is gone, as in a sleeping phone; only the push tells of the message
        SignalRFallbackHandler.getInstance().disconnect();
        aMomentLater();
        deliver(instantMessage(sendAs("olav", 1411, "Are you there?"), "Olav Dahl", "Are you there?"));
        waitUntil(() -> texts(thread).contains("Are you there?"));
        // A push for the thread on screen posts no notification.
        assertNull(shown(1));

        deliver(instantMessage(sendAs("siri", 1412, "Tents are booked"), "Siri Moe", "Tents are booked"));
        waitUntil(() -> shown(1) != null);
        assertEquals(1412, tap(shown(1)).getLongExtra(ActivityInstantMessageThread.KEY_THREAD_ID, 0));
        // messages from two threads open the Messages tab
        deliver(instantMessage(sendAs("olav", 1413, "Assembly at nine"), "Olav Dahl", "Assembly at nine"));
        // Thread 1412's push is still counted, because tapping only sent its intent and no thread
        // screen was started, so the push from 1413 makes two threads. The notification then opens
        // the main screen on its Messages tab instead of a single thread.
        waitUntil(() -> shown(1).number == 2);
        assertTrue(shadowOf(shown(1).contentIntent).getSavedIntent().hasExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB));
    }

    @Test
    public void personalMessagePushesGroupUntilTheMessagesTabOpensWithSoundAndVibrationAsSet() throws Exception {
        startSignedIn("maja", "fjord-51");
        deliver(push("InternalMessage", 9001, "Field trip on Friday", "Bring the signed form."));
        Notification single = shown(1);
        NotificationChannel channel = channelOf(single);
        // Maja's pushes go to the channel named "Seltavan", which vibrates and has a sound while
        // both settings are on.
        assertEquals("Seltavan", channel.getName());
        assertTrue(channel.shouldVibrate() && channel.getSound() != null);
        assertEquals(9001, shadowOf(single.contentIntent).getSavedIntent().getLongExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 0));

        deliver(push("InternalMessage", 9002, "Lunch duty", "Swap on Monday?"));
        Notification grouped = shown(1);
        assertEquals("You have 2 new messages", grouped.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, grouped.number);
        assertTrue((grouped.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // Each line shows one push's title, newest first, so 9002 comes before 9001.
        assertArrayEquals(new CharSequence[]{"Lunch duty", "Field trip on Friday"}, grouped.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        Intent launcher = tap(grouped);
        // A grouped personal message opens the app's starting activity, which leads to the main
        // screen with the Messages tab selected, and opening that tab empties the group.
        assertEquals(ActivityAppStartingPoint.class.getName(), launcher.getComponent().getClassName());
        start(ActivityAppStartingPoint.class, launcher);
        ActivityMainUI main = follow(ActivityMainUI.class);
        assertEquals(ViewPagerMainUI.TabKey.MESSAGES, main.getViewPagerMainUI().getCurrentTabSelected());

        // the list starts anew, and a notification follows the settings
        PreferencesController.getInstance().switchVibration(false);
        deliver(push("InternalMessage", 9002, "Lunch duty", "Swap on Monday?"));
        assertEquals("Lunch duty", shown(1).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(channelOf(shown(1)).shouldVibrate());
        assertTrue(channelOf(shown(1)).getSound() != null);
        // A single message's intent carries its message id, and the message screen started from it
        // loads that message.
        ActivityPersonalMessageView message = start(ActivityPersonalMessageView.class, tap(shown(1)));
        waitUntil(() -> texts(message).contains("Lunch duty"));
    }

    @Test
    public void aNotificationPushReloadsTheOpenListAndItsNotificationOpensTheListAndIsDismissed() throws Exception {
        startSignedIn("anna", "north-2024");
        ActivityNotificationListView list = start(ActivityNotificationListView.class, new Intent());
        waitUntil(() -> texts(list).contains("New task: Lab report on enzymes"));
        for (int id : new int[]{9101, 9102}) {
            // deepCopy leaves 9003's object unchanged when the copy gets its new id and text. Each
            // copy is put on the server before its push, so the reload the push triggers finds it.
            JsonObject notification = server.find("Notifications", "NotificationId", 9003).deepCopy();
            notification.addProperty("NotificationId", id);
            notification.addProperty("Text", "Timetable change " + id);
            server.list("Notifications").add(notification);
            deliver(push("Task", id, "Timetable change " + id, "Room 12"));
        }
        waitUntil(() -> texts(list).contains("Timetable change 9102"));
        // Task pushes go to notification id 2, apart from messages on id 1, and two of them make a
        // summary that counts notifications.
        assertEquals("You have 2 new notifications", shown(2).extras.getString(Notification.EXTRA_TITLE));

        // a row read takes its line out of the notification
        tap(list, "Timetable change 9102");
        // Once that row is read only 9101 is left, so the notification goes back to a single entry
        // titled with it.
        waitUntil(() -> "Timetable change 9101".equals(shown(2).extras.getString(Notification.EXTRA_TITLE)));

        Intent opened = tap(shown(2));
        assertEquals(ActivityNotificationListView.class.getName(), opened.getComponent().getClassName());
        // Starting the list screen cancels notification 2 and empties LIST_PERSONAL_NOTIFICATION.
        start(ActivityNotificationListView.class, opened);
        assertNull(shown(2));
        assertTrue(PushNotificationListener.Companion.getLIST_PERSONAL_NOTIFICATION().isEmpty());
    }

    @Test
    public void aPushThatCannotBeReadShowsNothingAndAnInstantMessageWithoutThreadIdOpensTheThreadOfItsId() throws Exception {
        startSignedIn("anna", "north-2024");
        // Each bundle lacks one key, cid in the first and type in the second, and neither one
        // posts a notification.
        Bundle noCustomer = push("InternalMessage", 9001, "Field trip on Friday", "");
        noCustomer.remove("cid");
        Bundle noType = push("InternalMessage", 9001, "Field trip on Friday", "");
        noType.remove("type");
        deliver(noCustomer);
        deliver(noType);
        assertNull(shown(1));

        // This push has no instantMessageThreadId, so the intent carries its id 1412 as the thread
        // id. A push from a single thread doesn't add the Messages-tab extra.
        deliver(push("InstantMessage", 1412, "Siri Moe", "Tents are booked"));
        assertEquals(1412, shadowOf(shown(1).contentIntent).getSavedIntent().getLongExtra(ActivityInstantMessageThread.KEY_THREAD_ID, 0));
        assertFalse(shadowOf(shown(1).contentIntent).getSavedIntent().hasExtra(ActivityMainUI.KEY_CHANGE_TO_MESSAGE_TAB));
    }
}
