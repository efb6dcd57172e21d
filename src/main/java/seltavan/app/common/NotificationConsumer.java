/*
 * Rx consumer that is selected by kind alone and holds no target. Kind 0 handles a version-check
 * error, kinds 1 and 2 handle the success and the error of marking all notifications seen, kind 3
 * sets the bell count from a String, and any other kind handles a count-refresh error.
 */
package seltavan.app.common;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final  class NotificationConsumer implements Consumer {
	public final int kind;

	public NotificationConsumer(int kind) {
		this.kind = kind;
	}

	@Override
	public final void accept(Object o) {
		switch (kind) {
			case 0:
			BaseActivity$1.handleVersionError((Throwable) o);
			return;
			case 1:
			NotificationBell.onMarkAllAsSeenSuccess((Response) o);
			return;
			case 2:
			NotificationBell.onMarkAllAsSeenError((Throwable) o);
			return;
			case 3:
			NotificationBell.setNotificationNumberFromString((String) o);
			return;
			default:
			NotificationBell.onRefreshCountError((Throwable) o);
			return;
		}
	}
}
