/*
 * An RxJava Consumer that hands each emitted value to a static handler along with the single
 * object captured at construction.
 */
package seltavan.app.mainui;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.Url;

public final class TargetConsumer implements Consumer {
    public final int type;
    public final Object target;

    public TargetConsumer(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // Type 0 needs a SiteLinkLayout$1 target and a Url value, while any other code needs a
        // DataResult target and a Throwable.
        switch (this.type) {
            case 0:
                SiteLinkLayout$1.onUrlLoaded((SiteLinkLayout$1) this.target, (Url) obj);
                return;
            default:
                FragmentCalendar.onEventsFailed((ListViewWithPagination.DataResult) this.target, (Throwable) obj);
                return;
        }
    }
}
