/*
 * Stateless dialog listener that sends every click, whichever button was pressed, to
 * ActivityWebView.dismissDialog.
 */
package seltavan.app.common;

import android.content.DialogInterface;

public final  class WebDialogOkClickListener implements DialogInterface.OnClickListener {
	public WebDialogOkClickListener() {
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		ActivityWebView.dismissDialog(di, i);
	}
}
