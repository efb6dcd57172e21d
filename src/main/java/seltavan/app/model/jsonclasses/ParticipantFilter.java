/*
 * Checks a PersonSimple against one participant id. Depending on mode, it keeps either that
 * participant or everyone else, and InstantMessageThread does the comparison.
 */
package seltavan.app.model.jsonclasses;

import filter.ObjectFilter;

public final class ParticipantFilter implements ObjectFilter {
    public final int mode;
    public final Long participantId;

    public ParticipantFilter(Long participantId, int mode) {
        super();
        this.mode = mode;
        this.participantId = participantId;
    }

    @Override
    public final boolean test(Object object) {
        // Mode 0 keeps the matching person, and any other value, such as 1 or -1, keeps the rest.
        // Passing an object that is not a PersonSimple throws ClassCastException.
        switch(this.mode) {
            case 0:
                return InstantMessageThread.isSamePerson(this.participantId, (PersonSimple)object);
            default:
                return InstantMessageThread.isNotSamePerson(this.participantId, (PersonSimple)object);
        }
    }
}
