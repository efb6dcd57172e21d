/*
 * Routes RxJava results for the single-thread screen back into static handlers on
 * ActivityInstantMessageThread. The action number fixed at construction picks both the handler and
 * the cast applied to the incoming value. Each instance must therefore be subscribed to a stream
 * of the matching type.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfInstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

// Forwards results and errors to the thread activity, chosen by the action index.
public final class MessageThreadConsumer implements Consumer {

    /**
     * The argument type depends on the action: 0 takes a Boolean; 1, 3 and 5 take an
     * InstantMessageThread; 7 takes an EntityListOfInstantMessage; 2, 4, 6, 8 and the default take
     * a Throwable.
     */
    public final int action;

    public final ActivityInstantMessageThread activity;

    public MessageThreadConsumer(ActivityInstantMessageThread activityInstantMessageThread, int i) {
        this.action = i;
        this.activity = activityInstantMessageThread;
    }

    @Override
    public final void accept(Object object) {
        // A wrong pairing of action and stream only shows up when a value arrives, as a
        // ClassCastException in the subscriber, not when the subscription is made.
        switch (this.action) {
            case 0:
                ActivityInstantMessageThread.onBooleanResult(this.activity, (Boolean) object);
                return;
            case 1:
                ActivityInstantMessageThread.onThreadLoaded(this.activity, (InstantMessageThread) object);
                return;
            case 2:
                ActivityInstantMessageThread.onThreadLoadError(this.activity, (Throwable) object);
                return;
            case 3:
                ActivityInstantMessageThread.onThreadUpdated(this.activity, (InstantMessageThread) object);
                return;
            case 4:
                ActivityInstantMessageThread.onThreadUpdateError(this.activity, (Throwable) object);
                return;
            case 5:
                ActivityInstantMessageThread.onThreadSaved(this.activity, (InstantMessageThread) object);
                return;
            case 6:
                ActivityInstantMessageThread.onThreadSaveError(this.activity, (Throwable) object);
                return;
            case 7:
                ActivityInstantMessageThread.onMessagesLoaded(this.activity, (EntityListOfInstantMessage) object);
                return;
            case 8:
                ActivityInstantMessageThread.onMessagesLoadError(this.activity, (Throwable) object);
                return;
            // Any number from 9 upward, or any negative number, reaches onRequestError.
            default:
                ActivityInstantMessageThread.onRequestError(this.activity, (Throwable) object);
                return;
        }
    }
}
