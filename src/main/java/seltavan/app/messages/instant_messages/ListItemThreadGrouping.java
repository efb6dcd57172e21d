/*
 * Adds a text label to the message and thread held by ListItemBaseThreadItem, so a group heading
 * can appear in a thread's list. It is drawn with the grouping layout and ViewHolderThreadGroup,
 * whose registered view type id goes to the superclass. The label text is fixed at construction.
 */
package seltavan.app.messages.instant_messages;

import android.content.Context;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemThreadGrouping extends ListItemBaseThreadItem {
	private String text;

	public ListItemThreadGrouping(Context context, String text, InstantMessage instantMessage, InstantMessageThread instantMessageThread) {
		super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_grouping, ViewHolderThreadGroup.class), instantMessage, instantMessageThread);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
