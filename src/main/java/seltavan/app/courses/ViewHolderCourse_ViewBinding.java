/*
 * Connects a course row's icon, name, last-updated text and notification count to views found by
 * id in the row layout, and clears them on unbind. Each lookup is required, so a missing view or a
 * view of another type makes the constructor throw.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderCourse_ViewBinding implements Unbinder {
  private ViewHolderCourse target;

  public ViewHolderCourse_ViewBinding(ViewHolderCourse target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
    // The name and last-updated fields use the item_title and item_last_visited ids that the other
    // row layouts in this package also bind. Only the notification count has a course-specific id.
    target.courseName = Utils.castView(Utils.findRequiredView(source, R.id.item_title, "field 'courseName'"), R.id.item_title, "field 'courseName'", TextView.class);
    target.lastUpdated = Utils.castView(Utils.findRequiredView(source, R.id.item_last_visited, "field 'lastUpdated'"), R.id.item_last_visited, "field 'lastUpdated'", TextView.class);
    target.notificationCount = Utils.castView(Utils.findRequiredView(source, R.id.course_details_notification_count, "field 'notificationCount'"), R.id.course_details_notification_count, "field 'notificationCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourse target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.courseName = null;
    target.lastUpdated = null;
    target.notificationCount = null;
  }
}
