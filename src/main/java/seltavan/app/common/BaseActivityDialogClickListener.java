/*
 * Passes a dialog click, with the stored activity, the dialog and Android's which index, to one of
 * two BaseActivity handlers. Kind 0 hides the update modal, and any other kind opens the store
 * listing.
 */
package seltavan.app.common;

import android.content.DialogInterface;

public final  class BaseActivityDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final BaseActivity activity;

	public BaseActivityDialogClickListener(BaseActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		switch (kind) {
			case 0:
			BaseActivity.hideUpdateModalOnClick(activity, di, i);
			return;
			default:
			BaseActivity.openAppStoreListing(activity, di, i);
			return;
		}
	}
}
