package seltavan.app.courses;

import android.content.DialogInterface;

import seltavan.app.login.FragmentLoginNative;

/**
 * Holds no state, so each index picks a static handler of the login screen and forwards only
 * the dialog and button: 3 the error dialog, 4 the change-password dialog's cancel.
 */
public final class MultiActivityDialogClickListener implements DialogInterface.OnClickListener {
	public final int caseIndex;

	public MultiActivityDialogClickListener(int caseIndex) {
		this.caseIndex = caseIndex;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (caseIndex) {
			case 3:
				FragmentLoginNative.onErrorDialogOk(dialog, which);
				break;
			case 4:
				FragmentLoginNative.onChangePasswordDialogCancel(dialog, which);
				break;
		}
	}
}
