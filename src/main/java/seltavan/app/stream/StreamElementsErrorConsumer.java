/*
 * Routes Throwables from RxJava streams to an error handler chosen by a selector id. Ids 0 and 1
 * go to StreamElementsView for notification and light bulletin failures, and any other id goes to
 * ActivityDetailViewStream$3 for a failed comment post. The receiver is cast in each branch, so
 * its type must match the id.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

public final class StreamElementsErrorConsumer implements Consumer {
    public final int id;
    public final Object receiver;

    public StreamElementsErrorConsumer(Object obj, int i) {
        this.id = i;
        this.receiver = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                StreamElementsView.handleNotificationError((StreamElementsView) this.receiver, (Throwable) obj);
                return;
            case 1:
                StreamElementsView.handleLightBulletinError((StreamElementsView) this.receiver, (Throwable) obj);
                return;
            default:
                ActivityDetailViewStream$3.onPostCommentError((ActivityDetailViewStream$3) this.receiver, (Throwable) obj);
                return;
        }
    }
}
