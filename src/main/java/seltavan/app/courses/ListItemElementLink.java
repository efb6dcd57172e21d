/*
 * Wraps an element link as a list row drawn with the element-link layout and
 * ViewHolderElementLink, together with a removable flag. Both constructors register the same view
 * type, so the two kinds of item share one holder.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.ElementLink;

public class ListItemElementLink extends BaseListItem {

    private ElementLink elementLink;
    /**
     * Defaults to false, so the one-argument constructor always yields a non-removable item; only
     * the two-argument constructor can set it.
     */
    private boolean removable = false;

    public ListItemElementLink(ElementLink elementLink) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_element_link, ViewHolderElementLink.class));
        this.elementLink = elementLink;
    }

    public ElementLink getElementLink() {
        return elementLink;
    }

    public boolean isRemovable() {
        return removable;
    }

    /**
     * Same view type as the one-argument constructor; it differs only by also setting removable.
     */
    public ListItemElementLink(ElementLink elementLink, boolean removable) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_element_link, ViewHolderElementLink.class));
        this.elementLink = elementLink;
        this.removable = removable;
    }
}
