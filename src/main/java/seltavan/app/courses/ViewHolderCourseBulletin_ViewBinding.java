/*
 * Connects each of the bulletin holder's twelve view fields to a view in its card layout, then
 * later disconnects them. The constructor finds every id in source and casts it to the field's
 * type; a missing view or a wrong type makes the lookup throw, with the quoted field name in the
 * message. unbind sets all twelve fields to null and throws if called again, because the saved
 * holder reference is cleared on the first call.
 */
package seltavan.app.courses;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.StreamElementsView;

public class ViewHolderCourseBulletin_ViewBinding implements Unbinder {
  private ViewHolderCourseBulletin target;

  public ViewHolderCourseBulletin_ViewBinding(ViewHolderCourseBulletin target, View source) {
    this.target = target;

    // Looks up and type-checks in one call; the remaining fields use findRequiredView followed by
    // castView, which checks the same two conditions in two steps.
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.recycler_entry_pic_l, "field 'profilePicture'", ImageViewCircle.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.recycler_entry_title, "field 'title'"), R.id.recycler_entry_title, "field 'title'", TextView.class);
    target.secondaryText = Utils.castView(Utils.findRequiredView(source, R.id.recycler_entry_secondary, "field 'secondaryText'"), R.id.recycler_entry_secondary, "field 'secondaryText'", TextView.class);
    target.text = Utils.castView(Utils.findRequiredView(source, R.id.recycler_text, "field 'text'"), R.id.recycler_text, "field 'text'", TextView.class);
    target.numResources = Utils.castView(Utils.findRequiredView(source, R.id.recycler_num_resources, "field 'numResources'"), R.id.recycler_num_resources, "field 'numResources'", TextView.class);
    target.numResourcesIcon = Utils.castView(Utils.findRequiredView(source, R.id.recycler_num_resources_icon, "field 'numResourcesIcon'"), R.id.recycler_num_resources_icon, "field 'numResourcesIcon'", ImageView.class);
    target.numComments = Utils.castView(Utils.findRequiredView(source, R.id.recycler_num_comments, "field 'numComments'"), R.id.recycler_num_comments, "field 'numComments'", TextView.class);
    target.numCommentsIcon = Utils.castView(Utils.findRequiredView(source, R.id.recycler_num_comments_icon, "field 'numCommentsIcon'"), R.id.recycler_num_comments_icon, "field 'numCommentsIcon'", ImageView.class);
    // Bound as a plain ViewGroup, so the layout may use any container type for the counter row.
    target.elementCountLayout = Utils.castView(Utils.findRequiredView(source, R.id.recycler_resource_count_layout, "field 'elementCountLayout'"), R.id.recycler_resource_count_layout, "field 'elementCountLayout'", ViewGroup.class);
    // Must be the androidx legacy Space class, since the cast checks that exact type.
    target.elementCountSpacer = Utils.castView(Utils.findRequiredView(source, R.id.recycler_resource_count_spacer, "field 'elementCountSpacer'"), R.id.recycler_resource_count_spacer, "field 'elementCountSpacer'", Space.class);
    // The image and element-link views must be these custom classes in the layout, or the cast
    // fails when the holder is created.
    target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, R.id.imageViewLightBulletinImage, "field 'lightBulletinImageView'"), R.id.imageViewLightBulletinImage, "field 'lightBulletinImageView'", LightBulletinImageView.class);
    target.streamElementsView = Utils.castView(Utils.findRequiredView(source, R.id.stream_elements_view, "field 'streamElementsView'"), R.id.stream_elements_view, "field 'streamElementsView'", StreamElementsView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCourseBulletin target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call.
    this.target = null;

    // After this the holder's fields are null, so binding data to it again would fail until a new
    // binding is made.
    target.profilePicture = null;
    target.title = null;
    target.secondaryText = null;
    target.text = null;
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
