/*
 * Holds a list of follow-up tasks, with page index, page size and total kept as strings. The
 * two-argument constructor sets only the list and a list position, leaving the paging values null.
 * getFollowUpTasks returns the held list itself.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class FollowUpTasks extends BaseJsonClass
{


    private String CurrentPageIndex;

    private ArrayList<FollowUpTask> EntityArray;

    private String PageSize;

    private String Total;

    /**
     * List position supplied when the object was created.
     */
    private int currentListPosition;

    public FollowUpTasks()
    {

    }

    public FollowUpTasks(int currentListPosition, ArrayList<FollowUpTask> EntityArray)
    {
        this.currentListPosition = currentListPosition;
        this.EntityArray = EntityArray;
    }

    public int getCurrentListPosition()
    {
        return currentListPosition;
    }

    public String getCurrentPageIndex()
    {
        return CurrentPageIndex;
    }


    public ArrayList<FollowUpTask> getFollowUpTasks()
    {
        return EntityArray;
    }


    public String getPageSize()
    {
        return PageSize;
    }


    public String getTotal()
    {
        return Total;
    }
}
