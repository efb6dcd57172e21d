/*
 * Passes RxJava results to ActivityPersonalMessageView by kind: 0 delivers a loaded
 * PersonalMessage, 1 a message-load error, 2 a PersonalMessagePreview, and any other value a
 * mark-as-read error. One class serves as both success and error consumer for two streams, so each
 * instance must be built with the kind whose cast matches the values it will receive.
 */
package seltavan.app.messages.personal_messages;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;

public final class ViewResultConsumer implements Consumer {
    public final int kind;
    public final ActivityPersonalMessageView view;

    public ViewResultConsumer(ActivityPersonalMessageView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    /**
     * Declares Exception as Consumer.accept does, so RxJava handles whatever a handler throws.
     */
    public final void accept(Object value) throws Exception {
        switch (this.kind) {
            case 0:
                ActivityPersonalMessageView.onPersonalMessageLoaded(this.view, (PersonalMessage) value);
                return;
            case 1:
                ActivityPersonalMessageView.onLoadMessageError(this.view, (java.lang.Throwable) value);
                return;
            case 2:
                ActivityPersonalMessageView.onPersonalMessagePreview(this.view, (PersonalMessagePreview) value);
                return;
            default:
                ActivityPersonalMessageView.onMarkAsReadError(this.view, (java.lang.Throwable) value);
                return;
        }
    }
}
