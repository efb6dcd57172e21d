/*
 * Wires ViewHolderInstantMessageContact's fields to the views of an inflated row. The constructor
 * looks up each id in the source view and casts it to the field's type. unbind drops those
 * references again and may run only once.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderInstantMessageContact_ViewBinding implements Unbinder {
  private ViewHolderInstantMessageContact target;

  public ViewHolderInstantMessageContact_ViewBinding(ViewHolderInstantMessageContact target, View source) {
    this.target = target;

    // findRequiredView throws if the layout lacks the id, so a layout missing any of these five
    // views fails at bind time, not later with a null field.
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.removeParticipantButton = Utils.castView(Utils.findRequiredView(source, R.id.removeParticipantButton, "field 'removeParticipantButton'"), R.id.removeParticipantButton, "field 'removeParticipantButton'", ImageView.class);
    target.contactProfilePicture = Utils.castView(Utils.findRequiredView(source, R.id.instant_message_recipient, "field 'contactProfilePicture'"), R.id.instant_message_recipient, "field 'contactProfilePicture'", ImageViewCircle.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.secondary_display_data, "field 'secondaryText'"), R.id.secondary_display_data, "field 'secondaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderInstantMessageContact target = this.target;
    // A second unbind call fails loudly here instead of silently nulling fields of a holder it no
    // longer owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactName = null;
    target.removeParticipantButton = null;
    target.contactProfilePicture = null;
    target.container = null;
    target.secondaryText = null;
  }
}
