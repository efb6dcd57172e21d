/*
 * Wraps one FederatedLoginProvider as a list item tied to the login-provider layout and
 * ViewHolderLoginProvider, which reads the provider back through getFederatedLoginProvider when it
 * binds a row.
 */
package seltavan.app.login;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;

public class ListItemLoginProvider extends BaseListItem
{
    private FederatedLoginProvider federatedLoginProvider;

    public ListItemLoginProvider( FederatedLoginProvider federatedLoginProvider )
    {
        super( BaseRecycleViewAdapter.registerViewHolderType( R.layout.list_item_login_provider, ViewHolderLoginProvider.class ) );

        this.federatedLoginProvider = federatedLoginProvider;

    }

    public FederatedLoginProvider getFederatedLoginProvider()
    {
        return federatedLoginProvider;
    }
}
