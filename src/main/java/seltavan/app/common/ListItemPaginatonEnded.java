/*
 * A temporary list row whose view type pairs the pagination_ended layout with
 * ViewHolderPaginationEnded.
 */
package seltavan.app.common;

import seltavan.app.R;

public class ListItemPaginatonEnded extends TemporaryListItem {

    public ListItemPaginatonEnded() {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.pagination_ended, ViewHolderPaginationEnded.class));
    }
}
