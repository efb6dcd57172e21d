/*
 * Forwards a dialog's cancel event to BaseActivity.hideUpdateModalOnDismiss, together with the
 * activity captured at construction.
 */
package seltavan.app.common;

import android.content.DialogInterface;

public final  class BaseActivityCancelListener implements DialogInterface.OnCancelListener {
	public final BaseActivity activity;

	public BaseActivityCancelListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface di) {
		BaseActivity.hideUpdateModalOnDismiss(activity, di);
	}
}
