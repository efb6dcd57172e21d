/*
 * One click listener class for six controls of ActivityInstantMessageThread. The index chosen at
 * construction decides whether a click goes to the toolbar, participants, retry, scroll-to-bottom,
 * new-messages or close handler. Each handler receives the stored activity and the clicked view.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

public final class ThreadButtonClickListener implements View.OnClickListener {
    // Selects which handler onClick() forwards to.
    public final int index;
    public final ActivityInstantMessageThread activity;

    public ThreadButtonClickListener(ActivityInstantMessageThread activityInstantMessageThread, int index) {
        this.index = index;
        this.activity = activityInstantMessageThread;
    }

    @Override
    public void onClick(View view) {
        // Indexes 0 to 4 map one to one to handlers. Index 5, and any other value, goes to
        // onCloseClicked, so a mistyped index closes instead of failing.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread.onToolbarClicked(this.activity, view);
                return;
            case 1:
                ActivityInstantMessageThread.onParticipantsClicked(this.activity, view);
                return;
            case 2:
                ActivityInstantMessageThread.onRetryClicked(this.activity, view);
                return;
            case 3:
                ActivityInstantMessageThread.onScrollToBottomClicked(this.activity, view);
                return;
            case 4:
                ActivityInstantMessageThread.onNewMessagesClicked(this.activity, view);
                return;
            default:
                ActivityInstantMessageThread.onCloseClicked(this.activity, view);
                return;
        }
    }
}
