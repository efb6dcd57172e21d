package seltavan.app.stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.mainui.ImageViewCircle;

/**
 * Binds the stream row's views into a ViewHolderStream when constructed and clears them in
 * unbind(); it holds the target only until unbind().
 */
public class ViewHolderStream_ViewBinding implements Unbinder {
  private ViewHolderStream target;

  public ViewHolderStream_ViewBinding(ViewHolderStream target, View source) {
    this.target = target;

    // profilePicture is bound through a different helper from every field below; keep its id and
    // class in step with the layout.
    target.profilePicture = Utils.findRequiredViewAsType(source, 2131296582, "field 'profilePicture'", ImageViewCircle.class);
    // Each lookup passes the same resource id twice; changing one without the other would pair a
    // view with the wrong id.
    target.title = Utils.castView(Utils.findRequiredView(source, 2131296592, "field 'title'"), 2131296592, "field 'title'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, 2131296589, "field 'secondaryText'"), 2131296589, "field 'secondaryText'", TextView.class);
    target.streamText = Utils.castView(Utils.findRequiredView(source, 2131296597, "field 'streamText'"), 2131296597, "field 'streamText'", TextView.class);
    target.numResources = Utils.castView(Utils.findRequiredView(source, 2131296711, "field 'numResources'"), 2131296711, "field 'numResources'", TextView.class);
    target.numResourcesIcon = Utils.castView(Utils.findRequiredView(source, 2131296712, "field 'numResourcesIcon'"), 2131296712, "field 'numResourcesIcon'", ImageView.class);
    target.numComments = Utils.castView(Utils.findRequiredView(source, 2131296709, "field 'numComments'"), 2131296709, "field 'numComments'", TextView.class);
    target.numCommentsIcon = Utils.castView(Utils.findRequiredView(source, 2131296710, "field 'numCommentsIcon'"), 2131296710, "field 'numCommentsIcon'", ImageView.class);
    target.elementCountLayout = Utils.castView(Utils.findRequiredView(source, 2131296466, "field 'elementCountLayout'"), 2131296466, "field 'elementCountLayout'", ViewGroup.class);
    target.elementCountSpacer = Utils.castView(Utils.findRequiredView(source, 2131296467, "field 'elementCountSpacer'"), 2131296467, "field 'elementCountSpacer'", Space.class);
    target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, 2131296839, "field 'lightBulletinImageView'"), 2131296839, "field 'lightBulletinImageView'", LightBulletinImageView.class);
    target.streamElementsView = Utils.castView(Utils.findRequiredView(source, 2131296838, "field 'streamElementsView'"), 2131296838, "field 'streamElementsView'", StreamElementsView.class);
  }

  @Override
  public void unbind() {
    ViewHolderStream target = this.target;
    // A second unbind() throws rather than silently succeeding, so callers must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind() hits the check
    // above.
    this.target = null;

    target.profilePicture = null;
    target.title = null;
    target.secondaryText = null;
    target.streamText = null;
    target.numResources = null;
    target.numResourcesIcon = null;
    target.numComments = null;
    target.numCommentsIcon = null;
    target.elementCountLayout = null;
    target.elementCountSpacer = null;
    target.lightBulletinImageView = null;
    target.streamElementsView = null;
  }
}
