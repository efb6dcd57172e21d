/*
 * Drives the notification bell and list against the server. The bell shows the unread count;
 * opening the list marks every notification Seen on the server, which is kept apart from IsRead.
 * Tapping a row opens its page in the web view and marks only that notification read, and the
 * mark-all menu item marks the rest. A second test adds 120 notifications and expects the bell to
 * show "99+".
 */
package seltavan.app.notificationui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.testing.AppHarness;

public class NotificationListTest extends AppHarness {

    @Test
    public void theBellOpensTheListWhereARowIsReadAndOpenedAndAllCanBeMarkedRead() {
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        TextView count = awaitView(main, R.id.notification_circle_number);
        // The bell shows 2 unread notifications.
        waitUntil(() -> "2".equals(count.getText().toString()));

        ((View) count.getParent()).performClick();
        ActivityNotificationListView list = follow(ActivityNotificationListView.class);
        waitUntil(() -> texts(list).contains("New task: Lab report on enzymes"));
        assertTrue(texts(list).contains("Welcome to the new term"));
        // loading the list marks everything seen
        waitUntil(() -> server.list("Notifications").asList().stream().allMatch(n -> n.getAsJsonObject().get("Seen").getAsBoolean()));

        tap(list, "New task: Lab report on enzymes");
        Intent page = awaitStarted(ActivityWebView.class);
        // The page URL is the server's address followed by the notification's task path.
        assertEquals(server.url() + "/Tasks/Task.aspx?TaskId=31", page.getStringExtra("key_url_web_view"));
        waitUntil(() -> server.find("Notifications", "NotificationId", 9003).get("IsRead").getAsBoolean());
        // Only the tapped notification is marked read, so the other one is still unread.
        assertTrue(!server.find("Notifications", "NotificationId", 9002).get("IsRead").getAsBoolean());

        // Runs the activity's menu handler for mark-all, which marks the remaining notification
        // read.
        shadowOf(list).clickMenuItem(R.id.menu_mark_all_as_read);
        waitUntil(() -> server.find("Notifications", "NotificationId", 9002).get("IsRead").getAsBoolean());
    }

    @Test
    public void theBellShowsNinetyNinePlusAboveNinetyNine() {
        for (int i = 0; i < 120; i++) {
            // Each copy keeps every field of notification 9003 and takes a new id from 10000 to
            // 10119, which pushes the count above 99.
            JsonObject notification = server.find("Notifications", "NotificationId", 9003).deepCopy();
            notification.addProperty("NotificationId", 10000 + i);
            server.list("Notifications").add(notification);
        }
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        TextView count = awaitView(main, R.id.notification_circle_number);
        waitUntil(() -> "99+".equals(count.getText().toString()));
    }
}
