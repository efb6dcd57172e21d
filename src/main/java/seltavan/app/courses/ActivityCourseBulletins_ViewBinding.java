/*
 * Assigns ActivityCourseBulletins' list view and floating button fields from its layout, and sets
 * them back to null on unbind. The one-argument constructor searches the window's decor view. The
 * Utils lookups fail at bind time if either view is missing or has the wrong type.
 */
package seltavan.app.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import seltavan.app.R;
import seltavan.app.common.RefreshableListView;

public class ActivityCourseBulletins_ViewBinding implements Unbinder {
  private ActivityCourseBulletins target;

  @UiThread
  public ActivityCourseBulletins_ViewBinding(ActivityCourseBulletins target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourseBulletins_ViewBinding(ActivityCourseBulletins target, View source) {
    this.target = target;

    target.refreshableListView = Utils.findRequiredViewAsType(source, R.id.refreshableListView, "field 'refreshableListView'", RefreshableListView.class);
    target.floatingActionButton = Utils.castView(Utils.findRequiredView(source, R.id.floatingActionButton, "field 'floatingActionButton'"), R.id.floatingActionButton, "field 'floatingActionButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourseBulletins target = this.target;
    // target is cleared before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshableListView = null;
    target.floatingActionButton = null;
  }
}
