/*
 * Defers work on one of four instant-message screens or views. The action number chosen at
 * creation selects which static runDeferred handler receives the stored target, and the target
 * must be of that handler's type.
 */
package seltavan.app.messages.instant_messages;

// Runs one of several deferred UI actions, chosen by the action index.
public final class InstantMessageRunnable implements Runnable {

    public final int action;

    public final Object target;

    public InstantMessageRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Action 3 and any other unlisted value go to ViewHolderThreadMessage.
        switch (this.action) {
            case 0:
                ActivityCreateOrEditInstantMessageThread.runDeferred((ActivityCreateOrEditInstantMessageThread) this.target);
                return;
            case 1:
                ActivityInstantMessageThread.runDeferred((ActivityInstantMessageThread) this.target);
                return;
            case 2:
                SendInstantMessageInputView.runDeferred((SendInstantMessageInputView) this.target);
                return;
            default:
                ViewHolderThreadMessage.runDeferred((ViewHolderThreadMessage) this.target);
                return;
        }
    }
}
