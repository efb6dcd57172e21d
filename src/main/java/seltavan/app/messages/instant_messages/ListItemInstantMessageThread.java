/*
 * Wraps a single message thread as a list item, registering the thread layout with
 * ViewHolderThread and passing the returned view type id to BaseListItem. The thread is fixed at
 * construction and can only be read afterwards.
 */
package seltavan.app.messages.instant_messages;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemInstantMessageThread extends BaseListItem {
	private InstantMessageThread instantMessageThread;

	public ListItemInstantMessageThread(InstantMessageThread instantMessageThread) {
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_thread, ViewHolderThread.class));
		this.instantMessageThread = instantMessageThread;

	}

	public InstantMessageThread getInstantMessageThread() {
		return instantMessageThread;
	}
}
