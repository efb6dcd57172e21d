/*
 * Forwards each click to one of six static handlers, chosen by the selector given at construction.
 * The stored target is cast to the screen or fragment class of the chosen handler and passed along
 * with the clicked view. The target's type therefore has to match the selector.
 */
package app.listeners;

import android.view.View;

import seltavan.app.mainui.tasks_tab.FragmentTasks;
import seltavan.app.messages.personal_messages.ActivityPersonalMessageCompose;
import seltavan.app.mustupdate.ActivityMustUpdate;
import seltavan.app.onboarding.ActivityConfirmationDialogCalendar;
import seltavan.app.onboarding.ActivityConfirmationDialogPushNotifications;
import seltavan.app.onboarding.ActivityOnboardingParents;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Values 0 to 4 each name one handler, and any other value reaches the onboarding bypass
     * branch.
     */
    public final int selector;

    public final Object target;

    public ClickHandler(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    public final void onClick(View view) {
        int i = this.selector;
        Object obj = this.target;
        // For example, new ClickHandler(fragment, 1) calls
        // FragmentTasks.onErrorSnackBarAction(fragment, view). Passing the same fragment with
        // selector 3 would throw ClassCastException on the cast to the calendar dialog.
        switch (i) {
            case 0:
                ActivityMustUpdate.onInitViewClick((ActivityMustUpdate) obj, view);
                return;
            case 1:
                FragmentTasks.onErrorSnackBarAction((FragmentTasks) obj, view);
                return;
            case 2:
                ActivityPersonalMessageCompose.onLayoutViewClick((ActivityPersonalMessageCompose) obj, view);
                return;
            case 3:
                ActivityConfirmationDialogCalendar.onDialogButtonClick((ActivityConfirmationDialogCalendar) obj, view);
                return;
            case 4:
                ActivityConfirmationDialogPushNotifications.onDialogButtonClick((ActivityConfirmationDialogPushNotifications) obj, view);
                return;
            default:
                ActivityOnboardingParents.onBypassRuleClick((ActivityOnboardingParents) obj, view);
                return;
        }
    }
}
