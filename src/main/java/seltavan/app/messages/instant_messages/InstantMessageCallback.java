/*
 * Adapts static handlers on several instant-message classes to the callback interfaces that
 * RxJava, the SignalR client and the functions package expect. Each interface method assumes its
 * own target type: apply maps an InstantMessage through the thread activity, invoke passes a hub
 * string to the SignalR singleton, test filters recipients for the create-or-edit activity, and
 * accept uses the index to pick one of seven handlers. Calling a method whose target type differs
 * from the stored target throws ClassCastException.
 */
package seltavan.app.messages.instant_messages;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.microsoft.signalr.Action1;

import functions.ObjectFilter;
import functions.ObjectFunction;

import io.reactivex.functions.Consumer;

import seltavan.app.common.Action;
import seltavan.app.common.File;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadList;

import java.util.ArrayList;

// Shared callback; the target type depends on which interface method is used.
public final class InstantMessageCallback implements ObjectFilter, ObjectFunction, Action1, Consumer {

    /**
     * Receives every forwarded call. Its runtime type must match the interface method that is
     * used.
     */
    public final Object target;

    // Selects which callback accept() forwards to.
    public final int index;
    /**
     * An extra value captured at creation, such as a dialog, a File or a search string. It is
     * passed to the accept handler ahead of the result.
     */
    public final Object argument;

    /**
     * Leaves the index at 0 with no argument, for use through apply, invoke or test.
     */
    public InstantMessageCallback(Object target) {
        this.target = target;
        this.index = 0;
        this.argument = null;
    }

    public InstantMessageCallback(Object obj, Object obj2, int index) {
        this.index = index;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public Object apply(Object item) {
        return ActivityInstantMessageThread.mapInstantMessage((ActivityInstantMessageThread) this.target, (InstantMessage) item);
    }

    @Override
    public void invoke(Object object) {
        SignalRCoreSingleton.onHubMessage((SignalRCoreSingleton) this.target, (String) object);
    }

    @Override
    public boolean test(Object item) {
        return ActivityCreateOrEditInstantMessageThread.filterRecipient((ActivityCreateOrEditInstantMessageThread) this.target, (InstantMessageRecipient) item);
    }

    @Override
    public void accept(Object obj) {
        // For example, index 3 casts the argument to String and the result to ArrayList, then
        // hands both to onSearchResultsLoaded.
        switch (this.index) {
            case 0:
                ActivityInstantMessageThread$7.onUpdateSuccess((ActivityInstantMessageThread$7) this.target, (Dialog) this.argument, (InstantMessageThread) obj);
                return;
            case 1:
                SendInstantMessageInputView.onMessageEditFailed((SendInstantMessageInputView) this.target, (SendInstantMessageInputView.SendInstantMessageInterface) this.argument, (Throwable) obj);
                return;
            case 2:
                ActivityCreateOrEditInstantMessageThread.onSaveThreadFailed((ActivityCreateOrEditInstantMessageThread) this.target, (Action) this.argument, (Throwable) obj);
                return;
            case 3:
                ActivityCreateOrEditInstantMessageThread.onSearchResultsLoaded((ActivityCreateOrEditInstantMessageThread) this.target, (String) this.argument, (ArrayList) obj);
                return;
            case 4:
                FragmentInstantMessages.onThreadsLoaded((FragmentInstantMessages) this.target, (ListViewWithPagination.DataResult) this.argument, (InstantMessageThreadList) obj);
                return;
            case 5:
                SendInstantMessageInputView.onSettingsLoaded((SendInstantMessageInputView) this.target, (File) this.argument, (InstantMessageSettings) obj);
                return;
            // Index 6 and any other unlisted value reach onUploadFailed, which expects a
            // ProgressDialog argument and a Throwable.
            default:
                SendInstantMessageInputView.onUploadFailed((SendInstantMessageInputView) this.target, (ProgressDialog) this.argument, (Throwable) obj);
                return;
        }
    }
}
