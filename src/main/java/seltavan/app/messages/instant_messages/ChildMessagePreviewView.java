/*
 * Shows a compact card that previews one message of a thread: a tagline naming the sender and
 * audience, the sender's avatar, and either the message's styled text or its attachment.
 * showChildMessage drives everything. It builds the tagline from the thread type and loads the
 * avatar through the shared ImageLoader. It then passes the attachment to loadAttachmentIntoView,
 * which loads an image asynchronously or falls back to a file row through showAsFile; without an
 * attachment it reveals the text view instead. Every constructor calls initView, which binds the
 * views, so the fields are usable as soon as construction finishes.
 */
package seltavan.app.messages.instant_messages;

import html.HtmlTextCleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import seltavan.app.R;
import seltavan.app.common.ActivityDisplayMedia.TypeOfMedia;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonSimple;

import java.util.List;

public class ChildMessagePreviewView extends CardView {
    /**
     * These fields are assigned by ButterKnife.bind in initView from the inflated layout.
     */
    @BindView(R.id.childMessageInnerLayout) LinearLayout childMessageInnerLayout;
    @BindView(R.id.childMessageProfilePicture) ImageViewCircle childMessageProfilePicture;
    @BindView(R.id.childMessageTagline) TextView childMessageTagline;
    @BindView(R.id.childMessageText) TextView childMessageText;

    /**
     * The media views hold an image attachment; the spinner shows while the image loads.
     */
    @BindView(R.id.childMessageMediaContainer) LinearLayout childMessageMediaContainer;
    @BindView(R.id.childMessageMediaImage) ImageView childMessageMediaImage;
    @BindView(R.id.childMessageMediaSpinner) ProgressBar childMessageMediaSpinner;

    /**
     * The file-row views show the attachment's name, its lowercased extension and an optional type
     * icon; showAsFile fills them.
     */
    @BindView(R.id.childMessageAttachmentContainer) LinearLayout childMessageAttachmentContainer;
    @BindView(R.id.childMessageAttachmentDivider) View childMessageAttachmentDivider;
    @BindView(R.id.childMessageAttachmentName) TextView childMessageAttachmentName;
    @BindView(R.id.childMessageAttachmentType) TextView childMessageAttachmentType;
    @BindView(R.id.childMessageAttachmentIcon) ImageView childMessageAttachmentIcon;

    public ChildMessagePreviewView(Context context) {
        super(context, null);
        initView(context);
    }

    public ChildMessagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChildMessagePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    /**
     * Builds the sender line by switching on the thread's type string. The type must be non-null,
     * because a switch on a null String throws NullPointerException. Unknown types get the fixed
     * text "Message to share".
     */
    private String getChildMessageTagline(InstantMessage instantMessage, InstantMessageThread thread) {
        String tagLine;
        switch (thread.getType()) {
            case "OneToOne":
                List<PersonSimple> subMessageRecipients = thread.getOtherParticipants(instantMessage.getCreatedBy());
                // A name is used only when exactly one other participant is returned. Zero or
                // several fall back to "another user"; for example, a thread listing two others
                // gives "another user".
                String subRecipientName = subMessageRecipients.size() == 1 ? subMessageRecipients.get(0).getFullName() : "another user";
                tagLine = getContext().getString(R.string.child_message_tagline_one_to_one, instantMessage.getCreatedByName(), subRecipientName);
                break;
            case "Course":
            case "Project":
                // Course and project threads describe the audience with the thread's built name
                // rather than its raw name.
                String subRecipientSchoolName = thread.createThreadName();
                tagLine = getContext().getString(R.string.child_message_tagline_course_or_project, instantMessage.getCreatedByName(), subRecipientSchoolName);
                break;
            case "Group":
            case "Collaboration":
                String subRecipientGroupName = thread.getName();
                // isEmpty is called directly, so getName must not return null for these types. A
                // non-empty name is cleaned, parsed by Html.fromHtml and passed as a format
                // argument.
                if (!subRecipientGroupName.isEmpty()) {
                    // A custom group name was set.
                    tagLine = getContext().getString(R.string.child_message_tagline_group_named,
                            instantMessage.getCreatedByName(),
                            Html.fromHtml(HtmlTextCleaner.clean(subRecipientGroupName)));
                } else {
                    tagLine = getContext().getString(R.string.child_message_tagline_group_unnamed,
                            instantMessage.getCreatedByName());
                }
                break;
            // Placeholder groups show only the sender's name.
            case "GroupPlaceHolder":
                tagLine = instantMessage.getCreatedByName();
                break;
            default:
                tagLine = "Message to share";
                break;
        }

        return tagLine;
    }

