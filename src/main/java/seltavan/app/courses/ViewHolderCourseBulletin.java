/*
 * Binds a ListItemCourseBulletin to a stream-style card: publisher name and picture, a "posted in"
 * line with relative date and course name, styled body text with URL spans, the first attached
 * image, element links and a resource and comment counter row. setDataItem always calls resetView
 * first, which blanks every field, hides the optional parts and cancels a pending picture load;
 * the private helpers then only switch on what the bulletin has. That order is what keeps a
 * recycled holder from showing data of the bulletin it held before.
 */
package seltavan.app.courses;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.StreamElementsView;

public class ViewHolderCourseBulletin extends BaseViewHolder {

    public static long FOREVER = 253402300799000L;
    @BindView(R.id.recycler_entry_pic_l)
    ImageViewCircle profilePicture;
    @BindView(R.id.recycler_entry_title)
    TextView title;
    @BindView(R.id.recycler_entry_secondary)
    TextView secondaryText;
    @BindView(R.id.recycler_text)
    TextView text;
    @BindView(R.id.recycler_num_resources)
    TextView numResources;
    @BindView(R.id.recycler_num_resources_icon)
    ImageView numResourcesIcon;
    @BindView(R.id.recycler_num_comments)
    TextView numComments;
    @BindView(R.id.recycler_num_comments_icon)
    ImageView numCommentsIcon;
    @BindView(R.id.recycler_resource_count_layout)
    ViewGroup elementCountLayout;
    @BindView(R.id.recycler_resource_count_spacer)
    Space elementCountSpacer;
    @BindView(R.id.imageViewLightBulletinImage)
    LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.stream_elements_view)
    StreamElementsView streamElementsView;

    public ViewHolderCourseBulletin(View itemView) {
        super(itemView);
    }

    /**
     * Shows only the first attached image; with none, the image view stays hidden as resetView
     * left it. The element is cast to LightBulletinImage, so the list must hold that type.
     */
    private void setLightBulletinImage(LightBulletin bulletin) {
        if (bulletin.getAttachedImages() != null && bulletin.getAttachedImages().size() > 0) {
            lightBulletinImageView.setLightBulletinImage((LightBulletinImage) bulletin.getAttachedImages().get(0));
            lightBulletinImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of four layouts for the counter row. Example: 2 resources, 0 comments, comments
     * allowed takes the first branch and shows "2" and "0" with the spacer; 0 resources and 3
     * comments takes the third and shows the plural comments text; 0 resources, 0 comments and
     * comments not allowed matches no branch, so the whole row stays hidden from resetView.
     */
    private void setResourceAndCommentCounters(LightBulletin bulletin) {
        int resourcesCount = bulletin.getResourcesCount();
        int commentsCount = bulletin.getCommentsCount();

        // Both counters appear as bare numbers only when there are resources and also comments or
        // the option to comment.
        if ((resourcesCount > 0) && ((commentsCount > 0) || (bulletin.isAllowComments()))) {
            numResources.setText(String.valueOf(resourcesCount));
            numComments.setText(String.valueOf(commentsCount));

            elementCountSpacer.setVisibility(View.VISIBLE);

            numResources.setVisibility(View.VISIBLE);
            numResourcesIcon.setVisibility(View.VISIBLE);
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);
            elementCountLayout.setVisibility(View.VISIBLE);

            // The bare numbers get full spoken descriptions here, singular for exactly 1 and the
            // plural string with the count otherwise.
            numCommentsIcon.setContentDescription((commentsCount == 1) ? getCurrentView().getResources().getString(R.string.course_bulletin_one_comment) : getCurrentView().getResources().getString(R.string.course_bulletin_comments, String.valueOf(commentsCount)));
            numResourcesIcon.setContentDescription((resourcesCount == 1) ? getCurrentView().getResources().getString(R.string.course_bulletin_one_resource) : getCurrentView().getResources().getString(R.string.course_bulletin_resources, String.valueOf(resourcesCount)));
        } else if (resourcesCount > 0) {
            numResources.setVisibility(View.VISIBLE);
            numResourcesIcon.setVisibility(View.VISIBLE);
            elementCountLayout.setVisibility(View.VISIBLE);

            // Within this branch the count is at least 1, so one of the two sub-branches always
            // sets the text.
            if (resourcesCount == 1) {
                numResources.setText(getCurrentView().getResources().getString(R.string.course_bulletin_one_resource));
                numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.course_bulletin_one_resource));
            } else if (resourcesCount > 1) {
                numResources.setText(getCurrentView().getResources().getString(R.string.course_bulletin_resources, String.valueOf(resourcesCount)));
                numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.course_bulletin_resources, String.valueOf(resourcesCount)));
            }
        }
        else if (commentsCount > 0) {
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);
            elementCountLayout.setVisibility(View.VISIBLE);

            if (commentsCount == 1) {
                numComments.setText(getCurrentView().getResources().getString(R.string.course_bulletin_one_comment));
                numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.course_bulletin_one_comment));
            } else if (commentsCount > 1) {
                numComments.setText(getCurrentView().getResources().getString(R.string.course_bulletin_comments, String.valueOf(commentsCount)));
                numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.course_bulletin_comments, String.valueOf(commentsCount)));
            }
        }
        else if (bulletin.isAllowComments()) {
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);
            numComments.setText(getCurrentView().getResources().getString(R.string.course_bulletin_comment_prompt));
            numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.course_bulletin_comment_prompt));
            elementCountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back to the embed URL as the body when the text is null or empty and a URL exists;
     * otherwise the text is used as is, even when empty.
     */
    private void setStreamText(LightBulletin bulletin) {
        if (TextUtils.isNullOrEmpty(bulletin.getText()) && (bulletin.getEmbedUrl() != null)) {
                text.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(bulletin.getEmbedUrl()))));
        } else {
            text.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(bulletin.getText()))));
        }
    }

    /**
     * Returns the holder to a blank state before each bind. Cancelling the picture load first
     * stops a slow load from the previous bulletin landing on this row.
     */
    @Override
    public void resetView() {
        ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        profilePicture.setToProfileholder();
        title.setText("");
        secondaryText.setText("");
        text.setText("");
        numResources.setText("");
        numComments.setText("");

        elementCountLayout.setVisibility(View.GONE);
        elementCountSpacer.setVisibility(View.GONE);
        numResources.setVisibility(View.GONE);
        numResourcesIcon.setVisibility(View.GONE);
        numComments.setVisibility(View.GONE);
        numCommentsIcon.setVisibility(View.GONE);
        // Body text is made visible and its style restored on every reset, so each bind starts
        // from the same appearance.
        text.setVisibility(View.VISIBLE);
        text.setTextAppearance(R.style.StreamText);

        lightBulletinImageView.setVisibility(View.GONE);
        // Clears the image reference as well as hiding the view, so a bulletin without images
        // shows none from an earlier bind.
        lightBulletinImageView.setLightBulletinImage(null);
        streamElementsView.setVisibility(View.GONE);
    }

    @Override
    public void setDataItem(BaseListItem listItem) {
        super.setDataItem(listItem);

        // Reset runs before the null check, so an item with no bulletin ends up as a blank card
        // rather than a stale one.
        resetView();
        ListItemCourseBulletin courseBulletin = (ListItemCourseBulletin) listItem;
        LightBulletin bulletin = courseBulletin.getLightBulletin();
        courseBulletin.getCourseId();
        String courseName = courseBulletin.getCourseName();

        if (bulletin == null) {
            return;
        }


        streamElementsView.setLightBulletinElementLinks(bulletin);

        // The name is set only when a publisher with a non-empty full name exists; otherwise the
        // title stays empty from resetView.
        if ((bulletin.getPublishedBy() != null) && (!TextUtils.isNullOrEmpty(bulletin.getPublishedBy().getFullName()))) {
                title.setText(bulletin.getPublishedBy().getFullName());
        }

        // The relative date and course name fill the two arguments of the posted-in string in that
        // order.
        String relativeDate = DateTimeUtils.getCourseBulletinRelativeTimeString(getCurrentView().getContext(), bulletin.getActiveFromDate());
        secondaryText.setText(getCurrentView().getContext().getString(R.string.course_bulletin_posted_in, relativeDate, courseName));

        // The picture loads asynchronously; without a URL the placeholder set by resetView
        // remains.
        if ((bulletin.getPublishedBy() != null) && (!TextUtils.isNullOrEmpty(bulletin.getPublishedBy().getProfileImageUrlSmall()))) {
            ImageLoader.getInstance().displayImage(bulletin.getPublishedBy().getProfileImageUrlSmall(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        // Each helper only turns on what its data needs and relies on resetView for the hidden
        // default.
        setStreamText(bulletin);
        setLightBulletinImage(bulletin);
        setResourceAndCommentCounters(bulletin);
    }

}
