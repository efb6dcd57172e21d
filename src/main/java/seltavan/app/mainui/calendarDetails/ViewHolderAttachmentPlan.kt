/*
 * Binds a plan attachment row. It shows the plan name, or a generic plan label when the name is
 * empty, and shows an optional topic line. A short click opens the plan URL in the in-app web view
 * with the course id from the hosting activity. Unlike the element holder, it reads the context
 * from currentView at click time.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView
import butterknife.BindView
import seltavan.app.R
import seltavan.app.common.ActivityWebView
import seltavan.app.common.BaseActivity
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

/**
 * Plan ViewHolder
 */
class ViewHolderAttachmentPlan(view: View) : BaseViewHolder(view) {
    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.topic)
    lateinit var topic: TextView

    override fun setDataItem(item: BaseListItem?) {
        super.setDataItem(item)

        val planLink = (item as ListItemAttachmentPlan).planLink
        // An empty name, for example "", shows the generic plan label instead of a blank title.
        title.text = if (planLink.planName.length == 0)
            currentView.context.getString(R.string.componentname_plan)
        else
            planLink.planName

        // Both branches set visibility, so a holder that is bound again matches the current plan.
        // For example, topicName "Fractions" gives the description "<topic label>. Fractions".
        if (planLink.topicName == null || planLink.topicName.length == 0) {
            topic.visibility = View.GONE
        } else {
            topic.visibility = View.VISIBLE
            topic.text = planLink.topicName
            topic.contentDescription = "${currentView.context.getString(R.string.screenlabel_plan_topic)}. ${planLink.topicName}"
        }

        setViewClickListener(object : ViewClickListener() {
            override fun wasClicked(baseViewHolder: BaseViewHolder, clickListenerType: ClickListenerType, view: View) {
                super.wasClicked(baseViewHolder, clickListenerType, view)

                if (clickListenerType == ClickListenerType.SHORT_CLICK) {
                    BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web")

                    // Taken at click time rather than at bind time.
                    val context = currentView.context
                    var courseId: Int? = null
                    if (context is BaseActivity) {
                        val intentExtras = context.intent.extras
                        if (intentExtras != null) {
                            // The course id is -1 if the extras lack the key, and null without
                            // extras or when the context is not a BaseActivity.
                            courseId = intentExtras.getInt("key_course_visit_course_id", -1)
                        }
                    }
                    ActivityWebView.openThis(
                        context,
                        planLink.url,
                        context.getString(R.string.screenlabel_generic_planwebview),
                        courseId
                    )
                }
            }
        })
    }
}
