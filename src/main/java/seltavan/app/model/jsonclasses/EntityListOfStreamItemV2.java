/*
 * Holds one page of stream items: the page's entities plus its index, size and overall total, each
 * tied to a JSON key by @SerializedName and marked @Expose. The fields are public and also
 * readable through getters, and the list stays null until something fills it.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityListOfStreamItemV2 extends BaseJsonClass
{
    @SerializedName("CurrentPageIndex")
    @Expose
    public Integer currentPageIndex;

    @SerializedName("EntityArray")
    @Expose
    public ArrayList<StreamItemV2> entityArray = null;

    @SerializedName("PageSize")
    @Expose
    public Integer pageSize;

    @SerializedName("Total")
    @Expose
    public Integer total;

    public Integer getCurrentPageIndex()
    {
        return currentPageIndex;
    }

    public ArrayList<StreamItemV2> getEntityArray()
    {
        return entityArray;
    }

    public Integer getPageSize()
    {
        return pageSize;
    }

    public Integer getTotal()
    {
        return total;
    }


}
