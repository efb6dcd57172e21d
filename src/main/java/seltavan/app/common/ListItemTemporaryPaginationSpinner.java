/*
 * A temporary list row whose view type pairs the pagination spinner layout with
 * ViewHolderPagination, registered on construction.
 */
package seltavan.app.common;

import seltavan.app.R;

public class ListItemTemporaryPaginationSpinner extends TemporaryListItem {

    public ListItemTemporaryPaginationSpinner() {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.layout_view_holder_pagination_spinner, ViewHolderPagination.class));
    }
}
