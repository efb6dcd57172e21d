/*
 * Renders one row of the stream list from a StreamItemV2: publisher name and picture, a subtitle,
 * the body text, the first attached bulletin image, the element-link previews, and a footer of
 * resource and comment counters. setDataItem first calls resetView to put every part into its
 * hidden or empty state, because the holder is reused across items and the later steps only switch
 * things on. Items carrying a light bulletin take their text, image and counts from the bulletin;
 * the rest are handled as notifications.
 */
package seltavan.app.stream;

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
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;

public class ViewHolderStream extends BaseViewHolder
{
	@BindView(R.id.item_left_icon)
	ImageViewCircle profilePicture;

	@BindView(R.id.item_title)
	TextView title;

	@BindView(R.id.item_secondary_text)
	TextView secondaryText;

	@BindView(R.id.stream_text)
	TextView streamText;

	@BindView(R.id.stream_elements_view)
	StreamElementsView streamElementsView;

	@BindView(R.id.stream_light_bulletin_image_view)
	LightBulletinImageView lightBulletinImageView;

	@BindView(R.id.stream_element_count_layout)
	ViewGroup elementCountLayout;

	@BindView(R.id.stream_element_count_spacer)
	Space elementCountSpacer;

	@BindView(R.id.stream_num_resources)
	TextView numResources;

	@BindView(R.id.stream_num_resources_icon)
	ImageView numResourcesIcon;

	@BindView(R.id.stream_num_comments)
	TextView numComments;

	@BindView(R.id.stream_num_comments_icon)
	ImageView numCommentsIcon;

	public ViewHolderStream(View currentView)
	{
		super(currentView);
    }

	/**
	 * Only the first attached image is shown. With no bulletin or no images, the image view keeps
	 * the hidden state set by resetView.
	 */
	private void setLightBulletinImage(StreamItemV2 streamItemV2)
	{
		if(streamItemV2.getLightBulletin() != null)
		{
			if (streamItemV2.getLightBulletin().getAttachedImages() != null)
			{
				if (streamItemV2.getLightBulletin().getAttachedImages().size() > 0)
				{
					lightBulletinImageView.setLightBulletinImage(streamItemV2.getLightBulletin().getAttachedImages().get(0));
					lightBulletinImageView.setVisibility(View.VISIBLE);
					lightBulletinImageView.setFocusable(true);
				}
			}
		}
	}

