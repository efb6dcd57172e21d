/*
 * ObjectFilter that tests each object against one stored id; the index chooses which comparison
 * the test makes.
 */
package seltavan.app.messages.instant_messages;

import filters.ObjectFilter;

import seltavan.app.common.BaseListItem;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonSimple;

public final class ParticipantFilter implements ObjectFilter {
    // Selects which predicate test() applies.
    public final int index;
    public final long id;

    public ParticipantFilter(int index, long j) {
        this.index = index;
        this.id = j;
    }

    @Override
    public boolean test(Object obj) {
        // Index 0 expects BaseListItem objects. Index 1 and any higher index expect PersonSimple:
        // 1 calls isParticipant, and the rest call isOtherParticipant.
        switch (this.index) {
            case 0:
                return ActivityInstantMessageThread.isItemWithId(this.id, (BaseListItem) obj);
            case 1:
                return InstantMessageThread.isParticipant(this.id, (PersonSimple) obj);
            default:
                return InstantMessageThread.isOtherParticipant(this.id, (PersonSimple) obj);
        }
    }
}
