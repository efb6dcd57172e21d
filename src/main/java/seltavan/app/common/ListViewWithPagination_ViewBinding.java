/*
 * Connects the two view fields of a ListViewWithPagination to views looked up by id in a source
 * view, and clears them again on unbind.
 */
package seltavan.app.common;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ListViewWithPagination_ViewBinding implements Unbinder {
  private ListViewWithPagination target;

  @UiThread
  public ListViewWithPagination_ViewBinding(ListViewWithPagination target) {
    this(target, target);
  }

  @UiThread
  public ListViewWithPagination_ViewBinding(ListViewWithPagination target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayoutId,
        "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // findRequiredView fails if the id is missing, and castView fails if the view is not a
    // BaseRecycleView.
    target.baseRecycleView = Utils.castView(Utils.findRequiredView(source, R.id.baseRecycleViewId, 
        "field 'baseRecycleView'"), R.id.baseRecycleViewId, "field 'baseRecycleView'", 
        BaseRecycleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListViewWithPagination target = this.target;
    // Nulling target makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.baseRecycleView = null;
  }
}
