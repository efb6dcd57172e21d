package seltavan.app.common;

import android.view.View;

/**
 * Holds the spinner shown while a further page loads.
 */
public class ViewHolderPagination extends BaseViewHolder {

    public ViewHolderPagination(View view) {
        super(view);
    }
}
