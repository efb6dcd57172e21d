/*
 * Routes Throwables from ActivityDetailViewStream's streams to its static error handlers, chosen
 * by a selector id. Id 0 handles notification links, 1 a comment update, 2 light bulletin links,
 * and any other id deleting a comment. Every branch casts the value to Throwable, so this consumer
 * suits error paths only.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

public final class StreamErrorConsumer implements Consumer {
    public final int id;
    public final ActivityDetailViewStream activity;

    public StreamErrorConsumer(ActivityDetailViewStream activityDetailViewStream, int i) {
        this.id = i;
        this.activity = activityDetailViewStream;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                ActivityDetailViewStream.onNotificationLinksError(this.activity, (Throwable) obj);
                return;
            case 1:
                ActivityDetailViewStream.onCommentUpdateError(this.activity, (Throwable) obj);
                return;
            case 2:
                ActivityDetailViewStream.onLightBulletinLinksError(this.activity, (Throwable) obj);
                return;
            default:
                ActivityDetailViewStream.onDeleteCommentError(this.activity, (Throwable) obj);
                return;
        }
    }
}
