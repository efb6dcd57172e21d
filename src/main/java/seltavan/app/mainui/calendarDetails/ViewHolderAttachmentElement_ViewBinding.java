/*
 * Looks up the title, icon and homework views in the item view when constructed and assigns them
 * to the holder's fields. unbind clears all three. A missing view id makes the constructor throw
 * instead of leaving a field null.
 */
package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public final class ViewHolderAttachmentElement_ViewBinding implements Unbinder {
  private ViewHolderAttachmentElement target;

  public ViewHolderAttachmentElement_ViewBinding(ViewHolderAttachmentElement target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Pairing castView with findRequiredView gives the same result as findRequiredViewAsType: a
    // missing id or a view of the wrong class throws with the quoted field description.
    target.icon = Utils.castView(Utils.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'", ImageView.class);
    target.homework = Utils.castView(Utils.findRequiredView(source, R.id.homework, "field 'homework'"), R.id.homework, "field 'homework'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentElement target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
    target.homework = null;
  }
}
