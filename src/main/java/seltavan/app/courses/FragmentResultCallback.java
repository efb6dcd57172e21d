/*
 * Consumer that reports a failed page load of the notification list to
 * ActivityNotificationListView. It passes along the owner, paging result and page number stored at
 * construction.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.notificationui.ActivityNotificationListView;

/**
 * Routes a paging error by caseIndex: 3 notifications. It expects a Throwable.
 */
public final class FragmentResultCallback implements Consumer {
	/**
	 * owner is untyped and is cast to ActivityNotificationListView only inside the case 3 branch.
	 */
	public final Object owner;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int pageNumber;
	public final int caseIndex;

	public FragmentResultCallback(Object owner, ListViewWithPagination.DataResult pagingResult, int pageNumber, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = owner;
		this.pagingResult = pagingResult;
		this.pageNumber = pageNumber;
	}

	@Override
	public final void accept(Object value) {
		// Only caseIndex 3 does anything. With any other index the value is ignored and accept
		// returns normally.
		switch (caseIndex) {
			case 3:
				final ActivityNotificationListView notificationListView = (ActivityNotificationListView) owner;
				final Throwable error = (Throwable) value;
				ActivityNotificationListView.onNotificationListError(notificationListView, pagingResult, pageNumber, error);
				break;
		}
	}
}
