/*
 * Shares one Consumer class among three unrelated callbacks, so receiver and argument are held as
 * plain Object and cast inside the branch the id selects. Id 0 reports a posted Comment to
 * ActivityDetailViewStream$3, and id 1 reports an image attachment Throwable to
 * ActivityCreateEditLightBulletin. Any other id hands a page of stream items to FragmentStream.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.Comment;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.StreamItemV2;

public final class StreamDataConsumer implements Consumer {
    public final int id;
    public final Object receiver;
    public final Object argument;

    /**
     * Receiver and argument must have the types the chosen id casts them to. A mismatch only
     * surfaces when accept runs, as a ClassCastException.
     */
    public StreamDataConsumer(Object obj, Object obj2, int i) {
        this.id = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                ActivityDetailViewStream$3.onPostCommentSuccess((ActivityDetailViewStream$3) this.receiver, (StreamItemV2) this.argument, (Comment) obj);
                return;
            case 1:
                ActivityCreateEditLightBulletin.onImageAttachmentError((ActivityCreateEditLightBulletin) this.receiver, (Long) this.argument, (Throwable) obj);
                return;
            default:
                FragmentStream.onStreamItemsLoaded((FragmentStream) this.receiver, (ListViewWithPagination.DataResult) this.argument, (EntityListOfStreamItemV2) obj);
                return;
        }
    }
}
