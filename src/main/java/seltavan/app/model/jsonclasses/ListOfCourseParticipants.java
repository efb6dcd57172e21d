/*
 * Holds one page of course participants from a paged response, with the page index, page size and
 * total. Gson fills the fields from the keys named in @SerializedName, and there are no setters.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ListOfCourseParticipants extends BaseJsonClass {

    @SerializedName("CurrentPageIndex")
    @Expose
    private Integer currentPageIndex;
    /**
     * Is null when the response has no EntityArray key.
     */
    @SerializedName("EntityArray")
    @Expose
    private List<CourseParticipant> entityArray = null;
    @SerializedName("PageSize")
    @Expose
    private Integer pageSize;
    @SerializedName("Total")
    @Expose
    private Integer total;

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }


    public List<CourseParticipant> getEntityArray() {
        return entityArray;
    }


    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotal() {
        return total;
    }

}