    private void initView(Context context) {
        // Inflation attaches the layout's views to this card. Binding must come after it, because
        // the bound ids exist only once the layout is inflated.
        inflate(context, R.layout.view_child_message_preview, this);
        ButterKnife.bind(this, this);
        // The card colour is the theme attribute resolved against the root view's context.
        setCardBackgroundColor(ThemeUtilsKt.getThemeAttribute(this.getRootView().getContext(), R.attr.cardBackgroundColor));


    }

    public void showChildMessage(InstantMessage childInstantMessage, InstantMessageThread thread) {
        // Forces the card visible on every call; nothing in this class hides it again.
        setVisibility(VISIBLE);

        childMessageTagline.setText(getChildMessageTagline(childInstantMessage, thread));

        // With no avatar URL, neither the foreground nor the image is set, so the picture view
        // keeps whatever it showed before.
        if(childInstantMessage.getCreatedByAvatar() != null) {
            childMessageProfilePicture.setForeground(getContext().getDrawable(R.drawable.child_message_avatar_foreground));

            ImageLoader.getInstance().displayImage(childInstantMessage.getCreatedByAvatar(), childMessageProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        if (childInstantMessage.getAttachmentUrl() != null) {
            // True only when the message has a creator id, a local profile is loaded and the two
            // ids are equal. It chooses the tint for the video and audio icons.
            boolean isLocalPerson = childInstantMessage.getCreatedBy() != null &&
                    PersonManager.getPersonProfile() != null &&
                    PersonManager.getPersonProfile().getPersonId() == (childInstantMessage.getCreatedBy());


            childMessageAttachmentDivider.setVisibility(View.VISIBLE);
            // The card's own media and file-row views are passed in, so the loader writes directly
            // into this card.
            loadAttachmentIntoView(getContext(), true,
                    isLocalPerson,
                    childInstantMessage,
                    childMessageMediaContainer, childMessageMediaImage, childMessageMediaSpinner,
                    childMessageAttachmentContainer, childMessageAttachmentName, childMessageAttachmentType,childMessageAttachmentIcon);

        } else {
            //show styled text message
            TextView messageContainer = (TextView) findViewById(R.id.childMessageText);
            // findViewById with childMessageText's id returns that same bound view, so this text
            // and visibility apply to childMessageText.
            messageContainer.setText(childInstantMessage.getStyledText());
            messageContainer.setVisibility(View.VISIBLE);
        }

        //set styled text message as text
        childMessageText.setText(childInstantMessage.getStyledText());

    }


    /**
     * Dispatches on media type. Images load asynchronously into the media views, video and audio
     * get a tinted placeholder icon in the file row, and any other type gets a plain file row.
     */
    private void loadAttachmentIntoView(Context context, boolean fillWidth, boolean isMyChat, InstantMessage instantMessage,
                                        View mediaContainer, ImageView imageView, ProgressBar loadingSpinnerView,
                                        View fileAttachmentContainerView, TextView fileAttachmentNameView, TextView fileAttachmentType, ImageView fileAttachmentIconView) {
        if (instantMessage.getTypeOfMedia() == TypeOfMedia.IMAGE) {
            // The listener callbacks switch between spinner, image and the file-row fallback as
            // the load proceeds; the trailing progress callback does nothing.
            ImageLoader.getInstance().displayImage(instantMessage.getAttachmentUrl(), imageView, BitmapUtils.getDefaultDisplayOptionsWithExif(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingSpinnerView.setVisibility(View.VISIBLE);
                    mediaContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed image falls back to the file row with no icon, and the whole media
                    // area is hidden.
                    showAsFile(null, loadingSpinnerView,  instantMessage, fileAttachmentNameView, fileAttachmentType, isMyChat, fileAttachmentIconView, fileAttachmentContainerView);
                    loadingSpinnerView.setVisibility(View.GONE);
                    mediaContainer.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingSpinnerView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Multiplying by opaque white leaves each pixel's colour and alpha exactly as
                    // loaded.
                    imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }

                // A cancelled load changes nothing, so the spinner and container stay as
                // onLoadingStarted left them.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, ChildMessagePreviewView::noopLoadCallback);

        } else if (instantMessage.getTypeOfMedia() == TypeOfMedia.VIDEO || instantMessage.getTypeOfMedia() == TypeOfMedia.UNSUPPORTED_VIDEO) {
            LayerDrawable drawable = (LayerDrawable) getContext().getDrawable(R.drawable.video_attachment_empty);
            // The play-triangle layer is tinted with the bubble colour for the local user's own
            // message and the warning colour otherwise. SRC mode replaces that layer's colours
            // with the tint.
            drawable.findDrawableByLayerId(R.id.playTriangle).setColorFilter(context.getColor(isMyChat ? R.color.till_date_message_bubble_color : R.color.semantic_warning_message), PorterDuff.Mode.SRC);
            showAsFile(drawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, isMyChat, fileAttachmentIconView, fileAttachmentContainerView);
        } else if (instantMessage.getTypeOfMedia() == TypeOfMedia.AUDIO || instantMessage.getTypeOfMedia() == TypeOfMedia.UNSUPPORTED_AUDIO) {
            LayerDrawable drawable = (LayerDrawable) getContext().getDrawable(R.drawable.attachment_audio_empty);
            // Applies the same own-message or warning tint to the audio layer.
            drawable.findDrawableByLayerId(R.id.audioDrawable).setColorFilter(context.getColor(isMyChat ? R.color.till_date_message_bubble_color : R.color.semantic_warning_message), PorterDuff.Mode.SRC);
            showAsFile(drawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, isMyChat, fileAttachmentIconView, fileAttachmentContainerView);
        } else {
            // No icon is passed for other types, so the icon view keeps whatever drawable it
            // already had.
            showAsFile(null, loadingSpinnerView,  instantMessage, fileAttachmentNameView, fileAttachmentType, isMyChat, fileAttachmentIconView, fileAttachmentContainerView);
        }


    }

    /**
     * Progress callback given to ImageLoader; it ignores current and total.
     */
    private static void noopLoadCallback(
            String imageUri, View view,
            int current, int total) {
    }

    private void showAsFile(Drawable icon, ProgressBar loadingSpinnerView, InstantMessage attachmentMessage, TextView fileAttachmentNameView, TextView fileAttachmentTypeView, boolean isMyChat, ImageView fileAttachmentIconView, View fileAttachmentContainerView) {
        loadingSpinnerView.setVisibility(GONE);
        // Splits only at the last dot that has at least one non-dot character after it.
        // "report.final.PDF" gives name "report.final" and type "pdf". "README" and "archive."
        // stay whole with an empty type. ".bashrc" gives an empty name and type "bashrc".
        // getAttachmentName must be non-null.
        String[] fileNameSplit = attachmentMessage.getAttachmentName().split("\\.(?=[^\\.]+$)");
        String fileNameStr = fileNameSplit[0];
        String extensionStr = fileNameSplit.length > 1 ? fileNameSplit[1] : "";

        fileAttachmentNameView.setText(fileNameStr);
        fileAttachmentTypeView.setText(extensionStr.toLowerCase());
        // A null icon leaves the icon view unchanged rather than clearing it.
        if (icon != null) {
            fileAttachmentIconView.setImageDrawable(icon);
        }

        fileAttachmentContainerView.setVisibility(View.VISIBLE);
        // Requests a redraw of the card after the row's text and visibility change.
        invalidate();
    }
}
