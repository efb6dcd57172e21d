/*
 * Holds one page of tasks with paging values kept as strings, plus a local list position.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class Tasks extends BaseJsonClass {
    private ArrayList<Task> EntityArray;
    /**
     * These paging values are strings, unlike PersonalMessageList and Sites, which use int.
     */
    private String CurrentPageIndex;
    private String PageSize;
    private String Total;

    //helper
    private int currentListPosition;

    public Tasks() {

    }

    /**
     * The currentPage argument is stored as the list position. Paging fields stay null.
     */
    public Tasks(int currentPage, ArrayList<Task> taskArrayList) {
        this.currentListPosition = currentPage;
        this.EntityArray = taskArrayList;
    }

    public int getCurrentListPosition() {
        return this.currentListPosition;
    }

    public String getCurrentPageIndex() {
        return this.CurrentPageIndex;
    }

    public String getPageSize() {
        return this.PageSize;
    }

    public ArrayList<Task> getTasks() {
        return this.EntityArray;
    }

    public String getTotal() {
        return this.Total;
    }
}
