package seltavan.app.courses;

import android.content.DialogInterface;

import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.login.ActivityWebLogin;
import seltavan.app.login.FragmentLoginNative;
import seltavan.app.mainui.more.ActivitySettings;
import seltavan.app.messages.instant_messages.SendInstantMessageInputView;
import seltavan.app.stream.ActivityCreateEditLightBulletin;

/**
 * Holds no state, so each index picks a static handler from an unrelated screen and forwards only
 * the dialog and button. Any index outside 0 to 8 silently runs
 * ActivityCreateEditLightBulletin.dismissDialog.
 */
public final class MultiActivityDialogClickListener implements DialogInterface.OnClickListener {
	public final int caseIndex;

	public MultiActivityDialogClickListener(int caseIndex) {
		this.caseIndex = caseIndex;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (caseIndex) {
			case 0:
				ActivityDetailViewCourseBulletin.dismissDialog(dialog, which);
				break;
			case 1:
				ActivityOrganisationSearch.onDevmodeDialogDismissed(dialog, which);
				break;
			case 2:
				ActivityWebLogin.onWebLoginDialogClick(dialog, which);
				break;
			case 3:
				FragmentLoginNative.onErrorDialogOk(dialog, which);
				break;
			case 4:
				FragmentLoginNative.onChangePasswordDialogCancel(dialog, which);
				break;
			case 5:
				ActivitySettings.onDarkModeOptionSelected(dialog, which);
				break;
			case 6:
				ActivitySettings.onDarkModeOptionIgnored(dialog, which);
				break;
			case 7:
				SendInstantMessageInputView.ignoreDialogDismiss(dialog, which);
				break;
			case 8:
				SendInstantMessageInputView.ignoreDialogCancel(dialog, which);
				break;
			default:
				ActivityCreateEditLightBulletin.dismissDialog(dialog, which);
				break;
		}
	}
}
