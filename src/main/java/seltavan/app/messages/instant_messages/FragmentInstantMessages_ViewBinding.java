package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.common.ListViewWithPagination;

public class FragmentInstantMessages_ViewBinding implements Unbinder {
  private FragmentInstantMessages target;

  public FragmentInstantMessages_ViewBinding(FragmentInstantMessages target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, 2131296598, "field 'listViewWithPagination'", ListViewWithPagination.class);
    target.emptyListView = Utils.castView(Utils.findRequiredView(source, 2131296469, "field 'emptyListView'"), 2131296469, "field 'emptyListView'", RelativeLayout.class);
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
