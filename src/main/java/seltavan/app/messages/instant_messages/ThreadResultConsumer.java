/*
 * Consumer for a message request in ActivityInstantMessageThread that carries a boolean, fixed at
 * construction, through to the handler. Index 0 handles the Throwable; other indexes handle the
 * InstantMessage.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.InstantMessage;

public final class ThreadResultConsumer implements Consumer {
    // Selects which callback accept() forwards to.
    public final int index;
    public final ActivityInstantMessageThread activity;
    public final boolean flag;

    public ThreadResultConsumer(ActivityInstantMessageThread activityInstantMessageThread, boolean flag, int index) {
        this.index = index;
        this.activity = activityInstantMessageThread;
        this.flag = flag;
    }

    @Override
    public void accept(Object obj) {
        // The flag is the second argument to onMessageError but the third to onMessageResult,
        // after the message.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread.onMessageError(this.activity, this.flag, (Throwable) obj);
                return;
            default:
                ActivityInstantMessageThread.onMessageResult(this.activity, (InstantMessage) obj, this.flag);
                return;
        }
    }
}
