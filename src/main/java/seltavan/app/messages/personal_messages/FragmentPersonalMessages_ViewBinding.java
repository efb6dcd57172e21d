/*
 * Butter Knife binding for the fragment. The constructor finds both required views in the inflated
 * layout and assigns them to the fragment's fields, failing if either id is missing. unbind clears
 * those fields and the stored target.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class FragmentPersonalMessages_ViewBinding implements Unbinder {
  private FragmentPersonalMessages target;

  public FragmentPersonalMessages_ViewBinding(FragmentPersonalMessages target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.listViewWithPagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
    target.emptyView = Utils.findRequiredView(source, R.id.no_content, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    FragmentPersonalMessages target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
    target.emptyView = null;
  }
}
