/*
 * List item for the upcoming-release notice; its constructor registers the notice layout with
 * ViewHolderUpcomingRelease and passes the resulting view type to the base item.
 */
package seltavan.app.mainui.upcomingRelease;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;

public class ListItemUpcomingRelease extends BaseListItem {
    public ListItemUpcomingRelease() {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_upcoming_release_layout, ViewHolderUpcomingRelease.class));
    }
}
