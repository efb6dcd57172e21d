/*
 * Holds the title row that CalendarEventAttachmentsListView puts first in the list when it gets a
 * non-empty header title.
 */
package seltavan.app.mainui.calendarDetails

import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter

/**
 * Header list item
 */
class ListItemAttachmentHeader(title: String) : BaseListItem(
    BaseRecycleViewAdapter.registerViewHolderType(
        R.layout.list_item_calendar_event_attachment_header,
        ViewHolderAttachmentHeader::class.java
    )
) {
    val title: String

    init {
        this.title = title
    }
}
