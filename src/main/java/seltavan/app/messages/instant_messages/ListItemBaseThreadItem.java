/*
 * Holds one message and its thread as a list item, plus two flags marking whether the item starts
 * or ends a run of items. The view id is passed straight to BaseListItem; subclasses such as
 * ListItemThreadGrouping supply the id they registered. Both references and both flags can be
 * changed after construction.
 */
package seltavan.app.messages.instant_messages;

import seltavan.app.common.BaseListItem;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemBaseThreadItem extends BaseListItem {
	private InstantMessage instantMessage;
	private InstantMessageThread instantMessageThread;
	/**
	 * A new item counts as first in its sequence and not last until the code building the list
	 * changes these flags. A lone item therefore needs setLastInSequence(true) to be both first
	 * and last.
	 */
	private boolean isLastInSequence = false;
	private boolean isFirstInSequence = true;

	public ListItemBaseThreadItem(int viewId, InstantMessage instantMessage, InstantMessageThread instantMessageThread) {
		super(viewId);
		this.instantMessage = instantMessage;
		this.instantMessageThread = instantMessageThread;
	}

	public InstantMessage getInstantMessage() {
		return instantMessage;
	}

	public InstantMessageThread getInstantMessageThread() {
		return instantMessageThread;
	}

	public boolean isFirstInSequence() {
		return isFirstInSequence;
	}

	public boolean isLastInSequence() {
		return isLastInSequence;
	}

	public void setFirstInSequence(boolean firstInSequence) {
		isFirstInSequence = firstInSequence;
	}

	public void setInstantMessage(InstantMessage instantMessage) {
		this.instantMessage = instantMessage;
	}

	public void setInstantMessageThread(InstantMessageThread instantMessageThread) {
		this.instantMessageThread = instantMessageThread;
	}

	public void setLastInSequence(boolean lastInSequence) {
		isLastInSequence = lastInSequence;
	}
}
