/*
 * One object that serves as a filter, a refresh listener, a p0_2 and an activity result callback.
 * What target holds depends on the caller. It is a FragmentTasks for refresh, an
 * ActivityConfirmationDialogPushNotifications for results, and a String or InstantMessageThread
 * for test. A target of the wrong kind fails at the cast.
 */
package seltavan.app.mainui.tasks_tab;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.p0_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import filter.ObjectFilter;

import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.onboarding.ActivityConfirmationDialogPushNotifications;

public final class TasksTabDelegate implements ObjectFilter, SwipeRefreshLayout.OnRefreshListener, p0_2, ActivityResultCallback {
    public final int type;
    public final Object target;

    public TasksTabDelegate(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onActivityResult(final Object o) {
        ActivityConfirmationDialogPushNotifications.invokePermissionResult((ActivityConfirmationDialogPushNotifications)this.target, (Boolean)o);
    }

    @Override
    public void onRefresh() {
        FragmentTasks.refreshAllTabsOf((FragmentTasks)this.target);
    }

    @Override
    public boolean test(Object o) {
        // Type 0 checks whether the TabList has the title held in target. Any other type checks
        // whether the person created the thread held in target.
        switch (this.type) {
            default: {
                return InstantMessageThread.isThreadCreator((InstantMessageThread)this.target, (PersonSimple)o);
            }
            case 0: {
                return FragmentTasks.isTabWithTitle((String)this.target, (TabList)o);
            }
        }
    }
}
