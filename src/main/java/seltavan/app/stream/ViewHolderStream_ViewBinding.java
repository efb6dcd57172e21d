/*
 * Butter Knife view binding for ViewHolderStream. The constructor looks up each child view of
 * source by resource id, checks its type and stores it in the matching holder field, and unbind
 * clears those fields again. Build it only after the item layout is inflated, because every lookup
 * is required. Unbind may run only once per binding.
 */
package seltavan.app.stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderStream_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null state marks the bindings as cleared.
   */
  private ViewHolderStream target;

  public ViewHolderStream_ViewBinding(ViewHolderStream target, View source) {
    this.target = target;

    // Every lookup is required. If an id is absent from source, or the view there is not of the
    // requested class, Butter Knife throws with the quoted field description in the message. The
    // layout and the holder's field types must therefore stay in step.
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.item_left_icon, "field 'profilePicture'", ImageViewCircle.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.item_title, "field 'title'"), R.id.item_title, "field 'title'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.item_secondary_text, "field 'secondaryText'"), R.id.item_secondary_text, "field 'secondaryText'", TextView.class);
    target.streamText = Utils.castView(Utils.findRequiredView(source, R.id.stream_text, "field 'streamText'"), R.id.stream_text, "field 'streamText'", TextView.class);
    target.numResources = Utils.castView(Utils.findRequiredView(source, R.id.stream_num_resources, "field 'numResources'"), R.id.stream_num_resources, "field 'numResources'", TextView.class);
    target.numResourcesIcon = Utils.castView(Utils.findRequiredView(source, R.id.stream_num_resources_icon, "field 'numResourcesIcon'"), R.id.stream_num_resources_icon, "field 'numResourcesIcon'", ImageView.class);
    target.numComments = Utils.castView(Utils.findRequiredView(source, R.id.stream_num_comments, "field 'numComments'"), R.id.stream_num_comments, "field 'numComments'", TextView.class);
    target.numCommentsIcon = Utils.castView(Utils.findRequiredView(source, R.id.stream_num_comments_icon, "field 'numCommentsIcon'"), R.id.stream_num_comments_icon, "field 'numCommentsIcon'", ImageView.class);
    target.elementCountLayout = Utils.castView(Utils.findRequiredView(source, R.id.stream_element_count_layout, "field 'elementCountLayout'"), R.id.stream_element_count_layout, "field 'elementCountLayout'", ViewGroup.class);
    target.elementCountSpacer = Utils.castView(Utils.findRequiredView(source, R.id.stream_element_count_spacer, "field 'elementCountSpacer'"), R.id.stream_element_count_spacer, "field 'elementCountSpacer'", Space.class);
    // LightBulletinImageView and StreamElementsView belong to this package, so the layout must
    // declare those exact classes at these ids for the cast to succeed.
    target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, R.id.stream_light_bulletin_image_view, "field 'lightBulletinImageView'"), R.id.stream_light_bulletin_image_view, "field 'lightBulletinImageView'", LightBulletinImageView.class);
    target.streamElementsView = Utils.castView(Utils.findRequiredView(source, R.id.stream_elements_view, "field 'streamElementsView'"), R.id.stream_elements_view, "field 'streamElementsView'", StreamElementsView.class);
  }

  @Override
  public void unbind() {
    ViewHolderStream target = this.target;
    // A second unbind call finds target already null and fails here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the fields means the binding no longer holds the holder either.
    this.target = null;

    // Dropping every view reference stops the holder from keeping the inflated views reachable
    // through these fields.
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
