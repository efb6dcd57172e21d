/*
 * Adapts ActivityCreateEditLightBulletin.fetchLightBulletin into an RxJava Function: it casts each
 * incoming value to LightBulletinIdentifier and returns whatever the fetch yields.
 */
package seltavan.app.stream;

import io.reactivex.functions.Function;

import seltavan.app.model.jsonclasses.LightBulletinIdentifier;

public final class LightBulletinIdentifierFunction implements Function {
    public LightBulletinIdentifierFunction() {
    }

    @Override
    public final Object apply(Object obj) {
        return ActivityCreateEditLightBulletin.fetchLightBulletin((LightBulletinIdentifier) obj);
    }
}
