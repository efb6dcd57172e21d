/*
 * Defines a list item with no data of its own, registering the devmode layout with
 * ViewHolderDevmode for BaseListItem.
 */
package seltavan.app.login;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;

public class ListItemDevmode extends BaseListItem
{
    public ListItemDevmode()
    {
        super( BaseRecycleViewAdapter.registerViewHolderType( R.layout.list_item_devmode, ViewHolderDevmode.class ) );
    }
}
