/*
 * Paired success and failure consumer for sending a thread from SendInstantMessageInputView. Both
 * outcomes receive the stored view and Long id, along with the emitted thread or error.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.InstantMessageThread;

public final class ThreadLoadConsumer2 implements Consumer {
    // Selects which callback accept() forwards to.
    public final int index;
    public final SendInstantMessageInputView view;
    public final Long id;

    public ThreadLoadConsumer2(SendInstantMessageInputView sendInstantMessageInputView, Long l, int index) {
        this.index = index;
        this.view = sendInstantMessageInputView;
        this.id = l;
    }

    @Override
    public void accept(Object obj) {
        // Index 0 expects an InstantMessageThread; any other index expects a Throwable.
        switch (this.index) {
            case 0:
                SendInstantMessageInputView.onThreadSent(this.view, this.id, (InstantMessageThread) obj);
                return;
            default:
                SendInstantMessageInputView.onThreadSendFailed(this.view, this.id, (Throwable) obj);
                return;
        }
    }
}
