/*
 * Runnable that defers one of two actions on ActivityInstantMessageThread until run() is called:
 * focusing an EditText or showing an InstantMessageThread.
 */
package seltavan.app.messages.instant_messages;

import android.widget.EditText;

import seltavan.app.model.jsonclasses.InstantMessageThread;

public final class ThreadTaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int index;
    public final ActivityInstantMessageThread activity;
    public final Object argument;

    public ThreadTaskRunnable(ActivityInstantMessageThread activityInstantMessageThread, Object obj, int index) {
        this.index = index;
        this.activity = activityInstantMessageThread;
        this.argument = obj;
    }

    @Override
    public void run() {
        // The argument type must match the index: EditText for 0, InstantMessageThread for any
        // other value.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread.requestInputFocus(this.activity, (EditText) this.argument);
                return;
            default:
                ActivityInstantMessageThread.showThread(this.activity, (InstantMessageThread) this.argument);
                return;
        }
    }
}
