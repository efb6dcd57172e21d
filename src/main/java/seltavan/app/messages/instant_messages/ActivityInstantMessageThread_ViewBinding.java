/*
 * Wires five view fields of ActivityInstantMessageThread to views found under a root view, and
 * sends clicks on the warning pop-up redirect view to redirectToParticipantsPage; unbind undoes
 * all of it. Every lookup is required and throws if the view is absent, so the constructor can
 * only succeed once the activity's content is in place. unbind may succeed only once per binding.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;

public class ActivityInstantMessageThread_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, and a null value is how a second unbind is
     * detected.
     */
    private ActivityInstantMessageThread target;
    /**
     * The redirect view is kept only so unbind can remove its click listener.
     */
    private View view2131296955;

    public ActivityInstantMessageThread_ViewBinding(ActivityInstantMessageThread activityInstantMessageThread) {
        // Uses the window's decor view as the lookup root, so any view in the activity's window
        // can be found.
        this(activityInstantMessageThread, activityInstantMessageThread.getWindow().getDecorView());
    }

    public ActivityInstantMessageThread_ViewBinding(final ActivityInstantMessageThread activityInstantMessageThread, View view) {
        this.target = activityInstantMessageThread;
        // Each required lookup throws IllegalStateException naming the field if the id is missing
        // or the view has another type, so a layout mismatch fails at bind time.
        activityInstantMessageThread.baseRecycleView = (BaseRecycleView) Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'baseRecycleView'", BaseRecycleView.class);
        activityInstantMessageThread.toolBarMainUI = (Toolbar) Utils.castView(Utils.findRequiredView(view, R.id.toolbar_main_ui, "field 'toolBarMainUI'"), R.id.toolbar_main_ui, "field 'toolBarMainUI'", Toolbar.class);
        activityInstantMessageThread.sendInstantMessageInputView = (SendInstantMessageInputView) Utils.castView(Utils.findRequiredView(view, R.id.sendInstantMessage, "field 'sendInstantMessageInputView'"), R.id.sendInstantMessage, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
        activityInstantMessageThread.scrollToBottomFloatingActionButton = (FloatingActionButton) Utils.castView(Utils.findRequiredView(view, R.id.scrollToBottomFab, "field 'scrollToBottomFloatingActionButton'"), R.id.scrollToBottomFab, "field 'scrollToBottomFloatingActionButton'", FloatingActionButton.class);
        activityInstantMessageThread.warningPopUpDialog = (WarningPopUpDialog) Utils.castView(Utils.findRequiredView(view, R.id.warning_pop_up, "field 'warningPopUpDialog'"), R.id.warning_pop_up, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
        View redirectView = Utils.findRequiredView(view, R.id.warning_pop_up_redirect, "method 'redirectToParticipantsPage'");
        this.view2131296955 = redirectView;
        // The debouncing listener ignores repeat clicks until its posted re-enable has run, so a
        // fast double tap calls redirectToParticipantsPage once.
        redirectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activityInstantMessageThread.redirectToParticipantsPage(view);
            }
        });
    }

    public void unbind() {
        ActivityInstantMessageThread activityInstantMessageThread = this.target;
        if (activityInstantMessageThread == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields, so this binding stops referencing the activity even while
            // the rest is reset.
            this.target = null;
            activityInstantMessageThread.baseRecycleView = null;
            activityInstantMessageThread.toolBarMainUI = null;
            activityInstantMessageThread.sendInstantMessageInputView = null;
            activityInstantMessageThread.scrollToBottomFloatingActionButton = null;
            activityInstantMessageThread.warningPopUpDialog = null;
            // The anonymous listener captures the activity, so removing it stops the view from
            // holding the activity after unbind.
            this.view2131296955.setOnClickListener((View.OnClickListener) null);
            this.view2131296955 = null;
        }
    }
}
