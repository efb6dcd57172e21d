/*
 * Wraps one Organisation as a list item tied to the organisation layout and
 * ViewHolderOrganisation, which reads it back with getOrganisation; a null organisation is allowed
 * and makes the row hide its text.
 */
package seltavan.app.login;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.Organisation;

public class ListItemOrganisation extends BaseListItem
{
    private Organisation organisation;

    public ListItemOrganisation( Organisation organisation )
    {
        super( BaseRecycleViewAdapter.registerViewHolderType( R.layout.list_item_organisation, ViewHolderOrganisation.class ) );

        this.organisation = organisation;

    }

    public Organisation getOrganisation()
    {
        return organisation;
    }
}
