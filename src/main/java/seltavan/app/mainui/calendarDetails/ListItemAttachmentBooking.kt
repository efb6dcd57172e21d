/*
 * Wraps one booking as an attachment list row tied to the booking layout and
 * ViewHolderAttachmentBooking, and converts a booking array into rows.
 */
package seltavan.app.mainui.calendarDetails

import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.Booking

/**
 * Booking list item
 */
class ListItemAttachmentBooking(booking: Booking) : BaseListItem(
    BaseRecycleViewAdapter.registerViewHolderType(
        R.layout.list_item_calendar_event_attachment_booking,
        ViewHolderAttachmentBooking::class.java
    )
) {
    val booking: Booking

    init {
        this.booking = booking
    }

    companion object {
        fun convert(arrayOfBookings: Array<Booking>): Array<ListItemAttachmentBooking> {
            // Gives one row per booking in input order, so an empty array gives an empty array.
            return arrayOfBookings.map {
                ListItemAttachmentBooking(it)
            }.toTypedArray()
        }
    }
}
