package seltavan.app.common;

/**
 * A row that stands in a list only for a while, such as a spinner. removeTemporaryListItems takes
 * all of them out.
 */
public abstract class TemporaryListItem extends BaseListItem {

    public TemporaryListItem(int viewHolderType) {
        super(viewHolderType);
    }
}
