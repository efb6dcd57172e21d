/*
 * Binds the holder's text field to the view with id title, and unbind nulls it. unbind may run
 * only once for each binding instance.
 */
package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public final class ViewHolderAttachmentHeader_ViewBinding implements Unbinder {
  private ViewHolderAttachmentHeader target;

  public ViewHolderAttachmentHeader_ViewBinding(ViewHolderAttachmentHeader target, View source) {
    this.target = target;

    // The description names the field text while the lookup uses R.id.title; that string is used
    // only in the exception message when the view is missing.
    target.text = Utils.findRequiredViewAsType(source, R.id.title, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
