/*
 * Connects the image, title, secondary text and homework tag fields of a ViewHolderTask to the
 * views of its row, and sets them back to null on unbind.
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ViewHolderTask_ViewBinding implements Unbinder {
  private ViewHolderTask target;

  /**
   * Each view is required. A missing id or a wrong view type throws with the quoted field name in
   * the message, so binding fails immediately instead of leaving a null field for setDataItem.
   */
  public ViewHolderTask_ViewBinding(ViewHolderTask target, View source) {
    this.target = target;

    target.taskLeftImage = Utils.findRequiredViewAsType(source, R.id.icon, "field 'taskLeftImage'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.secondary_text, "field 'secondaryText'"), R.id.secondary_text, "field 'secondaryText'", TextView.class);
    target.homework = Utils.castView(Utils.findRequiredView(source, R.id.homework_tag, "field 'homework'"), R.id.homework_tag, "field 'homework'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderTask target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskLeftImage = null;
    target.title = null;
    target.secondaryText = null;
    target.homework = null;
  }
}
