/*
 * Binds the child views of a personal-message row to the fields of ViewHolderPersonalMessage. The
 * constructor finds each required child of the root View by resource id, casts it to the field's
 * type and stores it on the holder. unbind later sets the same twelve fields back to null, so the
 * holder drops its view references. The binding keeps the holder in target between the two calls,
 * and unbind may run only once.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderPersonalMessage_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private ViewHolderPersonalMessage target;

  public ViewHolderPersonalMessage_ViewBinding(ViewHolderPersonalMessage target, View source) {
    this.target = target;

    // Finds the view and casts it in one call. A missing id or a view of the wrong type throws,
    // and the quoted field description appears in the error message.
    target.pictureLeft = Utils.findRequiredViewAsType(source, R.id.personal_message_picture, "field 'pictureLeft'", ImageViewCircle.class);
    // The remaining fields use the two-step form: findRequiredView fails if the id is absent, and
    // castView fails if the view is not of the listed class. The strings only name the field in
    // those errors.
    target.trashIcon = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_trash_icon, "field 'trashIcon'"), R.id.personal_message_trash_icon, "field 'trashIcon'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_title, "field 'title'"), R.id.personal_message_title, "field 'title'", TextView.class);
    target.titleDetails = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_title_details, "field 'titleDetails'"), R.id.personal_message_title_details, "field 'titleDetails'", TextView.class);
    target.subject = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_subject, "field 'subject'"), R.id.personal_message_subject, "field 'subject'", TextView.class);
    target.previewText = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_preview_text, "field 'previewText'"), R.id.personal_message_preview_text, "field 'previewText'", TextView.class);
    target.timeAgo = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_time_ago, "field 'timeAgo'"), R.id.personal_message_time_ago, "field 'timeAgo'", TextView.class);
    target.background = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_background, "field 'background'"), R.id.personal_message_background, "field 'background'", LinearLayout.class);
    target.messageArrow = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_arrow, "field 'messageArrow'"), R.id.personal_message_arrow, "field 'messageArrow'", ImageView.class);
    target.attachmentIcon = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_attachment_icon, "field 'attachmentIcon'"), R.id.personal_message_attachment_icon, "field 'attachmentIcon'", ImageView.class);
    target.replyIcon = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_reply_icon, "field 'replyIcon'"), R.id.personal_message_reply_icon, "field 'replyIcon'", ImageView.class);
    target.forwardIcon = Utils.castView(Utils.findRequiredView(source, R.id.personal_message_forward_icon, "field 'forwardIcon'"), R.id.personal_message_forward_icon, "field 'forwardIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderPersonalMessage target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // holder.
    this.target = null;

    target.pictureLeft = null;
    target.trashIcon = null;
    target.title = null;
    target.titleDetails = null;
    target.subject = null;
    target.previewText = null;
    target.timeAgo = null;
    target.background = null;
    target.messageArrow = null;
    target.attachmentIcon = null;
    target.replyIcon = null;
    target.forwardIcon = null;
  }
}
