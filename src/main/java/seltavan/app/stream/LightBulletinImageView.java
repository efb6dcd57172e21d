/*
 * Shows one bulletin image in a card, with a spinner while it loads and a text placeholder if
 * loading fails; tapping opens the full image in the media viewer. setLightBulletinImage is the
 * entry point. For a cropped-image result it sets the image URI directly; otherwise loadImage
 * starts a Glide request whose listener switches between spinner, image layout and placeholder.
 * setCroppedImageResult must come before setLightBulletinImage to pick the path, and setFilename
 * before a load can fail for the placeholder title to use it.
 */
package seltavan.app.stream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import seltavan.app.R;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.LightBulletinImage;
import seltavan.app.utility.Log;

/**
 * View displaying a spinner while a bulletinImage is being loaded.
 */
public class LightBulletinImageView extends CardView {

    /**
     * Made visible on every Glide load; the cropped path leaves it as the layout defines it.
     */
    @BindView(R.id.light_bulletin_image_container)
    View imageContainer;
    @BindView(R.id.light_bulletin_image_layout)
    LinearLayout lightBulletinImageLayout;
    @BindView(R.id.light_bulletin_image_view)
    ImageView imageView;
    @BindView(R.id.light_bulletin_image_loading_spinner)
    ProgressBar loadingSpinnerView;
    @BindView(R.id.light_bulletin_image_placeholder_container)
    View imagePlaceholderContainerView;
    @BindView(R.id.light_bulletin_image_placeholder_title)
    TextView imagePlaceholderTitleView;
    @BindView(R.id.light_bulletin_image_placeholder_subtext)
    TextView imagePlaceholderSubtextView;
    @BindView(R.id.light_bulletin_image_placeholder_icon)
    ImageView imagePlaceholderIcon;

    /**
     * Holds the image last set; the click listener uses the captured parameter instead.
     */
    private LightBulletinImage lightBulletinImage;
    /**
     * Starts empty, so the placeholder title falls back to the preview URL unless setFilename
     * supplied a non-empty name.
     */
    private String filename = "";
    /**
     * When true, the image is shown straight from its URI with no spinner or placeholder. The
     * media viewer is also told the image is cropped.
     */
    private boolean isCroppedImageResult;

