/*
 * One RxJava 2 Consumer class serves many callers: the index fixed at construction picks one of
 * seven callbacks, and accept() casts both the stored target and the emitted value to the types
 * that callback needs. Cases 0 and 4 expect a Throwable and so act as error consumers. The others
 * take a result: an InstantMessage, a thread or a string.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.common.Action;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public final class InstantMessageResultConsumer implements Consumer {
    // Selects which callback accept() forwards to.
    public final int index;
    public final Object target;

    public InstantMessageResultConsumer(Object obj, int index) {
        this.index = index;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        // Nothing checks these casts until a value arrives. Pairing an index with a target of
        // another type compiles, but it throws ClassCastException on emission.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread$7.onUpdateFailure((ActivityInstantMessageThread$7) this.target, (Throwable) obj);
                return;
            case 1:
                ((SendInstantMessageInputView.SendInstantMessageInterface) this.target).messageEdited((InstantMessage) obj);
                return;
            case 2:
                ActivityCreateOrEditInstantMessageThread.onThreadSaved((Action) this.target, (InstantMessageThread) obj);
                return;
            case 3:
                ActivityInstantMessageThread.updateThreadName((InstantMessageThread) this.target, (String) obj);
                return;
            case 4:
                SendInstantMessageInputView.onMessageSendFailed((SendInstantMessageInputView) this.target, (Throwable) obj);
                return;
            case 5:
                SignalRCoreSingleton.onThreadReceived((SignalRCoreSingleton) this.target, (InstantMessageThread) obj);
                return;
            default:
                // Every index above 5 lands here, not only 6.
                SignalRLegacySingleton.onThreadReceived((SignalRLegacySingleton) this.target, (InstantMessageThread) obj);
                return;
        }
    }
}
