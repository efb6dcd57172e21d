/*
 * Assigns each of ChildMessagePreviewView's twelve bound view fields from views found under a
 * source root, and clears them again in unbind. The single-argument constructor uses the card
 * itself as the root, the same pairing initView passes to ButterKnife.bind. The layout must
 * therefore already be inflated into the card. No listeners are attached, so unbinding only drops
 * field references.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ChildMessagePreviewView_ViewBinding implements Unbinder {

    /**
     * Holds the card while bound; unbind sets it to null, and a null value is how a repeated
     * unbind is detected.
     */
    private ChildMessagePreviewView target;

    public ChildMessagePreviewView_ViewBinding(ChildMessagePreviewView target) {
        // The card serves as both the target and the lookup root.
        this(target, target);
    }

    public ChildMessagePreviewView_ViewBinding(ChildMessagePreviewView target, View source) {
        this.target = target;

        // Required lookups throw IllegalStateException naming the field when an id is absent from
        // the layout or the view has a different type. A mismatch therefore fails during binding
        // rather than later, when the field is used.
        target.childMessageInnerLayout = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.childMessageInnerLayout, "field 'childMessageInnerLayout'", LinearLayout.class);
        target.childMessageProfilePicture = (ImageViewCircle) Utils.castView(Utils.findRequiredView(source, R.id.childMessageProfilePicture, "field 'childMessageProfilePicture'"), R.id.childMessageProfilePicture, "field 'childMessageProfilePicture'", ImageViewCircle.class);
        target.childMessageTagline = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageTagline, "field 'childMessageTagline'"), R.id.childMessageTagline, "field 'childMessageTagline'", TextView.class);
        target.childMessageText = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageText, "field 'childMessageText'"), R.id.childMessageText, "field 'childMessageText'", TextView.class);
        target.childMessageMediaContainer = (LinearLayout) Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaContainer, "field 'childMessageMediaContainer'"), R.id.childMessageMediaContainer, "field 'childMessageMediaContainer'", LinearLayout.class);
        target.childMessageMediaImage = (ImageView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaImage, "field 'childMessageMediaImage'"), R.id.childMessageMediaImage, "field 'childMessageMediaImage'", ImageView.class);
        target.childMessageMediaSpinner = (ProgressBar) Utils.castView(Utils.findRequiredView(source, R.id.childMessageMediaSpinner, "field 'childMessageMediaSpinner'"), R.id.childMessageMediaSpinner, "field 'childMessageMediaSpinner'", ProgressBar.class);
        target.childMessageAttachmentContainer = (LinearLayout) Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentContainer, "field 'childMessageAttachmentContainer'"), R.id.childMessageAttachmentContainer, "field 'childMessageAttachmentContainer'", LinearLayout.class);
        // The divider is stored as a plain View, so it needs no cast.
        target.childMessageAttachmentDivider = Utils.findRequiredView(source, R.id.childMessageAttachmentDivider, "field 'childMessageAttachmentDivider'");
        target.childMessageAttachmentName = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentName, "field 'childMessageAttachmentName'"), R.id.childMessageAttachmentName, "field 'childMessageAttachmentName'", TextView.class);
        target.childMessageAttachmentType = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentType, "field 'childMessageAttachmentType'"), R.id.childMessageAttachmentType, "field 'childMessageAttachmentType'", TextView.class);
        target.childMessageAttachmentIcon = (ImageView) Utils.castView(Utils.findRequiredView(source, R.id.childMessageAttachmentIcon, "field 'childMessageAttachmentIcon'"), R.id.childMessageAttachmentIcon, "field 'childMessageAttachmentIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        ChildMessagePreviewView target = this.target;
        // A second unbind throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference first, so afterwards it no longer holds the card.
        this.target = null;

        // The fields cleared here match those assigned in the constructor one for one. A field
        // added there needs a matching line here.
        target.childMessageInnerLayout = null;
        target.childMessageProfilePicture = null;
        target.childMessageTagline = null;
        target.childMessageText = null;
        target.childMessageMediaContainer = null;
        target.childMessageMediaImage = null;
        target.childMessageMediaSpinner = null;
        target.childMessageAttachmentContainer = null;
        target.childMessageAttachmentDivider = null;
        target.childMessageAttachmentName = null;
        target.childMessageAttachmentType = null;
        target.childMessageAttachmentIcon = null;
    }
}
