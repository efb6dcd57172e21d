/*
 * Receives a page of element links from an RxJava stream and hands it to a StreamElementsView. The
 * page goes along with the running list, item id and page number captured when the request was
 * made. Id 0 routes it to the notification handler, and any other id to the light bulletin
 * handler.
 */
package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfElementLink;

import java.util.ArrayList;

/**
 * As in StreamLinkConsumer, id comes last: here after the notification or bulletin id and the page.
 */
public final class StreamElementsLinkConsumer implements Consumer {
    public final int id;
    /**
     * The same ArrayList object passed to the constructor is handed to the handler on each call,
     * not a copy.
     */
    public final ArrayList links;
    public final int itemId;
    public final int page;
    public final StreamElementsView view;

    public StreamElementsLinkConsumer(StreamElementsView streamElementsView, ArrayList arrayList, int i, int i2, int i3) {
        this.id = i3;
        this.view = streamElementsView;
        this.links = arrayList;
        this.itemId = i;
        this.page = i2;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        switch (this.id) {
            case 0:
                this.view.handleNotificationPage(this.links, this.itemId, this.page, (EntityListOfElementLink) obj);
                return;
            default:
                this.view.handleLightBulletinPage(this.links, this.itemId, this.page, (EntityListOfElementLink) obj);
                return;
        }
    }
}
