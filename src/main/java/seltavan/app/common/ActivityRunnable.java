/*
 * Runs one of three deferred actions chosen by kind. Kinds 0 and 1 show an image-open failure
 * message on the stored Activity, and any other kind notifies the stored adapter that its first
 * item was inserted.
 */
package seltavan.app.common;

import android.app.Activity;

public final  class ActivityRunnable implements Runnable {
	public final int kind;
	public final Object target;

	public ActivityRunnable(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
			PickOrTakePicture.showFailedToOpenImageError((Activity) target);
			return;
			case 1:
			ProfilePictureChanger.showFailedToOpenImageToast((Activity) target);
			return;
			default:
			BaseRecycleViewAdapter.notifyFirstItemInserted((BaseRecycleViewAdapter) target);
			return;
		}
	}
}
