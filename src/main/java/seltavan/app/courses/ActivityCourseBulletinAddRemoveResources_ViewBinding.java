/*
 * Binds the activity's list and toolbar fields to the views with those ids, found in the given
 * view or, by default, in the window's decor view, and nulls the fields again on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.RefreshableListView;
import seltavan.app.common.Toolbar;

public class ActivityCourseBulletinAddRemoveResources_ViewBinding implements Unbinder {
  private ActivityCourseBulletinAddRemoveResources target;

  public ActivityCourseBulletinAddRemoveResources_ViewBinding(
      ActivityCourseBulletinAddRemoveResources target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseBulletinAddRemoveResources_ViewBinding(
      ActivityCourseBulletinAddRemoveResources target, View source) {
    this.target = target;

    target.refreshableListView = Utils.findRequiredViewAsType(source, R.id.refreshableListView, "field 'refreshableListView'", RefreshableListView.class);
    target.toolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ActivityCourseBulletinAddRemoveResources target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshableListView = null;
    target.toolbar = null;
  }
}
