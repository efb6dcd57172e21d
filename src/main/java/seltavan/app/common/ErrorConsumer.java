/*
 * Consumes an Rx value and routes it by kind. Kind 0 casts it to a String version response for
 * BaseActivity$1, kind 1 casts it to the Throwable from a failed site load, and any other kind
 * shows it as an upload-failure toast on the stored Activity.
 */
package seltavan.app.common;

import android.app.Activity;

import io.reactivex.functions.Consumer;

public final  class ErrorConsumer implements Consumer {
	public final int kind;
	public final Object target;

	public ErrorConsumer(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void accept(Object o) {
		switch (kind) {
			case 0:
			BaseActivity$1.handleVersionResponse((BaseActivity$1) target, (String) o);
			return;
			case 1:
			ActivityAppStartingPoint.onSiteLoadFailed((ActivityAppStartingPoint) target, (Throwable) o);
			return;
			default:
			ProfilePictureChanger.showUploadFailedToast((Activity) target, (Throwable) o);
			return;
		}
	}
}
