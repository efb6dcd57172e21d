/*
 * Consumer for both outcomes of a permissions request. Built with index 0, it passes loaded
 * InstantMessagePermissions to the stored callback; with any other index, it passes the error.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.InstantMessagePermissions;

public final class PermissionsConsumer implements Consumer {
    // Selects which callback accept() forwards to.
    public final int index;
    public final ActivityInstantMessageThread$11 callback;

    public PermissionsConsumer(ActivityInstantMessageThread$11 activityInstantMessageThread$11, int index) {
        this.index = index;
        this.callback = activityInstantMessageThread$11;
    }

    @Override
    public void accept(Object obj) {
        // The emitted object must match the index: a Throwable delivered to an index 0 instance
        // fails the cast.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread$11.onPermissionsLoaded(this.callback, (InstantMessagePermissions) obj);
                return;
            default:
                ActivityInstantMessageThread$11.onPermissionsError(this.callback, (Throwable) obj);
                return;
        }
    }
}
