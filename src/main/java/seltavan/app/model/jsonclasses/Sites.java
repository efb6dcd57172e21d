/*
 * Holds one page of the site list and its paging figures. Only the paging values have getters.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Sites extends BaseJsonClass {

    private int CurrentPageIndex;
    private ArrayList<Site> EntityArray;
    private int PageSize ;
    private int Total;

    public Sites(){

    }
    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getTotal() {
        return Total;
    }

}
