/*
 * Connects the icon, title and secondary text fields of a ViewHolderCalendarICAL to the views of
 * its row, and clears them on unbind.
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderCalendarICAL_ViewBinding implements Unbinder {
  private ViewHolderCalendarICAL target;

  /**
   * Every view is required. A missing id or a wrong view type throws with the quoted field name,
   * so the holder is never left half bound.
   */
  public ViewHolderCalendarICAL_ViewBinding(ViewHolderCalendarICAL target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageViewCircle.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.secondary_text, "field 'secondaryText'"), R.id.secondary_text, "field 'secondaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCalendarICAL target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.secondaryText = null;
  }
}
