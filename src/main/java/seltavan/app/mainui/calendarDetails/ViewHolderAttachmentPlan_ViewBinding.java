/*
 * Fills the holder's title and topic TextViews from the item view at construction and nulls both
 * on unbind. Either view missing from the layout makes construction throw.
 */
package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public final class ViewHolderAttachmentPlan_ViewBinding implements Unbinder {
  private ViewHolderAttachmentPlan target;

  public ViewHolderAttachmentPlan_ViewBinding(ViewHolderAttachmentPlan target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.topic = Utils.castView(Utils.findRequiredView(source, R.id.topic, "field 'topic'"), R.id.topic, "field 'topic'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentPlan target = this.target;
    // The target is nulled before the fields are cleared, so any later unbind fails fast here
    // without touching the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.topic = null;
  }
}
