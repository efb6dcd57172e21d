/*
 * Connects the four view fields of a FragmentTasks to the views in its layout, and clears them
 * again on unbind. The constructor looks up and casts each view by id. Unbind must be called only
 * once, after the fragment's views are no longer used.
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import seltavan.app.R;

public class FragmentTasks_ViewBinding implements Unbinder {
  private FragmentTasks target;

  /**
   * Each lookup is required. A missing id, or a view of the wrong type, throws with the quoted
   * field name in the message, so binding stops at the first bad view.
   */
  public FragmentTasks_ViewBinding(FragmentTasks target, View source) {
    this.target = target;

    target.tabsContainerWithContent = Utils.findRequiredViewAsType(source, R.id.tabs_container_with_content, "field 'tabsContainerWithContent'", LinearLayout.class);
    target.emptyRefreshView = Utils.castView(Utils.findRequiredView(source, R.id.empty_refresh_view, "field 'emptyRefreshView'"), R.id.empty_refresh_view, "field 'emptyRefreshView'", SwipeRefreshLayout.class);
    target.tabLayout = Utils.castView(Utils.findRequiredView(source, R.id.tabs, "field 'tabLayout'"), R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.noContentTextView = Utils.castView(Utils.findRequiredView(source, R.id.no_content_text_view, "field 'noContentTextView'"), R.id.no_content_text_view, "field 'noContentTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentTasks target = this.target;
    // A second unbind throws here instead of doing nothing, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsContainerWithContent = null;
    target.emptyRefreshView = null;
    target.tabLayout = null;
    target.noContentTextView = null;
  }
}
