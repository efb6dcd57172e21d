/*
 * Shows a date header between groups of thread messages. The constructor caches the one TextView,
 * resetView blanks it for reuse, and setDataItem fills it from a ListItemThreadGrouping, failing
 * with a cast error on any other item type.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.TextView;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;

public class ViewHolderThreadGroup extends BaseViewHolder {

	private TextView systemThreadMessageTime;

	public ViewHolderThreadGroup(View view) {
		super(view);
		systemThreadMessageTime = view.findViewById(R.id.system_thread_messages_date);
	}

	@Override
	public void resetView() {
		super.resetView();
		systemThreadMessageTime.setText("");
	}

	@Override
	public void setDataItem(BaseListItem dataItem) {
		super.setDataItem(dataItem);
		ListItemThreadGrouping item = (ListItemThreadGrouping) dataItem;
		systemThreadMessageTime.setText(item.getText());
		// Lets the header take focus, so focus-based navigation can stop on the date label.
		systemThreadMessageTime.setFocusable(true);

	}

}
