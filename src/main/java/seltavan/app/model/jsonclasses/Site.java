/*
 * Models an entry in the site list. Entries from the two-string and no-argument constructors are
 * marked touchable. An entry made from a title alone is marked not touchable, keeps only a display
 * text and has no base URL.
 */
package seltavan.app.model.jsonclasses;

/**
 * A Site doesn't necessarily has to be touchable.
 */
public class Site extends BaseJsonClass {
    private String BaseUrl;
    private int CustomerId;
    private String ShortName;
    private String Title;
    private boolean IsPersonalRestApiEnabled;
    private boolean ShowCustomerInDropdownList;
    private boolean isTouchable;

    /**
     * Fills title, short name and URL; CustomerId stays 0 and both boolean options stay false.
     */
    public Site(String title, String shortname, String baseUrl) {
        super();
        this.isTouchable = true;
        this.Title = title;
        this.ShortName = shortname;
        this.BaseUrl = baseUrl;
    }

    /**
     * ShortName copies the title and BaseUrl stays null, so this entry carries only display text.
     */
    public Site(String title) {
        this.isTouchable = false;
        this.Title = title;
        this.ShortName = title;
    }

    /**
     * Sets isTouchable to true, which the field's false default would not do.
     */
    public Site() {
        this.isTouchable = true;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getTitle() {
        return Title;
    }

    public boolean isPersonalRestApiEnabled() {
        return IsPersonalRestApiEnabled;
    }

    public boolean isShowCustomerInDropdownList() {
        return ShowCustomerInDropdownList;
    }

    /**
     * Returns true for every site; nothing in this class hides any.
     */
    public boolean shouldBeDisplayed() {
        return true;
    }

    public boolean isTouchable() {
        return this.isTouchable;
    }

    @Override
    public String toString() {
        return this.Title;
    }
}
