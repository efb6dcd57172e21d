/*
 * Fills ActivityCourse's recycler view and toolbar fields from its view hierarchy and nulls both
 * on unbind. Each lookup throws if its id is missing or the view has the wrong type.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.Toolbar;

public class ActivityCourse_ViewBinding implements Unbinder {
  private ActivityCourse target;

  public ActivityCourse_ViewBinding(ActivityCourse target) {
    // The search root defaults to the window's decor view, so the activity's layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourse_ViewBinding(ActivityCourse target, View source) {
    this.target = target;

    target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.baseRecycleView, "field 'baseRecycleView'", BaseRecycleView.class);
    target.toolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ActivityCourse target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is dropped first, so a repeated unbind throws instead of silently succeeding.
    this.target = null;

    target.baseRecycleView = null;
    target.toolbar = null;
  }
}
