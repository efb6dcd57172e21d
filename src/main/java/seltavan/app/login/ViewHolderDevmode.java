package seltavan.app.login;

import android.view.View;

import seltavan.app.common.BaseViewHolder;

/**
 * Row that opens the development-mode environment picker. It shows only its layout's fixed text.
 */
public class ViewHolderDevmode extends BaseViewHolder
{
    public ViewHolderDevmode( View view )
    {
        super( view );
    }
}
