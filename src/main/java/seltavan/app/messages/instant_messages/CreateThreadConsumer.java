/*
 * Routes RxJava results from the create-or-edit thread screen back into static handlers on
 * ActivityCreateOrEditInstantMessageThread. One class serves five callbacks. The action number
 * fixed at construction picks both the handler and the type the incoming object is cast to, so
 * each number must be paired with a stream of the matching element type.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageSettings;

// Forwards results and errors to the create/edit thread activity, chosen by the action index.
public final class CreateThreadConsumer implements Consumer {

    /**
     * Actions 0 and 2 expect a loaded value. Actions 1 and 3, and any other number, expect a
     * Throwable.
     */
    public final int action;

    public final ActivityCreateOrEditInstantMessageThread activity;

    public CreateThreadConsumer(ActivityCreateOrEditInstantMessageThread activityCreateOrEditInstantMessageThread, int i) {
        this.action = i;
        this.activity = activityCreateOrEditInstantMessageThread;
    }

    @Override
    public final void accept(Object object) {
        // If the action and the payload do not match, this switch throws a ClassCastException
        // inside the RxJava callback.
        switch (this.action) {
            case 0:
                ActivityCreateOrEditInstantMessageThread.onPermissionsLoaded(this.activity, (InstantMessagePermissions) object);
                return;
            case 1:
                ActivityCreateOrEditInstantMessageThread.onPermissionsError(this.activity, (Throwable) object);
                return;
            case 2:
                ActivityCreateOrEditInstantMessageThread.onSettingsLoaded(this.activity, (InstantMessageSettings) object);
                return;
            case 3:
                ActivityCreateOrEditInstantMessageThread.onSettingsError(this.activity, (Throwable) object);
                return;
            // Every unlisted number lands here, including negative ones.
            default:
                ActivityCreateOrEditInstantMessageThread.onRequestError(this.activity, (Throwable) object);
                return;
        }
    }
}
