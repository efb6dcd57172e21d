package seltavan.app.mainui.calendarDetails

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleView
import seltavan.app.common.BaseRecycleViewAdapter

/**
 * Simple list view taking objects as base list items to render
 */
class CalendarEventAttachmentsListView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private val recycleView: BaseRecycleView

    init {
        recycleView = BaseRecycleView(context)
        addView(recycleView)
    }

    /**
     * Adds list items to the attachments list view, hiding it when there are none
     *
     * @param activity to be used when rendering list and list items
     * @param items to be rendered
     * @param headerTitle to be rendered
     */
    fun setItems(activity: Activity, items: Array<BaseListItem>, headerTitle: String?) {
        if (items.isEmpty()) {
            // With no items nothing is shown, not even the header, and the adapter from any
            // earlier call stays attached.
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            val adapter = BaseRecycleViewAdapter()

            if (!headerTitle.isNullOrEmpty()) {
                // Prepend header item to items
                val allItems = linkedSetOf<BaseListItem>()
                allItems.add(ListItemAttachmentHeader(headerTitle!!))
                allItems.addAll(items)
                adapter.setItems(allItems.toTypedArray())
            } else {
                adapter.setItems(items)
            }

            // A fresh adapter is built on every call, so each call replaces the whole list.
            recycleView.init(activity, adapter)
        }
    }
}
