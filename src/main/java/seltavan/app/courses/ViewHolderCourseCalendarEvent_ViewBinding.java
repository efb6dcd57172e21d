/*
 * Connects the calendar-event row's three view fields to views in the row layout, and clears them
 * again on unbind. The constructor looks each view up by id in the source view and casts it to the
 * field's type. Butterknife's required lookups throw if an id is missing or the view has another
 * type.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderCourseCalendarEvent_ViewBinding implements Unbinder {
  private ViewHolderCourseCalendarEvent target;

  public ViewHolderCourseCalendarEvent_ViewBinding(ViewHolderCourseCalendarEvent target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'title'", TextView.class);
    target.subtext = Utils.castView(Utils.findRequiredView(source, R.id.item_last_visited, "field 'subtext'"), R.id.item_last_visited, "field 'subtext'", TextView.class);
    target.icon = Utils.castView(Utils.findRequiredView(source, R.id.item_icon, "field 'icon'"), R.id.item_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourseCalendarEvent target = this.target;
    // unbind may run only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.title = null;
    target.subtext = null;
    target.icon = null;
  }
}
