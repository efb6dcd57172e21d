/*
 * Connects the four annotated view fields of ActivityPersonalMessageCompose to views found by id
 * under a root view, and clears them again on unbind. Each lookup is a required one that also
 * casts the view to its field's type. The binding keeps its target only until unbind.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

import org.apmem.tools.layouts.FlowLayout;

public class ActivityPersonalMessageCompose_ViewBinding implements Unbinder {
  private ActivityPersonalMessageCompose target;
  
  /**
   * Uses the window's decor view as the root, so every lookup searches the whole window.
   */
  public ActivityPersonalMessageCompose_ViewBinding(ActivityPersonalMessageCompose target) {
    this(target, target.getWindow().getDecorView());
  }
  
  public ActivityPersonalMessageCompose_ViewBinding(
      ActivityPersonalMessageCompose target, View source) {
    this.target = target;
    
    // contactSearchViewResults has no annotation and is not set here; onCreate looks it up itself.
    target.inputContact = Utils.findRequiredViewAsType(source, R.id.edit_text_to_content, "field 'inputContact'",
        EditText.class);
    target.inputSubject = Utils.castView(Utils.findRequiredView(
        source, R.id.edit_text_number_input_field_input, "field 'inputSubject'"), R.id.edit_text_number_input_field_input, "field 'inputSubject'", EditText.class);
    target.inputMainContent = Utils.castView(Utils.findRequiredView(
        source, R.id.edit_text_compose_main_content, "field 'inputMainContent'"), R.id.edit_text_compose_main_content, "field 'inputMainContent'", EditText.class);
    target.contactBlocksContainerFlowLayout = Utils.castView(Utils.findRequiredView(
        source, R.id.contacts_view_contact_blocks_container_flow_layout, "field 'contactBlocksContainerFlowLayout'"), R.id.contacts_view_contact_blocks_container_flow_layout, "field 'contactBlocksContainerFlowLayout'", FlowLayout.class);
  }
  
  @Override
  public void unbind() {
    ActivityPersonalMessageCompose target = this.target;
    // A second unbind throws, since the target is dropped after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.inputContact = null;
    target.inputSubject = null;
    target.inputMainContent = null;
    target.contactBlocksContainerFlowLayout = null;
  }
}
