/*
 * Forwards the results of comment-loading streams to ActivityDetailViewStream, passing along the
 * StreamItemV2 the request was made for so the handler knows which item the comments belong to.
 * Ids 0 and 2 take a ListOfComment success value, while 1 and every other id take a Throwable. Ids
 * 0 and 1 cover the first load of comments, and 2 and the default branch cover loading more.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.ListOfComment;
import seltavan.app.model.jsonclasses.StreamItemV2;

public final class StreamCommentConsumer implements Consumer {
    public final int id;
    public final ActivityDetailViewStream activity;
    public final StreamItemV2 streamItem;

    public StreamCommentConsumer(ActivityDetailViewStream activityDetailViewStream, StreamItemV2 streamItemV2, int i) {
        this.id = i;
        this.activity = activityDetailViewStream;
        this.streamItem = streamItemV2;
    }

    @Override
    public final void accept(Object obj) {
        // A value of the wrong type for the chosen id fails in the cast with a ClassCastException
        // before the handler runs.
        switch (this.id) {
            case 0:
                ActivityDetailViewStream.onStreamCommentsLoaded(this.activity, this.streamItem, (ListOfComment) obj);
                return;
            case 1:
                ActivityDetailViewStream.onStreamCommentsError(this.activity, this.streamItem, (Throwable) obj);
                return;
            case 2:
                ActivityDetailViewStream.onMoreCommentsLoaded(this.activity, this.streamItem, (ListOfComment) obj);
                return;
            default:
                ActivityDetailViewStream.onMoreCommentsError(this.activity, this.streamItem, (Throwable) obj);
                return;
        }
    }
}
