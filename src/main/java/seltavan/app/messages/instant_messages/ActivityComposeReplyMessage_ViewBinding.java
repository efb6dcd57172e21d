/*
 * Connects the three @BindView fields of ActivityComposeReplyMessage to views found by id under a
 * source view, and clears them on unbind. findRequiredView fails with an error naming the field
 * when an id is missing, so the reply layout must contain all three. A second unbind call throws
 * IllegalStateException, because the first one sets target to null.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ActivityComposeReplyMessage_ViewBinding implements Unbinder {
  private ActivityComposeReplyMessage target;

  public ActivityComposeReplyMessage_ViewBinding(ActivityComposeReplyMessage target) {
    // Uses the window's decor view as the source, so this must run after setContentView has set
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityComposeReplyMessage_ViewBinding(ActivityComposeReplyMessage target, View source) {
    this.target = target;

    target.childMessageCardView = Utils.findRequiredViewAsType(source, R.id.child_message_card_view, "field 'childMessageCardView'", ChildMessagePreviewView.class);
    target.sendInstantMessageInputView = Utils.castView(Utils.findRequiredView(source, R.id.send_instant_message_input_view, "field 'sendInstantMessageInputView'"), R.id.send_instant_message_input_view, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
    target.warningPopUpDialog = Utils.castView(Utils.findRequiredView(source, R.id.warning_pop_up, "field 'warningPopUpDialog'"), R.id.warning_pop_up, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
  }

  @Override
  public void unbind() {
    ActivityComposeReplyMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childMessageCardView = null;
    target.sendInstantMessageInputView = null;
    target.warningPopUpDialog = null;
  }
}
