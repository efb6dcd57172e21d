/*
 * Binds an element attachment row from its ElementLink. It shows the title and loads the icon from
 * the link's URL. It shows a homework tag only for homework elements and builds accessibility
 * labels. A short click opens the element's content URL in the in-app web view, passing the course
 * id from the hosting activity when there is one.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.nostra13.universalimageloader.core.ImageLoader
import seltavan.app.R
import seltavan.app.common.ActivityWebView
import seltavan.app.common.BaseActivity
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder
import seltavan.app.common.BitmapUtils
import seltavan.app.common.TextUtils
import seltavan.app.model.jsonclasses.ElementType
import seltavan.app.model.jsonclasses.LearningToolElementTypes

/**
 * Element ViewHolder
 */
class ViewHolderAttachmentElement(view: View) : BaseViewHolder(view) {
    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.homework)
    lateinit var homework: TextView

    @BindView(R.id.icon)
    lateinit var icon: ImageView

    override fun setDataItem(item: BaseListItem?) {
        super.setDataItem(item)

        val elementLink = (item as ListItemAttachmentElement).elementLink
        title.text = elementLink.title

        // The homework label's content description is set whether or not the tag is shown.
        homework.visibility = if (elementLink.isHomework) View.VISIBLE else View.GONE
        homework.contentDescription = TextUtils.getStandardOrHigherEducationString(R.string.message_tag_homework_standardorhigher)

        // Load icon
        ImageLoader.getInstance().displayImage(elementLink.iconUrl, icon, BitmapUtils.getDefaultDisplayOptions())
        // compareTo returns 0 only for an exact match, so only elements of type
        // "LearningToolElement" take their label from learningToolId. All other types are looked
        // up by their elementType string.
        val elementTypeIdString: Int =
            if (elementLink.elementType.compareTo("LearningToolElement") == 0) LearningToolElementTypes.getLearningToolElementTypeStringId(
                elementLink.learningToolId
            ) else ElementType.getElementTypeStringId(elementLink.elementType)
        val context = currentView.context
        val accessibilityString = context.getString(elementTypeIdString)
        // The type label and the icon suffix are joined with no separator.
        icon.contentDescription = accessibilityString + context.getString(R.string.message_image_label_icon_standard)

        // The listener uses the context captured at bind time. Long clicks and other click types
        // do nothing here.
        setViewClickListener(object : ViewClickListener() {
            override fun wasClicked(baseViewHolder: BaseViewHolder, clickListenerType: ClickListenerType, view: View) {
                super.wasClicked(baseViewHolder, clickListenerType, view)

                if (clickListenerType == ClickListenerType.SHORT_CLICK) {
                    BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web")

                    // courseId stays null when the context is not a BaseActivity or its intent has
                    // no extras. It is -1 when extras exist but the course id key is missing.
                    var courseId: Int? = null
                    if (context is BaseActivity) {
                        val intentExtras = context.intent.extras
                        if (intentExtras != null) {
                            courseId = intentExtras.getInt("key_course_visit_course_id", -1)
                        }
                    }
                    ActivityWebView.openThis(
                        context,
                        elementLink.contentUrl,
                        context.getString(R.string.screenlabel_generic_elementwebview),
                        courseId
                    )
                }
            }
        })

    }
}
