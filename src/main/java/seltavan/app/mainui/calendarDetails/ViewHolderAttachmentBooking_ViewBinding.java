/*
 * Binds the holder's title field to the TextView with id title inside the given item view. unbind
 * clears that field so the holder no longer refers to the view.
 */
package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public final class ViewHolderAttachmentBooking_ViewBinding implements Unbinder {
  private ViewHolderAttachmentBooking target;

  public ViewHolderAttachmentBooking_ViewBinding(ViewHolderAttachmentBooking target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentBooking target = this.target;
    // The first unbind nulls the stored target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
