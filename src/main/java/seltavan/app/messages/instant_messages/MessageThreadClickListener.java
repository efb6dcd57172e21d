/*
 * Click listener that holds a target and one extra argument, and on click forwards both, plus the
 * clicked view, to a static handler chosen by index.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.view.View;

import seltavan.app.model.jsonclasses.InstantMessage;

public final class MessageThreadClickListener implements View.OnClickListener {
    // Selects which handler onClick() forwards to.
    public final int index;
    public final Object target;
    public final Object argument;

    public MessageThreadClickListener(Object obj, Object obj2, int index) {
        this.index = index;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public void onClick(View view) {
        // Index 0 needs an ActivityInstantMessageThread target and an InstantMessage argument.
        // Every other index needs a FragmentInstantMessages target and an Activity argument.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread.onMessageClicked((ActivityInstantMessageThread) this.target, (InstantMessage) this.argument, view);
                return;
            default:
                FragmentInstantMessages.onViewClicked((FragmentInstantMessages) this.target, (Activity) this.argument, view);
                return;
        }
    }
}
