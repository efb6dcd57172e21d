package seltavan.app.messages.instant_messages;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadUpdateV1;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;

/**
 * Confirm handler for the rename dialog. Sends the trimmed input as the thread's new name.
 */
class ActivityInstantMessageThread$7 implements View.OnClickListener {
    /**
     * Blocks repeat requests from repeated taps. Set on click and cleared by a UI-thread success
     * or by an error.
     */
    private boolean isProcessing = false;
    final seltavan.app.messages.instant_messages.ActivityInstantMessageThread this$0;
    final Dialog val$customDialog;
    final EditText val$inputEditText;

    public ActivityInstantMessageThread$7(seltavan.app.messages.instant_messages.ActivityInstantMessageThread activityInstantMessageThread, EditText editText, Dialog dialog) {
        this.this$0 = activityInstantMessageThread;
        this.val$inputEditText = editText;
        this.val$customDialog = dialog;
    }

    // Lets the UI-thread runnable release the listener once the rename is shown.
    public static void resetProcessing(ActivityInstantMessageThread$7 clickListener) {
        clickListener.isProcessing = false;
    }

    @Override
    public void onClick(View view) {
        if (this.isProcessing) {
            Log.appError("Already processing request.");
            return;
        }
        this.isProcessing = true;
        boolean isNullOrEmpty = TextUtils.isNullOrEmpty(ActivityInstantMessageThread.getInstantMessageThread(this.this$0).getName());
        // The dialog closes without a request only when the input and the current name are both
        // empty. Empty input on a named thread is still sent as an empty name.
        if (TextUtils.isNullOrEmpty(this.val$inputEditText.getText().toString().trim()) && isNullOrEmpty) {
            this.val$customDialog.dismiss();
            return;
        }
        // The thread id goes both in the call argument and inside the update body.
        RetrofitSingleton.getAuth().create(InstantMessageService.class).updateInstantMessageThread(ActivityInstantMessageThread.getInstantMessageThread(this.this$0).getInstantMessageThreadId(), InstantMessageThreadUpdateV1.createUpdateName(ActivityInstantMessageThread.getInstantMessageThread(this.this$0).getInstantMessageThreadId(), this.val$inputEditText.getText().toString().trim())).subscribe(instantMessageThread -> onUpdateSuccess(this.val$customDialog, instantMessageThread), throwable -> onUpdateError());
    }

    private void onUpdateSuccess(Dialog dialog, InstantMessageThread instantMessageThread) {
        dialog.dismiss();
        // The view changes are posted through runOnUiThread rather than made on the callback
        // thread.
        this.this$0.runOnUiThread(new ActivityInstantMessageThread$7$1(this, instantMessageThread));
    }

    private void onUpdateError() {
        // Cleared so the user can retry. 0 is Toast.LENGTH_SHORT.
        this.isProcessing = false;
        Toast.makeText(this.this$0.getActivity(), this.this$0.getString(2131755264), 0).show();
    }
}
