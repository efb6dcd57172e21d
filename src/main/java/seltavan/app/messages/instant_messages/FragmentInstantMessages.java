package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.annimon.stream.Stream;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadList;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.onboarding.ActivityConfirmationDialogPushNotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FragmentInstantMessages extends BaseFragment {
	public static final String KEY_UPDATE_THREAD = "key_update_thread";

	@BindView(R.id.instant_messages_list)
	ListViewWithPagination listViewWithPagination;

	@BindView(R.id.instant_messages_empty_view)
	RelativeLayout emptyListView;

	private void getSignalRLinkAndSubscribe() {
		SignalRFallbackHandler.getInstance().connect(getActivity());
	}

	private void getThreadList(final int startIndex, final ListViewWithPagination.DataResult dataResult) {
		InstantMessageService instantMessageService = RetrofitSingleton.getAuth().create(InstantMessageService.class);
		final long specialFilterCustomGroups = 1;
		instantMessageService.getInstantMessageThreads(listViewWithPagination.getPageSize(), startIndex,specialFilterCustomGroups)
				.subscribe(instantMessageThreadList -> onThreadListLoaded(dataResult, instantMessageThreadList),
						throwable -> onThreadListError(dataResult, startIndex, throwable));
	}

	private ArrayList<InstantMessageThread> getThreadListItems() {
		Stream<InstantMessageThread> data =
				Stream.of(listViewWithPagination.getBaseRecycleView().getAdapter().getItemsArrayList())
				.filter(FragmentInstantMessages::isListItemThread)
				.map(FragmentInstantMessages::extractThread);

		ArrayList<InstantMessageThread> itemsInAdapter = new ArrayList<>();
		Iterator<? extends InstantMessageThread> iterator = data.iterator();
		while (iterator.hasNext()) {
			itemsInAdapter.add(iterator.next());
		}
		return itemsInAdapter;
	}

	private static boolean isListItemThread(BaseListItem baseListItem) {
		return baseListItem instanceof ListItemInstantMessageThread;
	}

	private static InstantMessageThread extractThread(BaseListItem base) {
		return ((ListItemInstantMessageThread)base).getInstantMessageThread();
	}

	private void gotThreadList(InstantMessageThreadList instantMessageThreadList, final ListViewWithPagination.DataResult dataResult) {
		int size = 0;
		if (instantMessageThreadList != null && instantMessageThreadList.getInstantMessageThreads() != null) {
			size = instantMessageThreadList.getInstantMessageThreads().size();
		}

		if (isAdded() && instantMessageThreadList != null && instantMessageThreadList.getInstantMessageThreads() != null) {
			ArrayList<InstantMessageThread> itemsInAdapter = instantMessageThreadList.getInstantMessageThreads();

			Collections.sort(itemsInAdapter, sortInstantMessageThreads());

			listViewWithPagination.getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					listViewWithPagination.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// The listview has been updated with the data
					sendUnreadMessagesCountToTabLayout();

					int count = listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();

					showEmptyListView(count == 0);
				}
			});
			dataResult.gotBaseListItems(convertMessagesToListItems(itemsInAdapter));

		}
	}

	private void onThreadListLoaded(ListViewWithPagination.DataResult dataResult, InstantMessageThreadList instantMessageThreadList) throws Exception {
		gotThreadList(instantMessageThreadList, dataResult);
	}

	private void onThreadListError(ListViewWithPagination.DataResult dataResult, int index, Throwable throwable) throws Exception {
		if (RetrofitSingleton.isHttpForbidden(throwable)) {
			dataResult.featureDisabled();
			sendUnreadCount(0, getActivity());

			if (getActivity() instanceof ActivityMainUI) {
				((ActivityMainUI)getActivity()).getFloatingActionButton().hide();
			}
			return;
		}

		InstantMessageThreadList instantMessageThreadList = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessageThreadList.class, throwable);

		if (instantMessageThreadList != null) {
			gotThreadList(instantMessageThreadList, dataResult);

			if (index == 0) {
				dataResult.getListViewWithPagination().showErrorSnackBar();
			}
		} else {
			dataResult.failedToGetList();
		}
	}

	private void addThreadListItem(ArrayList<BaseListItem> baseListItems, final InstantMessageThread instantMessageThread) {
		BaseListItem baseListItem = new ListItemInstantMessageThread(instantMessageThread);
		baseListItem.setClickListenerListItem(
				new BaseViewHolder.ViewClickListener() {
					@Override
					public void  wasClicked(BaseViewHolder holder, final BaseViewHolder.ClickListenerType cType, View view) {
						super.wasClicked(holder, cType, view);
						ListItemInstantMessageThread thisListItem = (ListItemInstantMessageThread) holder.getBaseItem();

						if (!thisListItem.getInstantMessageThread().isRead()) {
							thisListItem.getInstantMessageThread().setIsRead();
							listViewWithPagination.getBaseRecycleView().getAdapter().notifyItemChanged(holder.getCurrentPosition());
							sendUnreadMessagesCountToTabLayout();
						}

						openThread(getActivity(), thisListItem.getInstantMessageThread().getInstantMessageThreadId());
					}
				});
		baseListItems.add(baseListItem);
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	private boolean sortOrderIsDifferent(ArrayList<InstantMessageThread> itemsInNewList) {
		ArrayList<InstantMessageThread> itemsInAdapter = getThreadListItems();
		if (itemsInNewList != null && itemsInAdapter != null) {
			if (itemsInNewList.size() > 0 && itemsInNewList.size() == itemsInAdapter.size()) {

				for (int i = 0; i < itemsInNewList.size(); i++) {
					if (itemsInNewList.get(i).getInstantMessageThreadId() !=
							itemsInAdapter.get(i).getInstantMessageThreadId()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public BaseListItem[] convertMessagesToListItems(ArrayList<InstantMessageThread> bulletList) {
		ArrayList<BaseListItem> baseListItems = new ArrayList<>();
		Stream<InstantMessageThread> threads = Stream.of(bulletList)
				.filter(instantMessageThread -> instantMessageThread != null);

		Iterator<? extends InstantMessageThread> iterator = threads.iterator();
		while (iterator.hasNext()) {
			addThreadListItem(baseListItems, iterator.next());
		}

		BaseListItem[] listItems;
		listItems = new BaseListItem[baseListItems.size()];
		return baseListItems.toArray(listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = createThisViewAndBind(inflater, container, R.layout.fragment_instant_messages);

		listViewWithPagination.init((BaseActivity)getActivity(),
									false,
									getString(R.string.no_messages),
									getString(R.string.pagination_loading_more),
									getString(R.string.this_feature_is_disabled),
									getString(R.string.failed_to_retrieve_messages),
									getString(R.string.failed_loading_messages),
									new ListViewWithPagination.DataInterface() {
										@Override
										public void requestItems(int index, ListViewWithPagination.DataResult dataResult) {
											super.requestItems(index, dataResult);
											getThreadList(index, dataResult);
										}
								});
		listViewWithPagination.requestItems(true);
		return view;
	}

	private void startCreateThread(Activity activity, View view) {
		BaseActivity.sendActionEventAnalytics("Create-new-instant-message-thread");

		Intent intent = new Intent(getContext(), ActivityCreateOrEditInstantMessageThread.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void openThread(Activity activity, long threadId) {
		Intent intent = new Intent(activity, ActivityInstantMessageThread.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();

		bundle.putBoolean("key_thread_id", true);
		bundle.putLong("key_thread_id", threadId);

		intent.putExtras(bundle);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.instant_message_thread_open_enter, R.anim.instant_message_thread_open_exit);
	}

	@Override
	public void onFragmentViewPagerPause() {
		super.onFragmentViewPagerPause();

		if (PreferencesController.showPushNotificationsOnboarding(getContext(), false)) {
			startActivity(new Intent(getContext(), ActivityConfirmationDialogPushNotifications.class));
		}

		if (getActivity() instanceof ActivityMainUI) {
			((ActivityMainUI)getActivity()).getFloatingActionButton().hide();
			((ActivityMainUI)getActivity()).getFloatingActionButton().setOnClickListener(null);
		}
	}

	@Override
	public void onFragmentViewPagerResume() {
		super.onFragmentViewPagerResume();

		setFloatingActionButton(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		getSignalRLinkAndSubscribe();
	}

	@Override
	public void onStop() {
		super.onStop();

		SignalRFallbackHandler.getInstance().unsubscribe(getActivity());
	}

	@Override
	public void refresh() {
		super.refresh();

		if (listViewWithPagination != null) {
			listViewWithPagination.requestItems(true);
		}
	}

	public void setFloatingActionButton(Activity activity) {
		if (activity instanceof  ActivityMainUI && PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isCanAccessInstantMessageSystem()) {
			((ActivityMainUI)activity).getFloatingActionButton().show();
			((ActivityMainUI)activity).getFloatingActionButton().setOnClickListener(view -> startCreateThread(activity, view));
		} else {
			if (activity instanceof  ActivityMainUI) {
				((ActivityMainUI)activity).getFloatingActionButton().hide();
			}
		}
	}

	public static void sendUnreadCount(int unreadCount, Activity activity) {
		Intent intent = new Intent("seltavan.app.mainui");
		intent.putExtra("key_update_message_number", unreadCount);

		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	private void sendUnreadMessagesCountToTabLayout() {

		int unread = 0;

		ArrayList<InstantMessageThread> itemsInAdapter = getThreadListItems();
		for (InstantMessageThread thread : itemsInAdapter) {
			if (!thread.isRead()) {
				++unread;
			}
		}

		sendUnreadCount(unread, getActivity());
	}

	@Override
	public void updateWithBundle(Bundle bundle) {
		super.updateWithBundle(bundle);

		if (bundle.containsKey(KEY_UPDATE_THREAD)) {
			listViewWithPagination.requestItems(true);
		}
	}

	private void showEmptyListView(boolean showEmpty) {
		if (showEmpty) {
			listViewWithPagination.setVisibility(View.GONE);
			emptyListView.setVisibility(View.VISIBLE);
		} else {
			emptyListView.setVisibility(View.GONE);
			listViewWithPagination.setVisibility(View.VISIBLE);
		}
	}

	// Higher sort index first; without sort indexes, the thread with the newest last message first
	public static Comparator<InstantMessageThread> sortInstantMessageThreads() {
		return new  Comparator<InstantMessageThread>() {
			private int compareInstantMessageThreads(InstantMessageThread left, InstantMessageThread right) {
				if (left.getSortIndex() != null && right.getSortIndex() != null) {

					if (left.getSortIndex() > right.getSortIndex()) {
						return -1;
					}

					if (left.getSortIndex() < right.getSortIndex()) {
						return 1;
					}
					return 0;
				}

				InstantMessage lastLeftMessage = left.getMessagesList().getLastMessage();
				InstantMessage lastRightMessage = right.getMessagesList().getLastMessage();

				if (lastLeftMessage == null && lastRightMessage == null) {
					return 0;
				}

				if (lastRightMessage == null) {
					return -1;
				}

				if (lastLeftMessage == null) {
					return 1;
				}

				if (lastLeftMessage.getCreated().getMillis() == lastRightMessage.getCreated().getMillis()) {
					return 0;
				} else if (lastLeftMessage.getCreated().getMillis() > lastRightMessage.getCreated().getMillis()) {
					return -1;
				}
				return 1;
			}

			@Override
			public int compare(InstantMessageThread left, InstantMessageThread right) {
				return compareInstantMessageThreads(left, right);
			}
		};
	}
}