    /**
     * For notifications the footer appears only with more than one element. For bulletins the
     * cases are checked in order: resources plus comments (or comments allowed), resources only,
     * comments only, then an empty but commentable bulletin. Example: 3 resources, 0 comments and
     * comments allowed takes the first branch and shows the bare numbers 3 and 0 beside their
     * icons, with the spacer between them.
     */
    private void setResourceAndCommentCounters(StreamItemV2 streamItemV2)
    {
        if(streamItemV2.getLightBulletin() == null)
        {
            //New notifications with multiple element links
            if(streamItemV2.getElementsCount() > 1)
            {
                numResources.setText(getCurrentView().getResources().getString(R.string.x_resources, String.valueOf(streamItemV2.getElementsCount())));
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);
                numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.x_resources, String.valueOf(streamItemV2.getElementsCount())));
    		}
        }
    	else
        {
            //New LightBulletins
            LightBulletin lightBulletin = streamItemV2.getLightBulletin();

            int numResourcesInt = lightBulletin.getResourcesCount();
            int numCommentsInt = lightBulletin.getCommentsCount();

            // In this combined form the labels are bare numbers, so the full wording is carried
            // only by the icons' content descriptions for accessibility.
            if(numResourcesInt > 0 && (numCommentsInt > 0 || lightBulletin.isAllowComments()))
            {
                numResources.setText(String.valueOf(numResourcesInt));
                numComments.setText(String.valueOf(numCommentsInt));
                elementCountSpacer.setVisibility(View.VISIBLE);
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);
                numCommentsIcon.setContentDescription(numCommentsInt == 1 ? getCurrentView().getResources().getString(R.string.one_comment) : getCurrentView().getResources().getString(R.string.x_comments, String.valueOf(numCommentsInt)));
                numResourcesIcon.setContentDescription(numResourcesInt == 1 ? getCurrentView().getResources().getString(R.string.one_resource) : getCurrentView().getResources().getString(R.string.x_resources, String.valueOf(numResourcesInt)));
            }
            else if(numResourcesInt > 0)
            {
                //Show number of resources instead
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                // Reached with resources but no comments and commenting disabled. The label uses
                // the singular string for exactly one resource and the counted string otherwise.
                if(numResourcesInt == 1)
                {
                    numResources.setText(getCurrentView().getResources().getString(R.string.one_resource));
                    numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.one_resource));
                }
                else if(numResourcesInt > 1)
                {
                    numResources.setText(getCurrentView().getResources().getString(R.string.x_resources, String.valueOf(numResourcesInt)));
                    numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.x_resources, String.valueOf(numResourcesInt)));
                }
            }
            else if(numCommentsInt > 0)
            {
                //Show number of comments instead
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                // Reached only with no resources. The singular or counted comment string becomes
                // the label text.
                if(numCommentsInt == 1)
                {
                    numComments.setText(getCurrentView().getResources().getString(R.string.one_comment));
                    numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.one_comment));
                }
                else if(numCommentsInt > 1)
                {
                    numComments.setText(getCurrentView().getResources().getString(R.string.x_comments, String.valueOf(numCommentsInt)));
                    numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.x_comments, String.valueOf(numCommentsInt)));
                }
            }
            else if(lightBulletin.isAllowComments())
            {
                // With no resources or comments, a bulletin that allows comments shows a prompt to
                // add one instead of a count. If comments are not allowed, the footer stays
                // hidden.
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                numComments.setText(getCurrentView().getResources().getString(R.string.click_to_add_comment));
                numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.click_to_add_comment));
                elementCountLayout.setVisibility(View.VISIBLE);
            }
    	}
    }

    /**
     * Notification text is hidden when empty and otherwise shown in the StreamSubTitle appearance,
     * which resetView switches back to StreamText for the next item. For a bulletin with empty
     * text, the embed URL is shown if present, or else the stream item's own text. Every variant
     * gets styling and clickable URL spans.
     */
    private void setStreamText(StreamItemV2 streamItemV2)
	{
		if(streamItemV2.getLightBulletin() == null)
		{
			if(TextUtils.isNullOrEmpty(streamItemV2.getText()))
			{
				streamText.setVisibility(View.GONE);
			}
			else
			{
				streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
                streamText.setTextAppearance(R.style.StreamSubTitle);
            }
		}
		else
		{
			if(TextUtils.isNullOrEmpty(streamItemV2.getLightBulletin().getText()))
			{
				if(streamItemV2.getLightBulletin().getEmbedUrl() != null)
					streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getLightBulletin().getEmbedUrl()))));
                else
					streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getText()))));
            }
			else
			{
				streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItemV2.getLightBulletin().getText()))));
            }
		}

	}

	/**
	 * Puts every view back into its default state, so nothing from a previously bound item stays
	 * visible. The element-links view is hidden here and made visible again by StreamElementsView
	 * only when the item reports a positive count.
	 */
	@Override
    public void resetView() {
        profilePicture.setToProfileholder();
        title.setText("");
        secondaryText.setText("");
        streamText.setText("");
        numResources.setText("");
        numComments.setText("");

		elementCountLayout.setVisibility(View.GONE);
        elementCountSpacer.setVisibility(View.GONE);
        numResources.setVisibility(View.GONE);
        numResourcesIcon.setVisibility(View.GONE);
        numComments.setVisibility(View.GONE);
        numCommentsIcon.setVisibility(View.GONE);

		streamText.setVisibility(View.VISIBLE);
		streamText.setTextAppearance(R.style.StreamText);

        lightBulletinImageView.setVisibility(View.GONE);
        // Clearing the image as well as hiding it keeps a recycled row from showing the previous
        // bulletin's picture.
        lightBulletinImageView.setLightBulletinImage(null);

        streamElementsView.setVisibility(View.GONE);
    }

    @Override
    public void setDataItem(BaseListItem baseListItem)
    {
        super.setDataItem(baseListItem);

        resetView();

        //Set stream item data to views
        StreamItemV2 streamItemV2 = ((ListItemStream)baseListItem).getStreamFeedItem();
        // The cast requires a ListItemStream; a null feed item leaves the row in its reset state.
        if(streamItemV2 == null)
            return;

        // Starts the element-link requests, which complete later and fill the previews
        // asynchronously.
        streamElementsView.setStreamElements(streamItemV2);

        if (streamItemV2.getPublishedBy() != null) {
            title.setText(streamItemV2.getPublishedBy().getFullName());
        }

        secondaryText.setText(ActivityDetailViewStream.makeStreamSubTitle(this.getCurrentView().getContext(), streamItemV2));
        // The placeholder is set first so the row shows it while a remote image loads or when
        // there is none.
        profilePicture.setImageResource(R.drawable.profileholder);

		//Set profile picture
		if(streamItemV2.getPublishedBy() != null && !TextUtils.isNullOrEmpty(streamItemV2.getPublishedBy().getProfileImageUrlSmall()))
        {
            ImageLoader.getInstance().displayImage(streamItemV2.getPublishedBy().getProfileImageUrlSmall(), profilePicture, BitmapUtils.getDefaultMessageDisplayOptions());
        }
        else
        {
            // Cancelling removes any pending load started for a previous item on this reused view,
            // so that picture cannot arrive after the placeholder is set.
            ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        }

        // These run after resetView, so each only has to turn views on for the current item.
        setStreamText(streamItemV2);
        setLightBulletinImage(streamItemV2);
        setResourceAndCommentCounters(streamItemV2);
    }
}
