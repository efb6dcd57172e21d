/*
 * Lists message threads a message can be forwarded to, reusing the list screen of
 * FragmentInstantMessages. convertMessagesToListItems first drops null threads and threads without
 * a type. It then hands each remaining thread to addForwardThreadItem, which wraps the thread in a
 * list item. Clicking that item opens ActivityComposeForwardMessage with the current activity's
 * extras plus the chosen thread.
 */
package seltavan.app.messages.instant_messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.annimon.stream.Stream;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.InstantMessageThread;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentPickThreadToForwardTo extends FragmentInstantMessages {

	/**
	 * The click listener is attached before the type check, so an item built for an excluded
	 * thread is simply discarded and never shown.
	 */
	private void addForwardThreadItem(ArrayList<BaseListItem> baseListItems, final InstantMessageThread instantMessageThread) {

		BaseListItem baseListItem = new ListItemInstantMessageThread(instantMessageThread);
		baseListItem.setClickListenerListItem(
				new BaseViewHolder.ViewClickListener() {
					@Override
					public void wasClicked(BaseViewHolder holder, final BaseViewHolder.ClickListenerType cType, View view) {
						super.wasClicked(holder, cType, view);

						Intent intent = new Intent(getActivity(), ActivityComposeForwardMessage.class);

						// Reuses the extras the hosting activity was started with, so the compose
						// screen receives them along with the destination thread. The hosting
						// activity must have been started with extras, since getExtras returns
						// null otherwise.
						Bundle bundle = getActivity().getIntent().getExtras();
						bundle.putSerializable("key_forward_destination_thread", instantMessageThread);

						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.instant_message_thread_open_enter, R.anim.instant_message_thread_open_exit);
					}
				});

		// Group placeholders and courses the user does not administer cannot be forwarded to
		if (!instantMessageThread.getType().equals("GroupPlaceHolder") &&
				!(instantMessageThread.getType().equals("Course") && !instantMessageThread.isThreadAdministrator())) {
			baseListItems.add(baseListItem);
		}
	}

	@Override
	public BaseListItem[] convertMessagesToListItems(ArrayList<InstantMessageThread> bulletList) {
		ArrayList<BaseListItem> baseListItems = new ArrayList<>();
		// Threads with a null type must be removed here, because addForwardThreadItem calls equals
		// on getType() and would throw on null.
		Stream<InstantMessageThread> threads = Stream.of(bulletList)
				.filter(instantMessageThread -> instantMessageThread != null)
				.filter(instantMessageThread -> instantMessageThread.getType() != null);

		Iterator<? extends InstantMessageThread> iterator = threads.iterator();
		while (iterator.hasNext()) {
			addForwardThreadItem(baseListItems, iterator.next());
		}

		BaseListItem[] listItems;
		// Presizing the array lets toArray fill it in place, so the returned array has exactly one
		// slot per kept thread, or zero slots when nothing passed the filters.
		listItems = new BaseListItem[baseListItems.size()];
		return baseListItems.toArray(listItems);
	}

	/**
	 * Supplies empty creation extras, so view-model factories reading the default extras get no
	 * entries from this fragment.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}
}
