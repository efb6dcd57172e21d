/*
 * Shows the text of an information item in a list; each bind replaces the text.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.TextView;

import seltavan.app.R;

public class ViewHolderListInformationItem extends BaseViewHolder
{
    private final TextView textView;

    public ViewHolderListInformationItem(View view)
    {
        super(view);

        textView = (TextView) view.findViewById(R.id.text_view_warning);
    }

    @Override
    public void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);

        // The cast throws if a different item type is bound to this holder.
        ListItemListInformation listItemListInformation = (ListItemListInformation) dataItem;

        textView.setText(listItemListInformation.getText());
    }
}
