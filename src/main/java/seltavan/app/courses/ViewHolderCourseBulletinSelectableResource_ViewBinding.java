/*
 * Connects the selectable-resource holder's three view fields to views in its row layout and later
 * disconnects them. The constructor looks up each id in source and assigns it to the matching
 * holder field; unbind sets those fields to null and may be called only once.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderCourseBulletinSelectableResource_ViewBinding implements Unbinder {
  private ViewHolderCourseBulletinSelectableResource target;

  public ViewHolderCourseBulletinSelectableResource_ViewBinding(ViewHolderCourseBulletinSelectableResource target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageView; the quoted text names the field
    // in that error message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.recycler_entry_pic_l, "field 'icon'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.recycler_entry_title, "field 'title'"), R.id.recycler_entry_title, "field 'title'", TextView.class);
    target.checkbox = Utils.castView(Utils.findRequiredView(source, R.id.recycler_course_resource_checkbox, "field 'checkbox'"), R.id.recycler_course_resource_checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourseBulletinSelectableResource target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the holder reference first also marks this binding as used up.
    this.target = null;

    target.icon = null;
    target.title = null;
    target.checkbox = null;
  }
}
