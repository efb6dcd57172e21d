/*
 * Serves three callback interfaces: item mapping, item filtering and image-loading progress. Each
 * method switches on the same selector and calls a static helper or a method on the item. Each
 * selector value has a case label in at most one of the three methods. Calling a method that has
 * no case for the instance's selector runs that method's default branch. Items are cast to the
 * type the chosen branch expects.
 */
package app.functions;

import android.view.View;

import biweekly.component.VEvent;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import functional.ItemMapper;
import functional.ObjectFilter;

import seltavan.app.common.BaseListItem;
import seltavan.app.mainui.tasks_tab.FragmentTasks;
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread;
import seltavan.app.messages.instant_messages.ChildMessagePreviewView;
import seltavan.app.messages.instant_messages.FragmentInstantMessages;
import seltavan.app.messages.instant_messages.ViewHolderThreadMessage;
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.CalendarEventICAL;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.stream.ActivityCreateEditLightBulletin;

public final class MessageCallbacks implements ItemMapper, ObjectFilter, ImageLoadingProgressListener {

    /**
     * Case labels in use are 0, 3, 9 and 12 in apply, 6 in onProgressUpdate, and 1, 2, 4, 5, 7, 8,
     * 10, 13 and 14 in test. Any other value takes the default branch of whichever method is
     * called.
     */
    public final int selector;

    public MessageCallbacks(int selector) {
        this.selector = selector;
    }

    /**
     * For example, selector 12 turns a biweekly VEvent into a CalendarEventICAL. Selector 6 has no
     * case here, so it would reach the default and cast the item to ElementLink.
     */
    public final Object apply(Object object) {
        switch (this.selector) {
            case 0:
                return PersonalMessageDraftController.mapPersonalMessage((PersonalMessage) object);
            case 3:
                return ActivityInstantMessageThread.mapListItem((BaseListItem) object);
            case 9:
                return FragmentInstantMessages.mapImOrThreadItem((BaseListItem) object);
            case 12:
                return CalendarEventICAL.fromVEvent((VEvent) object);
            default:
                return ActivityCreateEditLightBulletin.toElementLinkListItem((ElementLink) object);
        }
    }

    /**
     * Only selector 6 goes to the child preview view. Every other selector goes to the thread
     * message view holder, including the ones used for mapping or filtering. Image URI, view and
     * byte counts are passed through unchanged.
     */
    public final void onProgressUpdate(String string, View view, int i, int i2) {
        switch (this.selector) {
            case 6:
                ChildMessagePreviewView.onImageLoadingProgress(string, view, i, i2);
                return;
            default:
                ViewHolderThreadMessage.onImageLoadingProgress(string, view, i, i2);
                return;
        }
    }

    /**
     * Most branches call static predicates. Selectors 7 and 10 instead call an instance method on
     * the InstantMessageThread itself, so a null item throws NullPointerException there.
     */
    public final boolean test(Object object) {
        switch (this.selector) {
            case 1:
                return FragmentTasks.hasDeadline((Task) object);
            case 2:
                return FragmentTasks.hasNoDeadline((Task) object);
            case 4:
                return ActivityInstantMessageThread.matchesListItem((BaseListItem) object);
            case 5:
                return ActivityInstantMessageThread.matchesMessage(((InstantMessage) object));
            case 7:
                return ((InstantMessageThread) object).isValidType();
            case 8:
                return FragmentInstantMessages.isImOrThreadItem((BaseListItem) object);
            case 10:
                return ((InstantMessageThread) object).canForwardToThread();
            case 13:
                // Selectors 13, 14 and the default choose among three icon rules that
                // InstantMessageThread applies to a PersonSimple.
                return InstantMessageThread.matchesThirdTypeIconRule((PersonSimple) object);
            case 14:
                return InstantMessageThread.matchesSecondTypeIconRule((PersonSimple) object);
            default:
                return InstantMessageThread.matchesFirstTypeIconRule((PersonSimple) object);
        }
    }
}
