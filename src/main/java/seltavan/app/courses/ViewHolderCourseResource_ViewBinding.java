/*
 * Connects the resource row's icon and title fields to views looked up by id in the row, and
 * clears them on unbind. Construction throws if either view is missing or has the wrong type.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderCourseResource_ViewBinding implements Unbinder {
  private ViewHolderCourseResource target;

  public ViewHolderCourseResource_ViewBinding(ViewHolderCourseResource target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.item_title, "field 'title'"), R.id.item_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourseResource target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
  }
}
