/*
 * Holds the text of an information row and whether it belongs at the list start, registering its
 * layout with ViewHolderListInformationItem as its view type.
 */
package seltavan.app.common;

import seltavan.app.R;

public class ListItemListInformation extends BaseListItem {

    private String text;
    private boolean isStart;

    public String getText() {
        return text;
    }

    public ListItemListInformation(String information, boolean isStart) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.layout_view_holder_list_information, ViewHolderListInformationItem.class));
        this.text = information;
        this.isStart = isStart;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isStart() {
        return isStart;
    }
}
