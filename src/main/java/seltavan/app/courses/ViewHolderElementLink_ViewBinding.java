/*
 * Connects the element link row's icon, title and remove-icon fields to views looked up by id in
 * the row, and clears them on unbind. Each lookup is required, so construction throws if a view is
 * missing or has the wrong type.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderElementLink_ViewBinding implements Unbinder {
  private ViewHolderElementLink target;

  public ViewHolderElementLink_ViewBinding(ViewHolderElementLink target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.item_title, "field 'title'"), R.id.item_title, "field 'title'", TextView.class);
    // The remove icon must be present in every layout this holder is used with, or binding fails
    // here.
    target.remove_icon = Utils.castView(Utils.findRequiredView(source, R.id.remove_icon, "field 'remove_icon'"), R.id.remove_icon, "field 'remove_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderElementLink target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.remove_icon = null;
  }
}
