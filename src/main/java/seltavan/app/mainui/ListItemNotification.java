/*
 * Wraps a Notification as a list row that uses the list_item_notification layout with
 * ViewHolderNotifications, and forwards its text, type and publisher name through getters.
 */
package seltavan.app.mainui;

import android.content.Context;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.Notification;

public class ListItemNotification extends BaseListItem {
    private final Notification notification;

    public ListItemNotification(Context context, Notification notification) {
        // Registering the layout and holder class here gives every notification row the same view
        // type.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_notification, ViewHolderNotifications.class));
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getText() {
        return notification.getText();
    }


    /**
     * The row title is the publisher's full name, reached through getPublishedBy, not a title
     * stored on the notification.
     */
    public String getTitle() {
        return  notification.getPublishedBy().getFullName();
    }

    public String getType() {
        return  notification.getType();
    }
}
