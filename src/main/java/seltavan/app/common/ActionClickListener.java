/*
 * Routes a view click to one of two static handlers chosen by kind. Kind 0 retries the item
 * request of the stored ListViewWithPagination, and any other kind passes the stored Action to
 * Toolbar's back-press notifier.
 */
package seltavan.app.common;

import android.view.View;

public final  class ActionClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ActionClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
			ListViewWithPagination.retryRequestItems((ListViewWithPagination) target, view);
			return;
			default:
			Toolbar.notifyBackPressed((Action) target, view);
			return;
		}
	}
}
