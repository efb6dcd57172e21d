/*
 * Wraps one stream item for the shared list adapter. Each new item registers the stream row layout
 * with ViewHolderStream as its view type and passes the result to the base list item.
 */
package seltavan.app.stream;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.StreamItemV2;

/**
 * ListItem representing a stream item.
 */
public class ListItemStream extends BaseListItem {

    private final StreamItemV2 streamFeedItem;

    public ListItemStream(StreamItemV2 streamFeedItem) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_stream, ViewHolderStream.class));
        this.streamFeedItem = streamFeedItem;
    }

    public StreamItemV2 getStreamFeedItem() {
        return streamFeedItem;
    }
}
