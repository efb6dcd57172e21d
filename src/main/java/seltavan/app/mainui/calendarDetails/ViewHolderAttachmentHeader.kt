package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView
import butterknife.BindView
import seltavan.app.R
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

/**
 * Header ViewHolder
 */
class ViewHolderAttachmentHeader(view: View) : BaseViewHolder(view) {
    @BindView(R.id.title)
    lateinit var text: TextView

    override fun setDataItem(item: BaseListItem?) {
        super.setDataItem(item)

        // Throws if bound to null or to anything other than a ListItemAttachmentHeader.
        text.text = (item as ListItemAttachmentHeader).title
    }
}
