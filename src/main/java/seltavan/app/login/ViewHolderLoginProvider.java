/*
 * Binds a federated login provider row: the label comes from the provider's button text, or from
 * its name when that text is null or empty, and the icon is loaded from its URL. Views are found
 * once in the constructor and reused each time setDataItem binds a new item.
 */
package seltavan.app.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.FederatedLoginProvider;

public class ViewHolderLoginProvider extends BaseViewHolder
{
    private final TextView  textView;
    private final ImageView imageView;

    public ViewHolderLoginProvider( View view )
    {
        super( view );

        textView = ( TextView ) view.findViewById( R.id.list_item_login_provider_text );
        imageView = ( ImageView ) view.findViewById( R.id.list_item_login_provider_image );
    }

    @Override
    public void setDataItem( BaseListItem dataItem )
    {
        super.setDataItem( dataItem );

        // dataItem must be a ListItemLoginProvider, or the cast throws.
        final FederatedLoginProvider dataFederatedLogin = ( ( ListItemLoginProvider ) dataItem ).getFederatedLoginProvider();
        // TextUtils here is the app's own class; a provider with button text shows it, and one
        // with none shows its name.
        if( TextUtils.isNullOrEmpty( dataFederatedLogin.getButtonText() ) )
        {
            textView.setText( TextUtils.getStyledText( dataFederatedLogin.getName() ) );
        }
        else
        {
            textView.setText( TextUtils.getStyledText( dataFederatedLogin.getButtonText() ) );
        }

        // With an empty icon URL, nothing is loaded and imageView is cleared.
        if( !dataFederatedLogin.getIconUrl().isEmpty() )
        {
            ImageLoader.getInstance().displayImage( dataFederatedLogin.getIconUrl(),
                                                    imageView,
                                                    BitmapUtils.getDefaultDisplayOptions() );
        }
        else
        {
            // Cancelling first stops an image load started for an earlier item bound to this
            // reused view from filling it later.
            ImageLoader.getInstance().cancelDisplayTask( imageView );
            imageView.setImageDrawable( null );
        }
    }
}
