/*
 * Attaches the views of one thread-message row to the fields of a ViewHolderThreadMessage, and
 * detaches them again. The constructor looks up each field in the source view by resource id and
 * assigns it straight into the holder, so those fields must be non-private. unbind later clears
 * them all. unbind may run only once per binding, and the holder's view fields stay null
 * afterwards until a new binding is made.
 */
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

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderThreadMessage_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind. Once it is null, the binding is spent.
   */
  private ViewHolderThreadMessage target;

  /**
   * Every lookup is required. If the layout under source lacks one of these ids, or the view there
   * has a different class, ButterKnife throws IllegalStateException naming the field from the
   * quoted description. The layout and this list must therefore change together.
   */
  public ViewHolderThreadMessage_ViewBinding(ViewHolderThreadMessage target, View source) {
    this.target = target;

    // findRequiredViewAsType does in one call the lookup and cast that the following lines do in
    // two calls. Both forms make the same checks.
    target.star = Utils.findRequiredViewAsType(source, R.id.star, "field 'star'", ImageView.class);
    target.cardView = Utils.castView(Utils.findRequiredView(source, R.id.cardView, "field 'cardView'"), R.id.cardView, "field 'cardView'", CardView.class);
    // ImageViewCircle is this app's own view class. The layout element must be that class or a
    // subclass for the cast to pass.
    target.profilePicture = Utils.castView(Utils.findRequiredView(source, R.id.profilePicture, "field 'profilePicture'"), R.id.profilePicture, "field 'profilePicture'", ImageViewCircle.class);
    target.profileName = Utils.castView(Utils.findRequiredView(source, R.id.profileName, "field 'profileName'"), R.id.profileName, "field 'profileName'", TextView.class);
    target.messageBubbleText = Utils.castView(Utils.findRequiredView(source, R.id.messageBubbleText, "field 'messageBubbleText'"), R.id.messageBubbleText, "field 'messageBubbleText'", TextView.class);
    target.timestamp = Utils.castView(Utils.findRequiredView(source, R.id.timestamp, "field 'timestamp'"), R.id.timestamp, "field 'timestamp'", TextView.class);
    target.mediaContainer = Utils.castView(Utils.findRequiredView(source, R.id.mediaContainer, "field 'mediaContainer'"), R.id.mediaContainer, "field 'mediaContainer'", LinearLayout.class);
    // The resource id and the field name differ here, so renaming either one means editing the id
    // argument and the description separately.
    target.mediaImageInnerLayout = Utils.castView(Utils.findRequiredView(source, R.id.mediaImageRelativeLayout, "field 'mediaImageInnerLayout'"), R.id.mediaImageRelativeLayout, "field 'mediaImageInnerLayout'", RelativeLayout.class);
    target.mediaImage = Utils.castView(Utils.findRequiredView(source, R.id.mediaImage, "field 'mediaImage'"), R.id.mediaImage, "field 'mediaImage'", ImageView.class);
    target.mediaSpinner = Utils.castView(Utils.findRequiredView(source, R.id.mediaSpinner, "field 'mediaSpinner'"), R.id.mediaSpinner, "field 'mediaSpinner'", ProgressBar.class);
    target.attachmentContainer = Utils.castView(Utils.findRequiredView(source, R.id.attachmentContainer, "field 'attachmentContainer'"), R.id.attachmentContainer, "field 'attachmentContainer'", LinearLayout.class);
    target.attachmentName = Utils.castView(Utils.findRequiredView(source, R.id.attachmentName, "field 'attachmentName'"), R.id.attachmentName, "field 'attachmentName'", TextView.class);
    target.attachmentType = Utils.castView(Utils.findRequiredView(source, R.id.attachmentType, "field 'attachmentType'"), R.id.attachmentType, "field 'attachmentType'", TextView.class);
    target.attachmentIcon = Utils.castView(Utils.findRequiredView(source, R.id.attachmentIcon, "field 'attachmentIcon'"), R.id.attachmentIcon, "field 'attachmentIcon'", ImageView.class);
    // The child-message fields mirror the main message fields under separate ids. Because every
    // lookup is required, a row layout must contain both sets of ids.
    target.childMessageCardView = Utils.castView(Utils.findRequiredView(source, R.id.childMessageCardView, "field 'childMessageCardView'"), R.id.childMessageCardView, "field 'childMessageCardView'", CardView.class);
    target.childMessageInnerLayout = Utils.castView(Utils.findRequiredView(source, R.id.childMessageInnerLayout, "field 'childMessageInnerLayout'"), R.id.childMessageInnerLayout, "field 'childMessageInnerLayout'", LinearLayout.class);
    target.childMessageProfilePicture = Utils.castView(Utils.findRequiredView(source, R.id.childMessageProfilePicture, "field 'childMessageProfilePicture'"), R.id.childMessageProfilePicture, "field 'childMessageProfilePicture'", ImageViewCircle.class);
    target.childMessageTagline = Utils.castView(Utils.findRequiredView(source, R.id.childMessageTagline, "field 'childMessageTagline'"), R.id.childMessageTagline, "field 'childMessageTagline'", TextView.class);
    target.childMessageText = Utils.castView(Utils.findRequiredView(source, R.id.childMessageText, "field 'childMessageText'"), R.id.childMessageText, "field 'childMessageText'", TextView.class);
    target.childMessageMediaContainer = Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaContainer, "field 'childMessageMediaContainer'"), R.id.childMessageMediaContainer, "field 'childMessageMediaContainer'", LinearLayout.class);
    // As with the main media layout, the id and the field name differ here.
    target.childMessageMediaImageInnerLayout = Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaImageRelativeLayout, "field 'childMessageMediaImageInnerLayout'"), R.id.childMessageMediaImageRelativeLayout, "field 'childMessageMediaImageInnerLayout'", RelativeLayout.class);
    target.childMessageMediaImage = Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaImage, "field 'childMessageMediaImage'"), R.id.childMessageMediaImage, "field 'childMessageMediaImage'", ImageView.class);
    target.childMessageMediaSpinner = Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaSpinner, "field 'childMessageMediaSpinner'"), R.id.childMessageMediaSpinner, "field 'childMessageMediaSpinner'", ProgressBar.class);
    target.childMessageAttachmentContainer = Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentContainer, "field 'childMessageAttachmentContainer'"), R.id.childMessageAttachmentContainer, "field 'childMessageAttachmentContainer'", LinearLayout.class);
    // Only this field keeps the plain View type. No cast is made, so any view class with this id
    // is accepted.
    target.childMessageAttachmentDivider = Utils.findRequiredView(source, R.id.childMessageAttachmentDivider, "field 'childMessageAttachmentDivider'");
    target.childMessageAttachmentName = Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentName, "field 'childMessageAttachmentName'"), R.id.childMessageAttachmentName, "field 'childMessageAttachmentName'", TextView.class);
    target.childMessageAttachmentType = Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentType, "field 'childMessageAttachmentType'"), R.id.childMessageAttachmentType, "field 'childMessageAttachmentType'", TextView.class);
    target.childMessageAttachmentIcon = Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentIcon, "field 'childMessageAttachmentIcon'"), R.id.childMessageAttachmentIcon, "field 'childMessageAttachmentIcon'", ImageView.class);
    target.messageBubbleWarningMessage = Utils.castView(Utils.findRequiredView(source, R.id.messageBubbleWarningMessage, "field 'messageBubbleWarningMessage'"), R.id.messageBubbleWarningMessage, "field 'messageBubbleWarningMessage'", TextView.class);
    // editPencilUser and editPencilOther are looked up separately, so the layout needs both icons
    // in every row.
    target.editPencilUser = Utils.castView(Utils.findRequiredView(source, R.id.editPencilUser, "field 'editPencilUser'"), R.id.editPencilUser, "field 'editPencilUser'", ImageView.class);
    target.editPencilOther = Utils.castView(Utils.findRequiredView(source, R.id.editPencilOther, "field 'editPencilOther'"), R.id.editPencilOther, "field 'editPencilOther'", ImageView.class);
    // Space here is the androidx.legacy widget, so the layout element must be of that class or the
    // cast fails.
    target.lastInSequenceSpacer = Utils.castView(Utils.findRequiredView(source, R.id.lastInSequenceSpacer, "field 'lastInSequenceSpacer'"), R.id.lastInSequenceSpacer, "field 'lastInSequenceSpacer'", Space.class);
    // Each lookup searches source on its own, so the order of these assignments carries no
    // meaning.
    target.nameContainer = Utils.castView(Utils.findRequiredView(source, R.id.nameContainer, "field 'nameContainer'"), R.id.nameContainer, "field 'nameContainer'", LinearLayout.class);
  }

  /**
   * Drops every view reference this binding placed in the holder.
   */
  @Override
  public void unbind() {
    ViewHolderThreadMessage target = this.target;
    // A second call fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding itself stops referencing the holder.
    this.target = null;

    // The fields cleared here match the fields bound in the constructor one for one. A field added
    // there must be added here too.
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
