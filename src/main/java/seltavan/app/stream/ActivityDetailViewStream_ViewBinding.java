/*
 * Connects fifteen views of ActivityDetailViewStream's layout to the activity's fields and clears
 * them again on unbind. The constructor searches the given root for each id, casts the result to
 * the field's type and assigns it. It sets no listeners, so unbind only has to null the fields.
 * The layout must be set before construction, because each lookup is required.
 */
package seltavan.app.stream;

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

public class ActivityDetailViewStream_ViewBinding implements Unbinder {
  /**
   * The bound activity; cleared by unbind, which uses the null value to reject a second call.
   */
  private ActivityDetailViewStream target;

  public ActivityDetailViewStream_ViewBinding(ActivityDetailViewStream target) {
    // Uses the window's decor view as the search root, so every view added with setContentView is
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityDetailViewStream_ViewBinding(ActivityDetailViewStream target, View source) {
    // Each line below throws if its id is missing from source or the view is not of the expected
    // class.
    this.target = target;

    // The scroll container is looked up by R.id.stream_detail_scroll_view, while the activity
    // field is named scrollViewContainer.
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.stream_detail_scroll_view, "field 'scrollViewContainer'", NestedScrollView.class);
    // streamText is typed as TextView, so any TextView subclass placed at this id is accepted by
    // the cast.
    target.streamText = Utils.castView(Utils.findRequiredView(source, R.id.streamPosotEditText, "field 'streamText'"), R.id.streamPosotEditText, "field 'streamText'", TextView.class);
    target.postCommentsContainer = Utils.castView(Utils.findRequiredView(source, R.id.postCommentsContainer, "field 'postCommentsContainer'"), R.id.postCommentsContainer, "field 'postCommentsContainer'", LinearLayout.class);
    target.postCommentEditText = Utils.castView(Utils.findRequiredView(source, R.id.postCommentEditText, "field 'postCommentEditText'"), R.id.postCommentEditText, "field 'postCommentEditText'", EditTextBackEvent.class);
    target.postCommentSendButton = Utils.castView(Utils.findRequiredView(source, R.id.postCommentSendButton, "field 'postCommentSendButton'"), R.id.postCommentSendButton, "field 'postCommentSendButton'", ImageView.class);
    target.streamPostedProfilePicture = Utils.castView(Utils.findRequiredView(source, R.id.detailedViewProfilePicture, "field 'streamPostedProfilePicture'"), R.id.detailedViewProfilePicture, "field 'streamPostedProfilePicture'", ImageViewCircle.class);
    target.streamPostCommentPicture = Utils.castView(Utils.findRequiredView(source, R.id.postComentProfilePicture, "field 'streamPostCommentPicture'"), R.id.postComentProfilePicture, "field 'streamPostCommentPicture'", ImageViewCircle.class);
    target.streamTitle = Utils.castView(Utils.findRequiredView(source, R.id.streamDetailedViewTitle, "field 'streamTitle'"), R.id.streamDetailedViewTitle, "field 'streamTitle'", TextView.class);
    target.streamSubtitle = Utils.castView(Utils.findRequiredView(source, R.id.streamDetailedViewSubtitle, "field 'streamSubtitle'"), R.id.streamDetailedViewSubtitle, "field 'streamSubtitle'", TextView.class);
    target.commentContainer = Utils.castView(Utils.findRequiredView(source, R.id.streamPostedCommentContainer, "field 'commentContainer'"), R.id.streamPostedCommentContainer, "field 'commentContainer'", LinearLayout.class);
    // Ids are used exactly as they are spelled in R.id; the field names differ from them in
    // several places.
    target.commentListViewContainer = Utils.castView(Utils.findRequiredView(source, R.id.commentListViewCOntiner, "field 'commentListViewContainer'"), R.id.commentListViewCOntiner, "field 'commentListViewContainer'", LinearLayout.class);
    target.viewMoreCommentsText = Utils.castView(Utils.findRequiredView(source, R.id.viewMoreCommentsText, "field 'viewMoreCommentsText'"), R.id.viewMoreCommentsText, "field 'viewMoreCommentsText'", TextView.class);
    target.viewMoreCommentsContainer = Utils.castView(Utils.findRequiredView(source, R.id.viewMoreCommentsContainer, "field 'viewMoreCommentsContainer'"), R.id.viewMoreCommentsContainer, "field 'viewMoreCommentsContainer'", LinearLayout.class);
    target.elementLinksLayout = Utils.castView(Utils.findRequiredView(source, R.id.linkLayoutContainer, "field 'elementLinksLayout'"), R.id.linkLayoutContainer, "field 'elementLinksLayout'", LinearLayout.class);
    // The image view is the package's own LightBulletinImageView type, and the cast fails if the
    // layout holds a plain ImageView at this id.
    target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, R.id.lightbulletinimage, "field 'lightBulletinImageView'"), R.id.lightbulletinimage, "field 'lightBulletinImageView'", LightBulletinImageView.class);
  }

  @Override
  public void unbind() {
    // Copies target before clearing it, so the fields below can still be reached.
    ActivityDetailViewStream target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are nulled; no listeners were attached, so there is nothing to detach.
    target.scrollViewContainer = null;
    target.streamText = null;
    target.postCommentsContainer = null;
    target.postCommentEditText = null;
    target.postCommentSendButton = null;
    target.streamPostedProfilePicture = null;
    target.streamPostCommentPicture = null;
    target.streamTitle = null;
    target.streamSubtitle = null;
    target.commentContainer = null;
    target.commentListViewContainer = null;
    target.viewMoreCommentsText = null;
    target.viewMoreCommentsContainer = null;
    target.elementLinksLayout = null;
    target.lightBulletinImageView = null;
  }
}
