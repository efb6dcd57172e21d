package seltavan.app.messages.instant_messages;

import com.microsoft.signalr.Action1;

import functions.ObjectFilter;
import functions.ObjectFunction;

import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;

// Shared callback; the target type depends on which interface method is used.
public final class InstantMessageCallback implements ObjectFilter, ObjectFunction, Action1 {

    /**
     * Each interface method casts target to a different class. An instance therefore works only
     * through the method that matches the object it was built with; the other methods throw
     * ClassCastException.
     */
    public final Object target;

    public InstantMessageCallback(Object target) {
        this.target = target;
    }

    @Override
    public Object apply(Object item) {
        return ActivityInstantMessageThread.mapInstantMessage((ActivityInstantMessageThread) this.target, (InstantMessage) item);
    }

    @Override
    public void invoke(Object object) {
        // The SignalR Action1 callback receives the hub payload, cast here to String.
        SignalRCoreSingleton.onHubMessage((SignalRCoreSingleton) this.target, (String) object);
    }

    @Override
    public boolean test(Object item) {
        return ActivityCreateOrEditInstantMessageThread.filterRecipient((ActivityCreateOrEditInstantMessageThread) this.target, (InstantMessageRecipient) item);
    }
}
