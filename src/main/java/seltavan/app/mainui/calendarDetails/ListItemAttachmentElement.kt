/*
 * Wraps one element link as an attachment list row tied to the element layout and
 * ViewHolderAttachmentElement. That holder reads elementLink when the row is bound.
 */
package seltavan.app.mainui.calendarDetails

import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.ElementLink

/**
 * Element list item
 */
class ListItemAttachmentElement(elementLink: ElementLink) :
    BaseListItem(
        BaseRecycleViewAdapter.registerViewHolderType(
            R.layout.list_item_calendar_event_attachment_element,
            ViewHolderAttachmentElement::class.java
        )
    ) {
    val elementLink: ElementLink

    init {
        this.elementLink = elementLink
    }

    companion object {
        /**
         * Maps each link to its own row and keeps input order, so an empty array yields no rows.
         */
        fun convert(elementLinks: Array<ElementLink>): Array<ListItemAttachmentElement> {
            return elementLinks.map {
                ListItemAttachmentElement(it)
            }.toTypedArray()
        }
    }
}
