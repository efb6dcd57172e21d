/*
 * Binds an organisation row as one styled line of text. A site shows its site name in the
 * site-title style; otherwise the school name in the title style is followed by a space and the
 * site name in the subtitle style. A null organisation hides the text view.
 */
package seltavan.app.login;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.Organisation;

public class ViewHolderOrganisation extends BaseViewHolder
{
    private final TextView textView;

    public ViewHolderOrganisation( View view )
    {
        super( view );

        textView = ( TextView ) view.findViewById( R.id.list_item_organisation_text );
    }

    /**
     * Each part gets its own span over its whole length before joining; for school Hill and site
     * North the result is Hill North, with the title span over 0 to 4 and the subtitle span over 5
     * to 10.
     */
    private SpannableString getSchoolSpannable( String schoolText, String siteText )
    {
        SpannableString ssBuilder = new SpannableString( schoolText );
        // Span styles are resolved against the row view's context.
        TextAppearanceSpan schoolTextAppearance = new TextAppearanceSpan( getCurrentView().getContext(),
                                                                          R.style.MainThemeTextAppearance_ListTitleTextStyle );
        ssBuilder.setSpan( schoolTextAppearance, 0, schoolText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        SpannableString ssBuilder2 = new SpannableString( siteText );
        TextAppearanceSpan siteTextAppearance = new TextAppearanceSpan( getCurrentView().getContext(),
                                                                        R.style.MainThemeTextAppearance_ListSubTitleTextStyle );
        ssBuilder2.setSpan( siteTextAppearance, 0, siteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        // TextUtils.concat keeps the spans of its parts, and valueOf turns the joined text back
        // into a SpannableString.
        return SpannableString.valueOf( TextUtils.concat( ssBuilder, " ", ssBuilder2 ) );
    }

    private SpannableString getSiteSpannable( String text )
    {
        SpannableString ssBuilder = new SpannableString( text );
        TextAppearanceSpan siteTextAppearance = new TextAppearanceSpan( getCurrentView().getContext(),
                                                                        R.style.MainThemeTextAppearance_ListSiteTitleTextStyle );
        ssBuilder.setSpan( siteTextAppearance, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        return ssBuilder;
    }

    @Override
    public void setDataItem( BaseListItem dataItem )
    {
        super.setDataItem( dataItem );

        Organisation dataItemOrganisation = ( ( ListItemOrganisation ) dataItem ).getOrganisation();

        if( dataItemOrganisation != null )
        {
            // Set back to VISIBLE because a reused holder may have been hidden by an earlier null
            // item.
            textView.setVisibility( View.VISIBLE );
            if( dataItemOrganisation.isSite() )
            {
                textView.setText( getSiteSpannable( dataItemOrganisation.getSiteName() ) );
            }
            else
            {
                // BufferType.SPANNABLE keeps the text spannable inside the view.
                textView.setText( getSchoolSpannable( dataItemOrganisation.getSchoolName(),
                                                      dataItemOrganisation.getSiteName() ),
                                  TextView.BufferType.SPANNABLE );
            }
        }
        else
        {
            textView.setVisibility( View.GONE );
        }
    }
}
