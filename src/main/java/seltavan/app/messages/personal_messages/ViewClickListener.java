/*
 * Sends clicks to ActivityPersonalMessageView by kind: 0 runs the contacts-toggle handler, 1 runs
 * the reply handler, and any other value runs the menu-button handler, each given the clicked
 * View.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityPersonalMessageView view;

    public ViewClickListener(ActivityPersonalMessageView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    public final void onClick(View clicked) {
        switch (this.kind) {
            case 0:
                ActivityPersonalMessageView.onContactsToggleClicked(this.view, clicked);
                return;
            case 1:
                ActivityPersonalMessageView.onReplyClicked(this.view, clicked);
                return;
            // Catches every kind other than 0 and 1, for example 2 or -1.
            default:
                ActivityPersonalMessageView.onMenuButtonClick(this.view, clicked);
                return;
        }
    }
}
