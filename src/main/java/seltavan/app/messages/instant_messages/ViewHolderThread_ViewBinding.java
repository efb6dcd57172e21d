/*
 * Binds the views of one thread-list row into a ViewHolderThread and clears them on unbind. Each
 * of the ten lookups is required. A layout without one of these ids, or with a different view
 * class there, makes ButterKnife throw IllegalStateException naming the field. unbind works once;
 * a second call throws.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderThread_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the binding as spent.
   */
  private ViewHolderThread target;

  public ViewHolderThread_ViewBinding(ViewHolderThread target, View source) {
    this.target = target;

    // The first lookup uses the combined find-and-cast call. The rest find and then cast, with the
    // same checks.
    target.title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'title'", TextView.class);
    target.timeAgo = Utils.castView(Utils.findRequiredView(source, R.id.timeago, "field 'timeAgo'"), R.id.timeago, "field 'timeAgo'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.item_secondary_text, "field 'secondaryText'"), R.id.item_secondary_text, "field 'secondaryText'", TextView.class);
    target.leftIcon = Utils.castView(Utils.findRequiredView(source, R.id.item_left_icon, "field 'leftIcon'"), R.id.item_left_icon, "field 'leftIcon'", ImageViewCircle.class);
    // The description string repeats the field name exactly as declared, underscores included. It
    // is used only in the error message.
    target.accessibility_message_status = Utils.castView(Utils.findRequiredView(source, R.id.accessibility_message_status, "field 'accessibility_message_status'"), R.id.accessibility_message_status, "field 'accessibility_message_status'", TextView.class);
    target.accessibilityMessageSender = Utils.castView(Utils.findRequiredView(source, R.id.accessibility_message_sender, "field 'accessibilityMessageSender'"), R.id.accessibility_message_sender, "field 'accessibilityMessageSender'", TextView.class);
    // twoItemsContainer, profileImageBack and profileImageFront all come from two_items_content
    // ids, so the layout must provide all three.
    target.twoItemsContainer = Utils.castView(Utils.findRequiredView(source, R.id.two_items_content, "field 'twoItemsContainer'"), R.id.two_items_content, "field 'twoItemsContainer'", RelativeLayout.class);
    target.profileImageBack = Utils.castView(Utils.findRequiredView(source, R.id.two_items_content_drawback, "field 'profileImageBack'"), R.id.two_items_content_drawback, "field 'profileImageBack'", ImageViewCircle.class);
    target.profileImageFront = Utils.castView(Utils.findRequiredView(source, R.id.two_items_content_drawfront, "field 'profileImageFront'"), R.id.two_items_content_drawfront, "field 'profileImageFront'", ImageViewCircle.class);
    target.attachmentIcon = Utils.castView(Utils.findRequiredView(source, R.id.attachment_icon, "field 'attachmentIcon'"), R.id.attachment_icon, "field 'attachmentIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderThread target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer holds the holder. The lines below clear the same ten
    // fields bound above.
    this.target = null;

    target.title = null;
    target.timeAgo = null;
    target.secondaryText = null;
    target.leftIcon = null;
    target.accessibility_message_status = null;
    target.accessibilityMessageSender = null;
    target.twoItemsContainer = null;
    target.profileImageBack = null;
    target.profileImageFront = null;
    target.attachmentIcon = null;
  }
}