    public LightBulletinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightBulletinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LightBulletinImageView(Context context) {
        super(context, null);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_light_bulletin_image, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Receives the bound views as parameters so the anonymous listener can capture them. The image
     * is cleared and the spinner and container shown before the request starts; each callback
     * hides the spinner again.
     */
    private void loadImage(final LightBulletinImage lightBulletinImage, View imageContainer, final ImageView imageView, final ProgressBar loadingSpinnerView, final View imagePlaceholderContainerView, final TextView imagePlaceholderTitleView, final TextView imagePlaceholderSubtextView, final ImageView imagePlaceholderIcon) {
        final Context context = getContext();
        imageView.setImageResource(0);
        imageView.setVisibility(GONE);
        loadingSpinnerView.setVisibility(VISIBLE);
        imageContainer.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        // The content description is set before loading, so it is in place whether the load
        // succeeds or fails.
        imageView.setContentDescription(context.getString(R.string.feeditem_new_image_in_posts_content_description));

        // The original file URL is parsed into a Uri and loaded with this card's context. Both
        // callbacks return false, so Glide still applies its default handling, which puts the
        // drawable into imageView on success.
        Glide.with(getContext()).load(Uri.parse(lightBulletinImage.getOriginalFileUrl())).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                e.getMessage();
                // On failure the whole image layout is hidden and the text placeholder takes its
                // place.
                lightBulletinImageLayout.setVisibility(GONE);
                showAsPlaceholder(loadingSpinnerView, lightBulletinImage, imagePlaceholderContainerView, imagePlaceholderTitleView, imagePlaceholderSubtextView, imagePlaceholderIcon);
                loadingSpinnerView.setVisibility(GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imagePlaceholderContainerView.setVisibility(GONE);
                loadingSpinnerView.setVisibility(GONE);
                lightBulletinImageLayout.setVisibility(VISIBLE);
                // Multiplying by white leaves every pixel unchanged, so the image keeps its own
                // colours.
                imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                return false;
            }
        }).into(imageView);
    }

    /**
     * Title priority is the filename if non-empty, then the preview URL if non-empty, otherwise
     * the title text stays as it was. The subtext is always hidden here.
     */
    private void showAsPlaceholder(final ProgressBar loadingSpinnerView, final LightBulletinImage lightBulletinImage, View imagePlaceholderContainerView, TextView imagePlaceholderTitleView, TextView imagePlaceholderSubtextView, ImageView imagePlaceholderIcon) {
        loadingSpinnerView.setVisibility(GONE);

        if (!TextUtils.isNullOrEmpty(this.filename)) {
            imagePlaceholderTitleView.setText(this.filename);
        } else if (!TextUtils.isNullOrEmpty(lightBulletinImage.getPreviewFileUrl())) {
            imagePlaceholderTitleView.setText(lightBulletinImage.getPreviewFileUrl());
        }
        imagePlaceholderSubtextView.setVisibility(GONE);
        imagePlaceholderContainerView.setVisibility(VISIBLE);
    }

    private void startDisplayMediaActivity(LightBulletinImage lightBulletinImage) {
        // A null original URL opens nothing; the click listener also skips empty URLs before
        // calling here.
        if (lightBulletinImage.getOriginalFileUrl() != null) {
            Log.appDev("Opening file : Filename: " + lightBulletinImage.getOriginalFileUrl() + " in media viewer.");

            Intent imageViewerIntent = new Intent(getContext(), ActivityDisplayMedia.class);
            Bundle extras = new Bundle();
            // The original URL serves both as the download URL and as the attachment name.
            extras.putString("key_download_attachment_url", lightBulletinImage.getOriginalFileUrl());
            extras.putSerializable("key_download_attachment_media_type", ActivityDisplayMedia.TypeOfMedia.IMAGE);
            extras.putString("key_download_attachment_name", lightBulletinImage.getOriginalFileUrl());
            // The cropped flag is read at tap time, so a later setCroppedImageResult call changes
            // what the viewer receives.
            extras.putBoolean("key_is_download_cropped_image", isCroppedImageResult());
            imageViewerIntent.putExtras(extras);
            getContext().startActivity(imageViewerIntent);
        }
    }

    public String getFilename() {
        return filename;
    }

    public LightBulletinImage getLightBulletinImage() {
        return this.lightBulletinImage;
    }

    public boolean isCroppedImageResult() {
        return isCroppedImageResult;
    }

    public void setCroppedImageResult(boolean croppedImageResult) {
        isCroppedImageResult = croppedImageResult;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLightBulletinImage(final LightBulletinImage lightBulletinImage) {
        this.lightBulletinImage = lightBulletinImage;

        // For null the image view is cleared and hidden, and nothing is loaded.
        if (lightBulletinImage == null) {
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        } else {
            setClickable(true);
            setFocusable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isNullOrEmpty(lightBulletinImage.getOriginalFileUrl())) {
                        startDisplayMediaActivity(lightBulletinImage);
                    }
                }
            });

            // This path skips Glide and touches no spinner, placeholder or container visibility.
            if (isCroppedImageResult) {
                // In case of cropped image use always original url
                imageView.setImageURI(Uri.parse(lightBulletinImage.getOriginalFileUrl()));
                imageView.setVisibility(View.VISIBLE);
            } else {
                loadImage(lightBulletinImage, imageContainer, imageView, loadingSpinnerView, imagePlaceholderContainerView, imagePlaceholderTitleView, imagePlaceholderSubtextView, imagePlaceholderIcon);
            }
        }
    }
}
