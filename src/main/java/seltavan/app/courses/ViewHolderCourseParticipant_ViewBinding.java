/*
 * Connects the participant row's view fields to views found by id in the row layout, and clears
 * them on unbind. Every lookup is required, so a missing view or a view of another type makes the
 * constructor throw.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderCourseParticipant_ViewBinding implements Unbinder {
  private ViewHolderCourseParticipant target;

  public ViewHolderCourseParticipant_ViewBinding(ViewHolderCourseParticipant target,
      View source) {
    this.target = target;

    // The icon view has to be the app's circular image view class to match the holder's field
    // type. A plain ImageView in the layout would fail this cast.
    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageViewCircle.class);
    target.name = Utils.castView(Utils.findRequiredView(source, R.id.item_title, "field 'name'"), R.id.item_title, "field 'name'", TextView.class);
    target.completedTasks = Utils.castView(Utils.findRequiredView(source, R.id.item_task_count, "field 'completedTasks'"), R.id.item_task_count, "field 'completedTasks'", TextView.class);
    target.lastVisited = Utils.castView(Utils.findRequiredView(source, R.id.item_last_visited, "field 'lastVisited'"), R.id.item_last_visited, "field 'lastVisited'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourseParticipant target = this.target;
    // This guard makes unbind usable once; the target reference is dropped before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.completedTasks = null;
    target.lastVisited = null;
  }
}
