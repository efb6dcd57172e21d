package seltavan.app.messages.instant_messages;

import android.text.Html;

import html.HtmlTextCleaner;

import seltavan.app.model.jsonclasses.InstantMessageThread;

/**
 * Posted to the UI thread after a successful rename. Copies the server's name into the local
 * thread, refreshes the title, then frees the click listener.
 */
class ActivityInstantMessageThread$7$1 implements Runnable {
    final ActivityInstantMessageThread$7 this$1;
    final InstantMessageThread val$instantMessageThreadFromAPI;

    public ActivityInstantMessageThread$7$1(ActivityInstantMessageThread$7 clickListener, InstantMessageThread instantMessageThread) {
        this.this$1 = clickListener;
        this.val$instantMessageThreadFromAPI = instantMessageThread;
    }

    @Override
    public void run() {
        ActivityInstantMessageThread.getInstantMessageThread(this.this$1.this$0).setName(this.val$instantMessageThreadFromAPI.getName());
        // The title is rebuilt from the updated thread, not from the typed text, and the HTML is
        // cleaned and flattened to plain text.
        this.this$1.this$0.getSupportActionBar().A(Html.fromHtml(HtmlTextCleaner.clean(ActivityInstantMessageThread.getInstantMessageThread(this.this$1.this$0).createThreadName())).toString());
        this.this$1.this$0.invalidateOptionsMenu();
        // Runs last, so further taps are refused until the title shows the new name.
        ActivityInstantMessageThread$7.resetProcessing(this.this$1);
    }
}
