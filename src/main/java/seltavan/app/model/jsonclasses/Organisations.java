/*
 * Holds one page of organisations, with the page index, page size and total, all read only.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Organisations extends BaseJsonClass {
    private int CurrentPageIndex;
    private ArrayList<Organisation> EntityArray;
    private int PageSize;
    private int Total;

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    /**
     * Returns the EntityArray field under a different name. It can be null if the response had no
     * EntityArray key.
     */
    public ArrayList<Organisation> getOrganisations() {
        return EntityArray;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getTotal() {
        return Total;
    }
}
