package seltavan.app.common;

import androidx.annotation.ColorRes;

import seltavan.app.R;

/**
 * A section title in a list. The text colour is a colour resource id.
 */
public class ListItemHeader extends BaseListItem {

    private String text;
    @ColorRes
    private int textColor = R.color.appMainColorAnthracite;

    public ListItemHeader(String text) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.view_holder_list_header, ViewHolderHeader.class));
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @ColorRes
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(@ColorRes int textColor) {
        this.textColor = textColor;
    }
}
