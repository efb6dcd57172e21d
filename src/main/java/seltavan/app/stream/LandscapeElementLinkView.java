/*
 * Renders one element link as a clickable card in the landscape layout. The constructors inflate
 * the layout and bind its child views; setElementLink then fills the icon, title, type label and
 * homework badge and installs a click handler. The handler reads a course id from the hosting
 * activity's intent extras. With no id it opens folders in the course resources screen without
 * recording a visit, and other types in a web view keyed by the link's location id. Otherwise it
 * passes that course id instead. resetViews runs inside setElementLink, so a card given a new link
 * never keeps the previous link's icon or labels.
 */
package seltavan.app.stream;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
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
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.ActivityCourseResources;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

/**
 * View for displaying an element link item for landscape UI.
 */
public class LandscapeElementLinkView extends CardView {

    /**
     * Filled by ButterKnife.bind in init from the inflated layout; they are null until then.
     */
    @BindView(R.id.elementlink_landscape_icon)
    ImageView iconView;
    @BindView(R.id.elementlink_landscape_title)
    TextView titleView;
    @BindView(R.id.elementlink_landscape_secondary_text)
    TextView secondaryTextView;
    @BindView(R.id.elementlink_landscape_homework)
    TextView homeworkView;

    /**
     * Holds the last link passed in; the click handler uses the captured parameter rather than
     * this field.
     */
    private ElementLink elementLink;

    public LandscapeElementLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LandscapeElementLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LandscapeElementLinkView(Context context) {
        super(context, null);
        init();
    }

    /**
     * Inflation must come before bind, because bind looks up these child ids inside this card and
     * throws if they are not present yet.
     */
    private void init() {
        inflate(getContext(), R.layout.view_element_link_landscape, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Reset the view to initial state.
     */
    public void resetViews() {
        // INVISIBLE rather than GONE keeps the icon's space reserved in the layout while no icon
        // is shown.
        iconView.setVisibility(INVISIBLE);
        // Resource id 0 clears any drawable left from an earlier link.
        iconView.setImageResource(0);
        secondaryTextView.setText("");
        secondaryTextView.setVisibility(GONE);
        homeworkView.setVisibility(GONE);
    }

    /**
     * Setter for the elementlink to be displayed in the element view.
     */
    public void setElementLink(final ElementLink elementLink) {

        this.elementLink = elementLink;

        // The string id comes from the learning tool id when the type is exactly
        // "LearningToolElement", and from the type name otherwise. It is used only to prefix the
        // icon's content description.
        int elementTypeStringId;
        if (elementLink.getElementType().compareTo("LearningToolElement") == 0) {
            elementTypeStringId = LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId());
        } else {
            elementTypeStringId = ElementType.getElementTypeStringId(elementLink.getElementType());
        }

        String elementTypePrefix = getContext().getResources().getString(elementTypeStringId);


        // Reset runs after the prefix lookup but before any view is filled, so every step below
        // starts from cleared views.
        resetViews();

        // Without an icon URL the icon stays INVISIBLE from resetViews. ImageLoader fetches
        // asynchronously into iconView using the shared default display options.
        if (elementLink.getIconUrl() != null) {
            iconView.setVisibility(VISIBLE);
            // The description is the type label followed directly by a fixed suffix string; no
            // separator is added here.
            iconView.setContentDescription(elementTypePrefix + getContext().getResources().getString(R.string.elementlink_icon_features_description));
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

            // The label is shown whenever the type is non-empty, but it is hidden from
            // accessibility services because the icon description already starts with the type.
            secondaryTextView.setVisibility(VISIBLE);
            // Not read by accessibility services
            secondaryTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Here the source depends on a positive learning tool id, not on the type name. A link
            // with, for example, learning tool id 3 gets the learning-tool label whatever its
            // element type.
            if (elementLink.getLearningToolId() > 0)
                secondaryTextView.setText(LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId()));
            else
                secondaryTextView.setText(ElementType.getElementTypeStringId(elementLink.getElementType()));
        }

        // getStandardOrHigherEducationString picks the text for each resource id. The badge gets a
        // visible text and a separate spoken description.
        if (elementLink.isHomework()) {
            homeworkView.setVisibility(VISIBLE);
            homeworkView.setText(TextUtils.getStandardOrHigherEducationString(R.string.elementlink_homework_string));
            homeworkView.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.elementlink_homework_string_description));
        } else {
            homeworkView.setVisibility(GONE);
        }

        // Making the whole card focusable and clickable turns it into a single tap and focus
        // target.
        setFocusable(true);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The content URL wins when it is non-empty; a null or empty content URL falls
                // back to the plain URL.
                String contentUrl;
                if (!TextUtils.isNullOrEmpty(elementLink.getContentUrl())) {
                    contentUrl = elementLink.getContentUrl();
                } else {
                    contentUrl = elementLink.getUrl();
                }

                // The view's context is cast to Activity, so the card must sit in an Activity
                // context whose intent has extras.
                BaseBundle bundle = ((Activity) view.getContext()).getIntent().getExtras();
                int courseId = bundle.getInt("key_course_visit_course_id", -1);
                // A negative id, including the -1 default when the extra is absent, selects the
                // branches that use the link's location id instead of a course id.
                if (courseId < 0) {

                    // The comparison is case-insensitive, so "Folder" and "FOLDER" both open the
                    // resources screen. Each branch sends an analytics screen name ending in the
                    // raw element type before navigating.
                    if (elementLink.getElementType().toLowerCase().equals("folder")) {
                        BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-type-" + elementLink.getElementType());
                        //This won't record course visit again since we do NOT have a valid courseid.
                        ActivityCourseResources.openThisWithoutRecordingCourseVisit(view.getContext(), elementLink.getLocationId(), elementLink.getElementId(), elementLink.getTitle());
                    } else {
                        BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-to-web-view-type-" + elementLink.getElementType());
                        ActivityWebView.openThisWithoutLoadingSpinner(view.getContext(), contentUrl, elementLink.getTitle(), elementLink.getLocationId());
                    }
                } else {
                    if (elementLink.getElementType().toLowerCase().equals("folder")) {
                        BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-type-" + elementLink.getElementType());
                        // The id is read again without a default; in this branch it is already
                        // known to be zero or more.
                        ActivityCourseResources.openThis(view.getContext(), bundle.getInt("key_course_visit_course_id"), elementLink.getElementId(), elementLink.getTitle());
                    } else {
                        BaseActivity.setAnalyticsScreenNameAndSend("Course-open-resource-from-stream-to-web-view-type-" + elementLink.getElementType());
                        ActivityWebView.openThisWithoutLoadingSpinner(view.getContext(), contentUrl, elementLink.getTitle(), bundle.getInt("key_course_visit_course_id", -1));
                    }
                }

                ((Activity) view.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The card is shown only once all content and the listener are in place.
        setVisibility(VISIBLE);
    }
}
