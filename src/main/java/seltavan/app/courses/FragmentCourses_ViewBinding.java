/*
 * Binds FragmentCourses' paged list to the courses_list view inside the layout root the fragment
 * passes in, and clears it on unbind. The only constructor requires that source view.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

public class FragmentCourses_ViewBinding implements Unbinder {
  private FragmentCourses target;

  public FragmentCourses_ViewBinding(FragmentCourses target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.courses_list, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  public void unbind() {
    FragmentCourses target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is dropped before the field, so unbinding twice throws.
    this.target = null;

    target.listViewWithPagination = null;
  }
}
