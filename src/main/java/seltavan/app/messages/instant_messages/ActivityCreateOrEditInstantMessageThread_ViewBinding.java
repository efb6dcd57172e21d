/*
 * Connects the nine @BindView fields of ActivityCreateOrEditInstantMessageThread to views found by
 * id under a source view, and clears them on unbind. Each lookup goes through findRequiredView,
 * which fails with an error naming the field when an id is missing, so the layout must contain
 * every bound id. The single-argument constructor binds against the window decor view, which
 * exists only after the layout is set. unbind nulls all nine fields once and throws
 * IllegalStateException if called again.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;

public class ActivityCreateOrEditInstantMessageThread_ViewBinding implements Unbinder {
  private ActivityCreateOrEditInstantMessageThread target;

  public ActivityCreateOrEditInstantMessageThread_ViewBinding(
      ActivityCreateOrEditInstantMessageThread target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCreateOrEditInstantMessageThread_ViewBinding(
      ActivityCreateOrEditInstantMessageThread target, View source) {
    this.target = target;

    // Only this field uses findRequiredViewAsType; the others use findRequiredView plus castView,
    // which also throws when the view found is of another type.
    target.participantsInput = Utils.findRequiredViewAsType(source, R.id.activity_create_message_users_input, "field 'participantsInput'", EditText.class);
    target.participantsInputLayout = Utils.castView(Utils.findRequiredView(source, R.id.activity_create_message_users_input_layout, "field 'participantsInputLayout'"), R.id.activity_create_message_users_input_layout, "field 'participantsInputLayout'", LinearLayout.class);
    target.sendInstantMessageInputView = Utils.castView(Utils.findRequiredView(source, R.id.send_instant_message_input_view, "field 'sendInstantMessageInputView'"), R.id.send_instant_message_input_view, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
    // threadTypeChooser is bound to the lightbulb container id, so renaming that id in the layout
    // breaks this lookup.
    target.threadTypeChooser = Utils.castView(Utils.findRequiredView(source, R.id.line_item_create_message_lightbulb_container, "field 'threadTypeChooser'"), R.id.line_item_create_message_lightbulb_container, "field 'threadTypeChooser'", LinearLayout.class);
    target.recycleViewParticipants = Utils.castView(Utils.findRequiredView(source, R.id.activity_compose_message_recycle_view_users, "field 'recycleViewParticipants'"), R.id.activity_compose_message_recycle_view_users, "field 'recycleViewParticipants'", BaseRecycleView.class);
    // This screen's toolbar uses the id toolbar, not the my_toolbar id that the compose screens
    // look up.
    target.toolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.participantsInputLayoutBackArrow = Utils.castView(Utils.findRequiredView(source, R.id.activity_create_message_users_input_layout_back_arrow, "field 'participantsInputLayoutBackArrow'"), R.id.activity_create_message_users_input_layout_back_arrow, "field 'participantsInputLayoutBackArrow'", RelativeLayout.class);
    target.warningPopUpDialog = Utils.castView(Utils.findRequiredView(source, R.id.warning_pop_up, "field 'warningPopUpDialog'"), R.id.warning_pop_up, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
    target.sendAsIndividualMessagesCheckBox = Utils.castView(Utils.findRequiredView(source, R.id.send_as_individual_messages_check_box, "field 'sendAsIndividualMessagesCheckBox'"), R.id.send_as_individual_messages_check_box, "field 'sendAsIndividualMessagesCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ActivityCreateOrEditInstantMessageThread target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of nulling the
    // fields again.
    this.target = null;

    target.participantsInput = null;
    target.participantsInputLayout = null;
    target.sendInstantMessageInputView = null;
    target.threadTypeChooser = null;
    target.recycleViewParticipants = null;
    target.toolbar = null;
    target.participantsInputLayoutBackArrow = null;
    target.warningPopUpDialog = null;
    target.sendAsIndividualMessagesCheckBox = null;
  }
}
