/*
 * Shows a list header item by setting its text and its text colour on each bind.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.TextView;

import seltavan.app.R;

class ViewHolderHeader extends BaseViewHolder
{
    private TextView textView;

    public ViewHolderHeader(View view)
    {
        super(view);

        textView = view.findViewById(R.id.text_view_list_header);
    }

    @Override
    public void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);

        ListItemHeader listItemHeader = (ListItemHeader) dataItem;

        textView.setText(listItemHeader.getText());
        // getTextColor holds a colour resource id, which is resolved through the view's Resources.
        textView.setTextColor(getCurrentView().getResources().getColor(listItemHeader.getTextColor()));

        // The text is made focusable, but any focus it holds is dropped on each bind.
        textView.setFocusable(true);
        textView.clearFocus();
    }
}
