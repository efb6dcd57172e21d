package seltavan.app.messages.instant_messages;

import android.content.Context;

import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemThreadGrouping extends ListItemBaseThreadItem {
	private String text;

	public ListItemThreadGrouping(Context context, String text, InstantMessage instantMessage, InstantMessageThread instantMessageThread) {
		super(BaseRecycleViewAdapter.registerViewHolderType(2131492992, ViewHolderThreadGroup.class), instantMessage, instantMessageThread);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
