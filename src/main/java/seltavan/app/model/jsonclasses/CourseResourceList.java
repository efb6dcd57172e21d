/*
 * One page of course resources, with its page index, page size and overall total, each mapped to a
 * Gson key.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CourseResourceList extends BaseJsonClass {

    @Expose
    @SerializedName("CurrentPageIndex")
    private Integer currentPageIndex;
    @Expose
    @SerializedName("PageSize")
    private Integer pageSize;
    @Expose
    @SerializedName("Total")
    private Integer total;
    /**
     * Stays null when nothing sets it, so callers must check before iterating. Its size is not
     * checked against pageSize or total.
     */
    @Expose
    @SerializedName("EntityArray")
    private ArrayList<CourseResource> entityArray = null;

    public CourseResourceList() {
    }

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }

    public ArrayList<CourseResource> getEntityArray() {
        return entityArray;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotal() {
        return total;
    }

}
