/*
 * Connects fifteen views of the bulletin detail screen to fields of
 * ActivityDetailViewCourseBulletin, then disconnects them on unbind. The constructor searches
 * under a source view, which is either the one passed in or the activity window's decor view, and
 * casts each match to its field's type. unbind nulls the same fields and drops the activity
 * reference. Each instance binds once and unbinds once; after unbinding it cannot be reused.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.stream.LightBulletinImageView;

public class ActivityDetailViewCourseBulletin_ViewBinding implements Unbinder {
  private ActivityDetailViewCourseBulletin target;

  public ActivityDetailViewCourseBulletin_ViewBinding(
      ActivityDetailViewCourseBulletin target) {
    // This works only after the activity has set its content view; otherwise the first required
    // lookup below throws.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityDetailViewCourseBulletin_ViewBinding(ActivityDetailViewCourseBulletin target,
      View source) {
    this.target = target;

    // Both lookup styles used here throw an exception naming the field when an id is absent or the
    // view has another type, so the layout must contain every id listed.
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scrollViewContainer, "field 'scrollViewContainer'", NestedScrollView.class);
    // Several field names differ from their ids: streamText comes from bulletin_detail_text,
    // commentListViewContainer from comment_listview and elementLinksLayout from containerLayout.
    // Renaming either side means changing the matching arguments here.
    target.streamText = Utils.castView(Utils.findRequiredView(source, R.id.bulletin_detail_text, "field 'streamText'"), R.id.bulletin_detail_text, "field 'streamText'", TextView.class);
    target.postCommentsContainer = Utils.castView(Utils.findRequiredView(source, R.id.post_comment_container, "field 'postCommentsContainer'"), R.id.post_comment_container, "field 'postCommentsContainer'", LinearLayout.class);
    // The view at edit_text_post_comment must be an EditTextBackEvent instance, or castView
    // throws.
    target.postCommentEditText = Utils.castView(Utils.findRequiredView(source, R.id.edit_text_post_comment, "field 'postCommentEditText'"), R.id.edit_text_post_comment, "field 'postCommentEditText'", EditTextBackEvent.class);
    target.postCommentSendButton = Utils.castView(Utils.findRequiredView(source, R.id.post_comment_send_button, "field 'postCommentSendButton'"), R.id.post_comment_send_button, "field 'postCommentSendButton'", ImageView.class);
    // Two separate ImageViewCircle fields are bound here from two distinct ids, profile_picture
    // and post_comment_profile_image.
    target.profilePicture = Utils.castView(Utils.findRequiredView(source, R.id.profile_picture, "field 'profilePicture'"), R.id.profile_picture, "field 'profilePicture'", ImageViewCircle.class);
    target.postCommentProfilePicture = Utils.castView(Utils.findRequiredView(source, R.id.post_comment_profile_image, "field 'postCommentProfilePicture'"), R.id.post_comment_profile_image, "field 'postCommentProfilePicture'", ImageViewCircle.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.castView(Utils.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'", TextView.class);
    target.commentContainer = Utils.castView(Utils.findRequiredView(source, R.id.comment_container, "field 'commentContainer'"), R.id.comment_container, "field 'commentContainer'", LinearLayout.class);
    target.commentListViewContainer = Utils.castView(Utils.findRequiredView(source, R.id.comment_listview, "field 'commentListViewContainer'"), R.id.comment_listview, "field 'commentListViewContainer'", LinearLayout.class);
    target.viewMoreCommentsText = Utils.castView(Utils.findRequiredView(source, R.id.view_more_comments_text, "field 'viewMoreCommentsText'"), R.id.view_more_comments_text, "field 'viewMoreCommentsText'", TextView.class);
    target.viewMoreCommentsContainer = Utils.castView(Utils.findRequiredView(source, R.id.view_more_comments_container, "field 'viewMoreCommentsContainer'"), R.id.view_more_comments_container, "field 'viewMoreCommentsContainer'", LinearLayout.class);
    target.elementLinksLayout = Utils.castView(Utils.findRequiredView(source, R.id.containerLayout, "field 'elementLinksLayout'"), R.id.containerLayout, "field 'elementLinksLayout'", LinearLayout.class);
    // The view at option_image must be a LightBulletinImageView; the field name follows the class,
    // not the id.
    target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, R.id.option_image, "field 'lightBulletinImageView'"), R.id.option_image, "field 'lightBulletinImageView'", LightBulletinImageView.class);
  }

  @Override
  public void unbind() {
    ActivityDetailViewCourseBulletin target = this.target;
    // target is cleared before the fields, so only the first unbind succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This clears the same fifteen fields the constructor set, so a field added there must be
    // nulled here as well.
    target.scrollViewContainer = null;
    target.streamText = null;
    target.postCommentsContainer = null;
    target.postCommentEditText = null;
    target.postCommentSendButton = null;
    target.profilePicture = null;
    target.postCommentProfilePicture = null;
    target.title = null;
    target.subtitle = null;
    target.commentContainer = null;
    target.commentListViewContainer = null;
    target.viewMoreCommentsText = null;
    target.viewMoreCommentsContainer = null;
    target.elementLinksLayout = null;
    target.lightBulletinImageView = null;
  }
}
