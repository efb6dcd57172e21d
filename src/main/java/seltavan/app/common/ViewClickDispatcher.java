/*
 * Routes a view click to one of four static handlers by kind, passing the stored target, an
 * argument and the clicked view. Kind 0 gives a String to ActivityWebView's open-in-web handler.
 * Kind 1 gives a ViewContactBlock to the compose screen's show-all-contacts handler. Kind 2 gives
 * an Activity to the messages fragment's floating-button handler. Any other kind gives a View to a
 * message row's trash-icon handler.
 */
package seltavan.app.common;

import android.app.Activity;
import android.view.View;

import seltavan.app.messages.personal_messages.ActivityPersonalMessageCompose;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.messages.personal_messages.ViewContactBlock;
import seltavan.app.messages.personal_messages.ViewHolderPersonalMessage;

public final  class ViewClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final Object target;
	public final Object argument;

	public ViewClickDispatcher(Object target, Object argument, int kind) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
			ActivityWebView.onOpenInWebClick((ActivityWebView) target, (String) argument, view);
			return;
			case 1: {
				ViewContactBlock block = (ViewContactBlock) argument;
				ActivityPersonalMessageCompose.onShowAllContactsClicked((ActivityPersonalMessageCompose) target, block, view);
				return;
			}
			case 2:
			FragmentPersonalMessages.onFloatingButtonClicked((FragmentPersonalMessages) target, (Activity) argument, view);
			return;
			default:
			ViewHolderPersonalMessage.onTrashIconClicked((ViewHolderPersonalMessage) target, (View) argument, view);
			return;
		}
	}
}
