/*
 * Holds one page of the user's courses, with the page index, page size and total. It can be
 * deserialized or built locally through the constructor and then changed through its setters.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ListOfCourses extends BaseJsonClass {
    private int CurrentPageIndex;
    private ArrayList<PersonCourse> EntityArray;
    private int PageSize;
    private int Total;

    /**
     * Keeps the list passed in, not a copy. PageSize and Total stay 0 until setPageSize and
     * setTotal are called.
     */
    public ListOfCourses(ArrayList<PersonCourse> courseArrayList, int currentPageIndex) {
        EntityArray = courseArrayList;
        CurrentPageIndex = currentPageIndex;
    }

    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        CurrentPageIndex = currentPageIndex;
    }

    public ArrayList<PersonCourse> getEntityArray() {
        return EntityArray;
    }

    public void setEntityArray(ArrayList<PersonCourse> entityArray) {
        EntityArray = entityArray;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }
}
