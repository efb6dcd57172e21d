/*
 * Delivers a page of element links from an RxJava stream to ActivityDetailViewStream, along with
 * the list being built and the page index and size fixed when the request was made. Id 0 sends it
 * to the notification handler, and any other id to the light bulletin handler.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfElementLink;

import java.util.ArrayList;

public final class StreamLinkConsumer implements Consumer {
    public final int id;
    public final ActivityDetailViewStream activity;
    public final int pageIndex;
    public final int pageSize;
    public final ArrayList links;

    /**
     * Argument order differs from field order: i becomes pageIndex, i2 becomes pageSize and i3 is
     * the selector.
     */
    public StreamLinkConsumer(ActivityDetailViewStream activityDetailViewStream, ArrayList arrayList, int i, int i2, int i3) {
        this.id = i3;
        this.activity = activityDetailViewStream;
        this.links = arrayList;
        this.pageIndex = i;
        this.pageSize = i2;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                ActivityDetailViewStream.onNotificationLinksLoaded(this.activity, this.links, this.pageIndex, this.pageSize, (EntityListOfElementLink) obj);
                return;
            default:
                ActivityDetailViewStream.onLightBulletinLinksLoaded(this.activity, this.links, this.pageIndex, this.pageSize, (EntityListOfElementLink) obj);
                return;
        }
    }

}
