/*
 * Connects a SendInstantMessageInputView to the child views of its layout. The constructor finds
 * each view by id inside a source view, checks its type and stores it in the matching field of the
 * target, and unbind clears those fields again. The one-argument constructor uses the target
 * itself as the source. Each binding can be unbound only once.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.EditTextBackEvent;

public class SendInstantMessageInputView_ViewBinding implements Unbinder {
  private SendInstantMessageInputView target;

  public SendInstantMessageInputView_ViewBinding(SendInstantMessageInputView target) {
    this(target, target);
  }

  public SendInstantMessageInputView_ViewBinding(SendInstantMessageInputView target, View source) {
    this.target = target;

    // Lookup and type check happen in one step. A missing view, or a view under this id that is
    // not an EditTextBackEvent, makes ButterKnife throw here, and the quoted field description
    // appears in the error.
    target.messageContent = 
        Utils.findRequiredViewAsType(source, R.id.input_message_content, "field 'messageContent'", EditTextBackEvent.class);
    target.sendInstantMessageButton = Utils.castView(
        Utils.findRequiredView(source, R.id.sendInstantMessageButton, "field 'sendInstantMessageButton'"),
        R.id.sendInstantMessageButton, "field 'sendInstantMessageButton'", ImageView.class);
    // The view with id sendblocker goes into textViewMessageDisabled, so the field and id names
    // differ here; renaming either one means changing this call.
    target.textViewMessageDisabled = Utils.castView(
        Utils.findRequiredView(source, R.id.sendblocker, "field 'textViewMessageDisabled'"),
        R.id.sendblocker, "field 'textViewMessageDisabled'", TextView.class);
    target.attachmentButton = Utils.castView(
        Utils.findRequiredView(source, R.id.input_message_attachment_button, "field 'attachmentButton'"),
        R.id.input_message_attachment_button, "field 'attachmentButton'", ImageView.class);
    target.editCancelButton = Utils.castView(
        Utils.findRequiredView(source, R.id.input_message_cancel_edit_button, "field 'editCancelButton'"),
        R.id.input_message_cancel_edit_button, "field 'editCancelButton'", ImageView.class);
    target.forwardIcon = Utils.castView(
        Utils.findRequiredView(source, R.id.input_message_forward_icon, "field 'forwardIcon'"),
        R.id.input_message_forward_icon, "field 'forwardIcon'", ImageView.class);
    target.replyIcon = Utils.castView(
        Utils.findRequiredView(source, R.id.input_message_reply_icon, "field 'replyIcon'"),
        R.id.input_message_reply_icon, "field 'replyIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SendInstantMessageInputView target = this.target;
    // The first unbind sets target to null, so a second call on the same binding lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released while the target object itself may live on.
    target.messageContent = null;
    target.sendInstantMessageButton = null;
    target.textViewMessageDisabled = null;
    target.attachmentButton = null;
    target.editCancelButton = null;
    target.forwardIcon = null;
    target.replyIcon = null;
  }
}
