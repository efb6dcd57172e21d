/*
 * Holds one page of threads as read from JSON, together with a position the caller stores and
 * reads back. getEntityArray and getInstantMessageThreads return the same list object.
 * sortMessageThreads reorders that list in place with a comparator from FragmentInstantMessages,
 * so every holder of the list sees the new order.
 */
package seltavan.app.model.jsonclasses;

import seltavan.app.messages.instant_messages.FragmentInstantMessages;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("unused")
public class InstantMessageThreadList extends BaseJsonClass
{
    private int CurrentPageIndex;
    private int PageSize;
    private int currentPosition;
    private int Total;
    private long LastReadInstantMessageId;
    private ArrayList<InstantMessageThread> EntityArray;

    public int getCurrentPageIndex()
    {
        return CurrentPageIndex;
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public int getPageSize()
    {
        return PageSize;
    }

    public int getTotal()
    {
        return Total;
    }

    public long getLastReadInstantMessageId()
    {
        return LastReadInstantMessageId;
    }

    public ArrayList<InstantMessageThread> getEntityArray()
    {
        return EntityArray;
    }

    public ArrayList<InstantMessageThread> getInstantMessageThreads()
    {
        return EntityArray;
    }

    public InstantMessageThreadList()
    {
    }

    /**
     * Keeps the given list reference rather than a copy; the paging fields stay at 0.
     */
    public InstantMessageThreadList(ArrayList<InstantMessageThread> threads, int currentPosition)
    {
        this.EntityArray = threads;
        this.currentPosition = currentPosition;
    }

    public void setCurrentPosition(int currentPosition)
    {
        this.currentPosition = currentPosition;
    }

    /**
     * EntityArray must be non-null here, which is not the case after the no-argument constructor
     * unless JSON filled it.
     */
    public void sortMessageThreads() {
        Collections.sort(EntityArray, FragmentInstantMessages.sortInstantMessageThreads());
    }
}
