/*
 * Carries a thread id and a thread object captured when the settings request is made, and hands
 * them with the result to ActivityInstantMessageThread. Action 0 routes a Throwable to the error
 * handler. Any other action treats the value as InstantMessageSettings.
 */
package seltavan.app.messages.instant_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;

// Forwards a settings result or error, together with the captured thread, to the thread activity.
public final class ThreadSettingsConsumer implements Consumer {

    public final int action;

    public final ActivityInstantMessageThread activity;

    /**
     * Passed unchanged to both handlers, alongside thread.
     */
    public final long threadId;

    public final InstantMessageThread thread;

    public ThreadSettingsConsumer(ActivityInstantMessageThread activityInstantMessageThread, long threadId, InstantMessageThread instantMessageThread, int i) {
        this.action = i;
        this.activity = activityInstantMessageThread;
        this.threadId = threadId;
        this.thread = instantMessageThread;
    }

    @Override
    public final void accept(Object object) {
        switch (this.action) {
            case 0:
                ActivityInstantMessageThread.onThreadSettingsError(this.activity, this.threadId, this.thread, (Throwable) object);
                return;
            // Any nonzero action takes the success path, not just 1.
            default:
                ActivityInstantMessageThread.onThreadSettingsLoaded(this.activity, this.threadId, this.thread, (InstantMessageSettings) object);
                return;
        }
    }
}
