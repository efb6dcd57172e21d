package seltavan.app.courses;

import androidx.recyclerview.widget.DiffUtil;

import seltavan.app.common.BaseListItem;

import java.util.ArrayList;

/**
 * Diffs selectable-resource rows. Rows match when they wrap equal course resources, and their
 * contents match when those resources are equal in properties.
 */
public class ListItemCourseBulletinSelectableResourceDiffCallback extends DiffUtil.Callback {

    private final ArrayList<BaseListItem> oldItems;
    private final ArrayList<BaseListItem> newItems;

    public ListItemCourseBulletinSelectableResourceDiffCallback(ArrayList<BaseListItem> oldItems, ArrayList<BaseListItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    /**
     * The same row object, or null on both sides, counts as the same item. A null on one side or
     * differing row classes never do.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseListItem oldItem = oldItems.get(oldItemPosition);
        BaseListItem newItem = newItems.get(newItemPosition);

        if (oldItem == newItem) {
            // If the items are both null, or are the same object
            return true;
        }
        else if (newItem == null || oldItem == null || oldItem.getClass() != newItem.getClass()) {
            // If one of the items is null, or their types don't match
            return false;
        }
        else {
            // Item identity uses equals() on the wrapped resources. Content changes are judged
            // separately in areContentsTheSame.
            return (((ListItemCourseBulletinSelectableResource) oldItem).getCourseResource().equals(((ListItemCourseBulletinSelectableResource) newItem).getCourseResource()));
        }
    }

    /**
     * Runs only for rows areItemsTheSame matched. Same null and class rules, but a weaker
     * comparison.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseListItem oldItem = oldItems.get(oldItemPosition);
        BaseListItem newItem = newItems.get(newItemPosition);

        if (oldItem == newItem) {
            // If the items are both null, or are the same object
            return true;
        }
        else if (newItem == null || oldItem == null || oldItem.getClass() != newItem.getClass()) {
            // If one of the items is null, or their types don't match
            return false;
        }
        else {
            // equalsInProperties decides whether a matched row must be rebound.
            return (((ListItemCourseBulletinSelectableResource) oldItem).getCourseResource().equalsInProperties(((ListItemCourseBulletinSelectableResource) newItem).getCourseResource()));
        }
    }
}
