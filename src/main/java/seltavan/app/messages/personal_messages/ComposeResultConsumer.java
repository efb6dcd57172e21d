/*
 * Passes an RxJava emission to ActivityPersonalMessageCompose according to kind: 0 treats the
 * value as the ArrayList of contact results, and any other kind treats it as the Throwable from a
 * failed contact search.
 */
package seltavan.app.messages.personal_messages;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public final class ComposeResultConsumer implements Consumer {
    public final int kind;
    public final ActivityPersonalMessageCompose compose;

    public ComposeResultConsumer(ActivityPersonalMessageCompose compose, int kind) {
        this.kind = kind;
        this.compose = compose;
    }

    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                // The cast needs a list value, so an instance built with kind 0 must only be
                // subscribed for success values.
                ActivityPersonalMessageCompose.populateContactResults(this.compose, (ArrayList) value);
                return;
            default:
                ActivityPersonalMessageCompose.showContactSearchError(this.compose, (java.lang.Throwable) value);
                return;
        }
    }
}
