package seltavan.app.stream;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfElementLink;

import java.util.ArrayList;

/**
 * Same argument order as StreamLinkConsumer: id last, after pageIndex and pageSize.
 */
public final class StreamElementsLinkConsumer implements Consumer {
    public final int id;
    public final ArrayList links;
    public final int pageIndex;
    public final int pageSize;
    public final StreamElementsView view;

    public StreamElementsLinkConsumer(StreamElementsView streamElementsView, ArrayList arrayList, int i, int i2, int i3) {
        this.id = i3;
        this.view = streamElementsView;
        this.links = arrayList;
        this.pageIndex = i;
        this.pageSize = i2;
    }

    @Override
    public final void accept(Object obj) {
        // Id 0 handles notification pages; every other id handles light bulletin pages. Either way
        // obj must be an EntityListOfElementLink.
        switch (this.id) {
            case 0:
                StreamElementsView.handleNotificationPage(this.view, this.links, this.pageIndex, this.pageSize, (EntityListOfElementLink) obj);
                return;
            default:
                StreamElementsView.handleLightBulletinPage(this.view, this.links, this.pageIndex, this.pageSize, (EntityListOfElementLink) obj);
                return;
        }
    }
}
