/*
 * Renders one element link as a card in the portrait layout, reusing the landscape child ids
 * inside its own layout. setElementLink hides the card for null. Otherwise it fills the icon,
 * title, type label and homework badge, and sets a click handler that opens the link's content URL
 * in a web view. Unlike the landscape card it has no reset method and ignores any course id held
 * by the hosting activity.
 */
package seltavan.app.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

/**
 * View for displaying a portrait element link item.
 */
public class PortraitElementLinkView extends CardView {

    @BindView(R.id.elementlink_landscape_icon)
    ImageView iconView;
    @BindView(R.id.elementlink_landscape_title)
    TextView titleView;
    @BindView(R.id.elementlink_landscape_secondary_text)
    TextView secondaryTextView;
    @BindView(R.id.elementlink_landscape_homework)
    TextView homeworkView;

    /**
     * Holds the last link passed in; the click handler uses the captured parameter.
     */
    private ElementLink elementLink;

    public PortraitElementLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PortraitElementLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PortraitElementLinkView(Context context) {
        super(context, null);
        init();
    }

    /**
     * Inflation must precede bind so the child ids exist when bind looks them up.
     */
    private void init() {
        inflate(getContext(), R.layout.view_element_link_portrait, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Setter for the elementlink to be displayed in the element view.
     */
    public void setElementLink(final ElementLink elementLink) {
        this.elementLink = elementLink;

        // Null hides the card and leaves the previous contents and click listener untouched.
        if (elementLink == null) {
            setVisibility(GONE);
            return;
        }

        // The icon is cleared first, so a link without an icon URL does not show the previous
        // link's icon.
        iconView.setImageResource(0);
        if (elementLink.getIconUrl() != null) {
            ImageLoader.getInstance().displayImage(
                    elementLink.getIconUrl(),
                    iconView,
                    BitmapUtils.getDefaultDisplayOptions());
        }

        titleView.setText(elementLink.getTitle());

        //If elementtype is null or empty, hide the secondaryTextView
        if (TextUtils.isNullOrEmpty(elementLink.getElementType())) {
            secondaryTextView.setVisibility(GONE);
        } else {
            secondaryTextView.setVisibility(VISIBLE);
            // A positive learning tool id selects the learning-tool label; otherwise the label
            // comes from the element type name.
            if (elementLink.getLearningToolId() > 0)
                secondaryTextView.setText(LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId()));
            else
                secondaryTextView.setText(ElementType.getElementTypeStringId(elementLink.getElementType()));
        }

        // The badge text and its spoken description come from separate resource ids.
        if (elementLink.isHomework()) {
            homeworkView.setVisibility(VISIBLE);
            homeworkView.setText(TextUtils.getStandardOrHigherEducationString(R.string.elementlink_homework_string));
            homeworkView.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.elementlink_homework_string_description));
        } else {
            homeworkView.setVisibility(GONE);
        }

        // Only the content URL is used; when it is null or empty a tap does nothing. The -1
        // matches the value the landscape card uses when no course id is present.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isNullOrEmpty(elementLink.getContentUrl())) {
                    ActivityWebView.openThis(getContext(), elementLink.getContentUrl(), -1);
                }
            }
        });
        // Shows the card again in case an earlier null link hid it.
        setVisibility(VISIBLE);
    }
}
