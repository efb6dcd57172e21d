/*
 * Binds a booking attachment row by putting the booking's name in its title view.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView
import butterknife.BindView
import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

/**
 * Booking ViewHolder
 */
class ViewHolderAttachmentBooking(view: View) : BaseViewHolder(view) {
    @BindView(R.id.title)
    lateinit var title: TextView

    override fun setDataItem(item: BaseListItem?) {
        super.setDataItem(item)

        // The cast throws if this holder is given null or any item other than a booking row.
        val itemBooking = (item as ListItemAttachmentBooking).booking
        title.text = itemBooking.name
    }
}
