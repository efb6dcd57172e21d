/*
 * Holds one page of calendar events from a paged response, together with the page index, page size
 * and total count. Gson fills each field from the JSON key named in its @SerializedName.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ListOfCalendarEvent extends BaseJsonClass {

    @SerializedName("CurrentPageIndex")
    @Expose
    private Integer currentPageIndex;
    /**
     * Starts as null and stays null when the response has no EntityArray key, so callers must
     * check for null before they iterate.
     */
    @SerializedName("EntityArray")
    @Expose
    private List<CalendarEventCourse> entityArray = null;
    /**
     * Boxed Integers stay null when a key is absent, so a missing value can be told apart from 0.
     */
    @SerializedName("PageSize")
    @Expose
    private Integer pageSize;
    @SerializedName("Total")
    @Expose
    private Integer total;

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(Integer currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public List<CalendarEventCourse> getEntityArray() {
        return entityArray;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
