/*
 * Predicate for filtering instant messages relative to a given profile: mode 0 asks
 * SignalRCoreSingleton.isMessageFromOther and every other mode asks SignalRLegacySingleton, each
 * given the profile and the message cast to InstantMessage.
 */
package seltavan.app.messages.instant_messages;

import com.annimon.stream.function.Predicate;

import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.PersonProfile;

public final class InstantMessageFilter implements Predicate {
    public final int mode;
    public final PersonProfile profile;

    public InstantMessageFilter(PersonProfile profile, int mode) {
        this.mode = mode;
        this.profile = profile;
    }

    @Override
    public final boolean test(Object message) {
        // Any value other than 0, not only 1, selects the legacy check.
        if (this.mode == 0) {
            return SignalRCoreSingleton.isMessageFromOther(this.profile, (InstantMessage) message);
        }
        return SignalRLegacySingleton.isMessageFromOther(this.profile, (InstantMessage) message);
    }
}
