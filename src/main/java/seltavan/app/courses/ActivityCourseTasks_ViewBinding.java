/*
 * Binds the course tasks toolbar into ActivityCourseTasks.toolbar, looked up under a given view or
 * the window's decor view, and clears it on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.Toolbar;

public class ActivityCourseTasks_ViewBinding implements Unbinder {
  private ActivityCourseTasks target;

  public ActivityCourseTasks_ViewBinding(ActivityCourseTasks target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseTasks_ViewBinding(ActivityCourseTasks target, View source) {
    this.target = target;

    // Throws if course_tasks_toolbar is missing or is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.course_tasks_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ActivityCourseTasks target = this.target;
    // A second unbind fails here because the first one already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
