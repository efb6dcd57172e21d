package seltavan.app.courses;

import androidx.recyclerview.widget.DiffUtil;

import seltavan.app.common.BaseListItem;
import seltavan.app.model.jsonclasses.LightBulletin;

import java.util.ArrayList;

/**
 * DiffUtil callback for bulletin rows. Both lists must hold only ListItemCourseBulletin, or the
 * casts below throw. The lists are kept by reference and must not change while the diff runs.
 */
public class ListItemCourseBulletinDiffCallback extends DiffUtil.Callback {
    private final ArrayList<BaseListItem> oldItems;
    private final ArrayList<BaseListItem> newItems;

    public ListItemCourseBulletinDiffCallback(ArrayList<BaseListItem> oldItems, ArrayList<BaseListItem> newItems) {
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

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldValue = oldItems.get(oldItemPosition);
        Object newValue = newItems.get(newItemPosition);

        // If both items are the same object then they have to be equal
        if (oldValue == newValue) return true;

        // If the items are not both objects or not both of valid type then they cannot be equal
        if (newValue == null || oldValue == null || oldValue.getClass() != newValue.getClass())
            return false;

        // Identity is LightBulletin.equals, so an item holding a null bulletin throws here.
        LightBulletin oldItem = ((ListItemCourseBulletin) oldValue).getLightBulletin();
        LightBulletin newItem = ((ListItemCourseBulletin) newValue).getLightBulletin();

        return oldItem.equals(newItem);
    }


    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldValue = oldItems.get(oldItemPosition);
        Object newValue = newItems.get(newItemPosition);

        // If both items are the same object then they have to be equal
        if (oldValue == newValue) return true;

        // If the items are not both objects or not both of valid type then they cannot be equal
        if (newValue == null || oldValue == null || oldValue.getClass() != newValue.getClass())
            return false;

        LightBulletin oldItem = ((ListItemCourseBulletin) oldValue).getLightBulletin();
        LightBulletin newItem = ((ListItemCourseBulletin) newValue).getLightBulletin();

        // Contents use equalsInProperties, so an item with the same identity but changed fields is
        // reported as changed rather than unchanged.
        return oldItem.equalsInProperties(newItem);
    }
}
