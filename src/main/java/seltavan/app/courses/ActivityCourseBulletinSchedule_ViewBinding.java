/*
 * Binds the activity's two date text views by id, failing at bind time when either required view
 * is missing, and nulls them on unbind. The one-argument constructor searches from the window's
 * decor view.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ActivityCourseBulletinSchedule_ViewBinding implements Unbinder {
  private ActivityCourseBulletinSchedule target;

  public ActivityCourseBulletinSchedule_ViewBinding(ActivityCourseBulletinSchedule target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseBulletinSchedule_ViewBinding(ActivityCourseBulletinSchedule target,
      View source) {
    this.target = target;

    target.fromDateTimeTextView = Utils.findRequiredViewAsType(source, R.id.from_date_text_view, "field 'fromDateTimeTextView'", TextView.class);
    target.toDateTimeTextView = Utils.castView(Utils.findRequiredView(source, R.id.to_date_text_view, "field 'toDateTimeTextView'"), R.id.to_date_text_view, "field 'toDateTimeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityCourseBulletinSchedule target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromDateTimeTextView = null;
    target.toDateTimeTextView = null;
  }
}
