package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// One page of element links as returned by the API.
public class EntityListOfElementLink
{
    @Expose
    @SerializedName("EntityArray")
    private ArrayList<ElementLink> entityArray = null; // The entities in this page.

    /**
     * The counts are boxed Longs, so a value never set stays null rather than 0.
     */
    @Expose
    @SerializedName("PageSize")
    private Long pageSize;

    @Expose
    @SerializedName("Total") // The number of entities in total
    private Long total;

    @Expose
    @SerializedName("CurrentPageIndex")
    private Long currentPageIndex;

    public EntityListOfElementLink()
    {

    }

    public Long getCurrentPageIndex()
    {
        return currentPageIndex;
    }

    /**
     * Null when the page carried no array, so check before iterating.
     */
    public ArrayList<ElementLink> getEntityArray()
    {
        return entityArray;
    }

    public Long getPageSize()
    {
        return pageSize;
    }

    public Long getTotal()
    {
        return total;
    }

}
