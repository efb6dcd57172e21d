/*
 * Binds the status-and-follow-up toolbar and recycler view into ActivityCourseStatusAndFollowUp's
 * fields by looking them up in a view hierarchy, and nulls them again on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.Toolbar;

public class ActivityCourseStatusAndFollowUp_ViewBinding implements Unbinder {
  private ActivityCourseStatusAndFollowUp target;

  public ActivityCourseStatusAndFollowUp_ViewBinding(ActivityCourseStatusAndFollowUp target) {
    // With only the activity given, the lookup runs over its window's decor view, so the content
    // view must already be set before this is constructed.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseStatusAndFollowUp_ViewBinding(ActivityCourseStatusAndFollowUp target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.status_and_follow_up_toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws if recycle_view is absent, and castView throws if the view found is
    // not a BaseRecycleView; the quoted field name is what that error reports.
    target.baseRecycleView = Utils.castView(Utils.findRequiredView(source, R.id.recycle_view, "field 'baseRecycleView'"), R.id.recycle_view, "field 'baseRecycleView'", BaseRecycleView.class);
  }

  @Override
  public void unbind() {
    ActivityCourseStatusAndFollowUp target = this.target;
    // target is nulled before the fields, so a second unbind fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.baseRecycleView = null;
  }
}
