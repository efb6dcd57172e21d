package seltavan.app.common;

import android.view.View;

/**
 * Holds the row that marks the end of a paged list.
 */
public class ViewHolderPaginationEnded extends BaseViewHolder {

    public ViewHolderPaginationEnded(View view) {
        super(view);
    }
}
