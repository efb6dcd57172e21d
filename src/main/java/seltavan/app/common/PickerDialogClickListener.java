/*
 * Forwards the chosen entry of a picture-source dialog, with the stored activity and Android's
 * which value, to PickOrTakePicture for kind 0. Any other kind sends it to ProfilePictureChanger
 * instead.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.DialogInterface;

public final  class PickerDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Activity activity;

	public PickerDialogClickListener(Activity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		switch (kind) {
			case 0:
			PickOrTakePicture.onPictureDialogItemClicked(activity, di, i);
			return;
			default:
			ProfilePictureChanger.onPictureSourceChosen(activity, di, i);
			return;
		}
	}
}
