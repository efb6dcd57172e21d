/*
 * Dialog button listener for the web view screen. Kind 0 stores an SslErrorHandler as its target
 * and passes it to cancelSslDialog. Any other kind stores the ActivityWebView itself, which
 * dismisses the dialog and opens the page in the web.
 */
package seltavan.app.common;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final  class WebDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public WebDialogClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		switch (kind) {
			case 0:
			ActivityWebView.cancelSslDialog((SslErrorHandler) target, di, i);
			return;
			default:
			ActivityWebView.dismissAndOpenInWeb((ActivityWebView) target, di, i);
			return;
		}
	}
}
