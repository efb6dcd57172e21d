/*
 * Routes a switch change to one of the static toggles in ActivityPushNotificationSettings by the
 * kind number: 0 for push and 1 for vibration.
 */
package seltavan.app.mainui.more;

import android.widget.CompoundButton;

public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public NotificationSwitchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0: ActivityPushNotificationSettings.togglePushNotifications(compoundButton, checked); break;
            case 1: ActivityPushNotificationSettings.toggleVibration(compoundButton, checked); break;
            // Any other kind, such as 2 or 5, saves the sound setting.
            default: ActivityPushNotificationSettings.toggleSound(compoundButton, checked); break;
        }
    }
}
