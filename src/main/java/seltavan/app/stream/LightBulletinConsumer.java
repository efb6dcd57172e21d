/*
 * Routes values emitted by RxJava streams to static handlers of ActivityCreateEditLightBulletin,
 * so one class can serve as several different Consumer callbacks. The constructor fixes the
 * activity and a selector id. Each accept call casts the emitted value to the type that handler
 * expects and forwards it with the activity.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.LightBulletin;

public final class LightBulletinConsumer implements Consumer {
    /**
     * Selector fixed at construction. Ids 0 through 7 pick their own handler, and any other value
     * falls through to the update-error handler.
     */
    public final int id;
    public final ActivityCreateEditLightBulletin activity;

    public LightBulletinConsumer(ActivityCreateEditLightBulletin activityCreateEditLightBulletin, int i) {
        this.id = i;
        this.activity = activityCreateEditLightBulletin;
    }

    @Override
    public final void accept(Object obj) {
        // Each branch's cast must match what the stream emits for that id. For example, id 1 needs
        // a LightBulletin, or a ClassCastException is thrown.
        switch (this.id) {
            case 0:
                ActivityCreateEditLightBulletin.clearLightBulletin(this.activity, (String) obj);
                return;
            case 1:
                ActivityCreateEditLightBulletin.onLightBulletinFetched(this.activity, (LightBulletin) obj);
                return;
            case 2:
                ActivityCreateEditLightBulletin.failLoadLightBulletin(this.activity, (Throwable) obj);
                return;
            case 3:
                ActivityCreateEditLightBulletin.onElementLinksLoadError(this.activity, (Throwable) obj);
                return;
            case 4:
                ActivityCreateEditLightBulletin.onDeleteBulletinError(this.activity, (Throwable) obj);
                return;
            case 5:
                ActivityCreateEditLightBulletin.onCreateBulletinSuccess(this.activity, (LightBulletin) obj);
                return;
            case 6:
                ActivityCreateEditLightBulletin.onCreateBulletinError(this.activity, (Throwable) obj);
                return;
            case 7:
                ActivityCreateEditLightBulletin.sendUpdatedImageAttachment(this.activity, (String) obj);
                return;
            default:
                ActivityCreateEditLightBulletin.onUpdateBulletinError(this.activity, (Throwable) obj);
                return;
        }
    }
}
