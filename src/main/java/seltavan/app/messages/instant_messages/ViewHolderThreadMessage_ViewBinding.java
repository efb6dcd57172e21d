package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.mainui.ImageViewCircle;

/**
 * Binds every view field of ViewHolderThreadMessage from a root view and clears them again in
 * unbind. Each lookup is required, so a missing id or a view of the wrong type throws here, during
 * construction, instead of leaving a null field.
 */
public class ViewHolderThreadMessage_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind. It is null afterwards, which marks the binding as
   * cleared.
   */
  private ViewHolderThreadMessage target;

  /**
   * source must be the root that contains every id below. The quoted field name is used only in
   * the error message when a lookup or cast fails.
   */
  public ViewHolderThreadMessage_ViewBinding(ViewHolderThreadMessage target, View source) {
    this.target = target;

    // The first field uses the combined find-and-cast helper. The rest look up the view and then
    // cast it with the same id and description, which gives the same result.
    target.star = Utils.findRequiredViewAsType(source, 2131296897, "field 'star'", ImageView.class);
    target.cardView = Utils.castView(Utils.findRequiredView(source, 2131296666, "field 'cardView'"), 2131296666, "field 'cardView'", CardView.class);
    target.profilePicture = Utils.castView(Utils.findRequiredView(source, 2131296673, "field 'profilePicture'"), 2131296673, "field 'profilePicture'", ImageViewCircle.class);
    target.profileName = Utils.castView(Utils.findRequiredView(source, 2131296672, "field 'profileName'"), 2131296672, "field 'profileName'", TextView.class);
    target.messageBubbleText = Utils.castView(Utils.findRequiredView(source, 2131296674, "field 'messageBubbleText'"), 2131296674, "field 'messageBubbleText'", TextView.class);
    target.timestamp = Utils.castView(Utils.findRequiredView(source, 2131296675, "field 'timestamp'"), 2131296675, "field 'timestamp'", TextView.class);
    target.mediaContainer = Utils.castView(Utils.findRequiredView(source, 2131296668, "field 'mediaContainer'"), 2131296668, "field 'mediaContainer'", LinearLayout.class);
    target.mediaImageInnerLayout = Utils.castView(Utils.findRequiredView(source, 2131296670, "field 'mediaImageInnerLayout'"), 2131296670, "field 'mediaImageInnerLayout'", RelativeLayout.class);
    target.mediaImage = Utils.castView(Utils.findRequiredView(source, 2131296669, "field 'mediaImage'"), 2131296669, "field 'mediaImage'", ImageView.class);
    target.mediaSpinner = Utils.castView(Utils.findRequiredView(source, 2131296671, "field 'mediaSpinner'"), 2131296671, "field 'mediaSpinner'", ProgressBar.class);
    target.attachmentContainer = Utils.castView(Utils.findRequiredView(source, 2131296662, "field 'attachmentContainer'"), 2131296662, "field 'attachmentContainer'", LinearLayout.class);
    target.attachmentName = Utils.castView(Utils.findRequiredView(source, 2131296664, "field 'attachmentName'"), 2131296664, "field 'attachmentName'", TextView.class);
    target.attachmentType = Utils.castView(Utils.findRequiredView(source, 2131296665, "field 'attachmentType'"), 2131296665, "field 'attachmentType'", TextView.class);
    target.attachmentIcon = Utils.castView(Utils.findRequiredView(source, 2131296663, "field 'attachmentIcon'"), 2131296663, "field 'attachmentIcon'", ImageView.class);
    target.childMessageCardView = Utils.castView(Utils.findRequiredView(source, 2131296402, "field 'childMessageCardView'"), 2131296402, "field 'childMessageCardView'", CardView.class);
    target.childMessageInnerLayout = Utils.castView(Utils.findRequiredView(source, 2131296403, "field 'childMessageInnerLayout'"), 2131296403, "field 'childMessageInnerLayout'", LinearLayout.class);
    target.childMessageProfilePicture = Utils.castView(Utils.findRequiredView(source, 2131296408, "field 'childMessageProfilePicture'"), 2131296408, "field 'childMessageProfilePicture'", ImageViewCircle.class);
    target.childMessageTagline = Utils.castView(Utils.findRequiredView(source, 2131296409, "field 'childMessageTagline'"), 2131296409, "field 'childMessageTagline'", TextView.class);
    target.childMessageText = Utils.castView(Utils.findRequiredView(source, 2131296410, "field 'childMessageText'"), 2131296410, "field 'childMessageText'", TextView.class);
    target.childMessageMediaContainer = Utils.castView(Utils.findRequiredView(source, 2131296404, "field 'childMessageMediaContainer'"), 2131296404, "field 'childMessageMediaContainer'", LinearLayout.class);
    target.childMessageMediaImageInnerLayout = Utils.castView(Utils.findRequiredView(source, 2131296406, "field 'childMessageMediaImageInnerLayout'"), 2131296406, "field 'childMessageMediaImageInnerLayout'", RelativeLayout.class);
    target.childMessageMediaImage = Utils.castView(Utils.findRequiredView(source, 2131296405, "field 'childMessageMediaImage'"), 2131296405, "field 'childMessageMediaImage'", ImageView.class);
    target.childMessageMediaSpinner = Utils.castView(Utils.findRequiredView(source, 2131296407, "field 'childMessageMediaSpinner'"), 2131296407, "field 'childMessageMediaSpinner'", ProgressBar.class);
    target.childMessageAttachmentContainer = Utils.castView(Utils.findRequiredView(source, 2131296397, "field 'childMessageAttachmentContainer'"), 2131296397, "field 'childMessageAttachmentContainer'", LinearLayout.class);
    // Kept as a plain View, so no cast is checked here and any view type under this id is
    // accepted.
    target.childMessageAttachmentDivider = Utils.findRequiredView(source, 2131296398, "field 'childMessageAttachmentDivider'");
    target.childMessageAttachmentName = Utils.castView(Utils.findRequiredView(source, 2131296400, "field 'childMessageAttachmentName'"), 2131296400, "field 'childMessageAttachmentName'", TextView.class);
    target.childMessageAttachmentType = Utils.castView(Utils.findRequiredView(source, 2131296401, "field 'childMessageAttachmentType'"), 2131296401, "field 'childMessageAttachmentType'", TextView.class);
    target.childMessageAttachmentIcon = Utils.castView(Utils.findRequiredView(source, 2131296399, "field 'childMessageAttachmentIcon'"), 2131296399, "field 'childMessageAttachmentIcon'", ImageView.class);
    target.messageBubbleWarningMessage = Utils.castView(Utils.findRequiredView(source, 2131296676, "field 'messageBubbleWarningMessage'"), 2131296676, "field 'messageBubbleWarningMessage'", TextView.class);
    target.editPencilUser = Utils.castView(Utils.findRequiredView(source, 2131296461, "field 'editPencilUser'"), 2131296461, "field 'editPencilUser'", ImageView.class);
    target.editPencilOther = Utils.castView(Utils.findRequiredView(source, 2131296460, "field 'editPencilOther'"), 2131296460, "field 'editPencilOther'", ImageView.class);
    // This must be the androidx.legacy Space. A Space from another package under this id fails the
    // cast.
    target.lastInSequenceSpacer = Utils.castView(Utils.findRequiredView(source, 2131296557, "field 'lastInSequenceSpacer'"), 2131296557, "field 'lastInSequenceSpacer'", Space.class);
    target.nameContainer = Utils.castView(Utils.findRequiredView(source, 2131296687, "field 'nameContainer'"), 2131296687, "field 'nameContainer'", LinearLayout.class);
  }

  /**
   * Single use: a second call finds target already null and throws IllegalStateException instead
   * of doing nothing.
   */
  @Override
  public void unbind() {
    ViewHolderThreadMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what makes a repeated unbind hit the check above.
    this.target = null;

    // Nulls every field set in the constructor, so the holder no longer references these views. A
    // field added to the constructor needs a matching line here.
    target.star = null;
    target.cardView = null;
    target.profilePicture = null;
    target.profileName = null;
    target.messageBubbleText = null;
    target.timestamp = null;
    target.mediaContainer = null;
    target.mediaImageInnerLayout = null;
    target.mediaImage = null;
    target.mediaSpinner = null;
    target.attachmentContainer = null;
    target.attachmentName = null;
    target.attachmentType = null;
    target.attachmentIcon = null;
    target.childMessageCardView = null;
    target.childMessageInnerLayout = null;
    target.childMessageProfilePicture = null;
    target.childMessageTagline = null;
    target.childMessageText = null;
    target.childMessageMediaContainer = null;
    target.childMessageMediaImageInnerLayout = null;
    target.childMessageMediaImage = null;
    target.childMessageMediaSpinner = null;
    target.childMessageAttachmentContainer = null;
    target.childMessageAttachmentDivider = null;
    target.childMessageAttachmentName = null;
    target.childMessageAttachmentType = null;
    target.childMessageAttachmentIcon = null;
    target.messageBubbleWarningMessage = null;
    target.editPencilUser = null;
    target.editPencilOther = null;
    target.lastInSequenceSpacer = null;
    target.nameContainer = null;
  }
}
