/*
 * Holds one page of notifications, with the page index, page size and total. It is built by
 * deserialization or by the two-argument constructor.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class NotificationList extends BaseJsonClass {
    private int CurrentPageIndex;
    private ArrayList<Notification> EntityArray;
    private int PageSize;
    private int Total;

    public NotificationList() {
    }

    /**
     * Returns the same value as getCurrentPageIndex.
     */
    public int getCurrentListPosition() {
        return CurrentPageIndex;
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public ArrayList<Notification> getEntityArray() {
        return EntityArray;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getTotal() {
        return Total;
    }

    /**
     * Keeps the list passed in, not a copy. PageSize and Total stay 0.
     */
    public NotificationList(ArrayList<Notification> newList, int currentPageIndex) {
        EntityArray = newList;
        CurrentPageIndex = currentPageIndex;
    }
}
