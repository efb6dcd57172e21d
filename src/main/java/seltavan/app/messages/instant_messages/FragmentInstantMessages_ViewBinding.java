/*
 * Binds two views of the fragment's inflated layout to its fields and releases them again. The
 * constructor looks up each required view by id and casts it to the field's type. Unbind clears
 * both fields and the stored target, so a second unbind throws IllegalStateException.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

public class FragmentInstantMessages_ViewBinding implements Unbinder {
  private FragmentInstantMessages target;

  public FragmentInstantMessages_ViewBinding(FragmentInstantMessages target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.instant_messages_list, "field 'listViewWithPagination'", ListViewWithPagination.class);
    // The view is looked up and then cast in a separate step, so a missing id and a view of the
    // wrong type each fail with the field name in the message.
    target.emptyListView = Utils.castView(Utils.findRequiredView(source, R.id.instant_messages_empty_view, "field 'emptyListView'"), R.id.instant_messages_empty_view, "field 'emptyListView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FragmentInstantMessages target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
    target.emptyListView = null;
  }
}
