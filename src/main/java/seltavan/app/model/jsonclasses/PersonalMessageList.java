/*
 * Holds one page of personal message previews with the paging figures, plus a local
 * currentPosition that does not come from the paging data.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class PersonalMessageList extends BaseJsonClass {
    private ArrayList<PersonalMessagePreview> EntityArray;
    private int CurrentPageIndex;
    private int PageSize;
    private int Total;
    private int currentPosition;


    //autoconstructor!
    public PersonalMessageList() {

    }
    //our constructor!
    public PersonalMessageList(ArrayList<PersonalMessagePreview> personMessageList, int currentPosition) {
        this.EntityArray = personMessageList;
        this.currentPosition = currentPosition;
    }

    public int getCurrentPageIndex() {
        return this.CurrentPageIndex;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public ArrayList<PersonalMessagePreview> getEntityArray() {
        return this.EntityArray;
    }

    public int getPageSize() {
        return this.PageSize;
    }

    /**
     * Returns the same list as getEntityArray.
     */
    public ArrayList<PersonalMessagePreview> getPersonMessageList() {
        return this.EntityArray;
    }

    public int getTotal() {
        return this.Total;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
