/*
 * Holds one page of calendar events with its page index, page size and total kept as primitive
 * ints, so an unset value reads as 0 rather than null.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Events extends BaseJsonClass
{



    private int CurrentPageIndex;


    private ArrayList<CalendarEventV2> EntityArray;



    private int PageSize;

    private int Total;


    public Events()
    {

    }

    public int getCurrentPageIndex()
    {
        return CurrentPageIndex;
    }

    public ArrayList<CalendarEventV2> getEntityArray()
    {
        return EntityArray;
    }

    public int getPageSize()
    {
        return PageSize;
    }

    public int getTotal()
    {
        return Total;
    }

}
