/*
 * Handles a swipe-to-refresh gesture for the stored layout. Kind 0 reloads a
 * ListViewWithPagination's items, and any other kind calls stopRefreshing on a
 * RefreshableListView. The layout must be the subclass that matches its kind, or the cast throws.
 */
package seltavan.app.common;

import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final  class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final int kind;
	public final RelativeLayout layout;

	public RefreshListener(RelativeLayout layout, int kind) {
		this.kind = kind;
		this.layout = layout;
	}

	@Override
	public final void onRefresh() {
		switch (kind) {
			case 0:
			ListViewWithPagination.refreshItems((ListViewWithPagination) layout);
			return;
			default:
			RefreshableListView.stopRefreshing((RefreshableListView) layout);
			return;
		}
	}
}
