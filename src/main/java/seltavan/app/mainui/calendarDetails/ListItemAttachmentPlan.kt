/*
 * Wraps one plan link as an attachment list row tied to the plan layout and
 * ViewHolderAttachmentPlan, and converts a link array into rows.
 */
package seltavan.app.mainui.calendarDetails

import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.PlanLink

/**
 * Plan list item
 */
class ListItemAttachmentPlan(planLink: PlanLink) : BaseListItem(
    BaseRecycleViewAdapter.registerViewHolderType(
        R.layout.list_item_calendar_event_attachment_plan,
        ViewHolderAttachmentPlan::class.java
    )
) {
    val planLink: PlanLink

    init {
        this.planLink = planLink
    }

    companion object {
        /**
         * Keeps input order, with one row per link.
         */
        fun convert(planLinks: Array<PlanLink>): Array<ListItemAttachmentPlan> {
            return planLinks.map {
                ListItemAttachmentPlan(it)
            }.toTypedArray()
        }
    }
}
