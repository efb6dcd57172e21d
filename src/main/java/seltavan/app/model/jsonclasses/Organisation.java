/*
 * Holds one organisation entry: customer id, school and site names, and whether it is a site.
 */
package seltavan.app.model.jsonclasses;

public class Organisation extends BaseJsonClass {
    private int CustomerId;
    private boolean IsSite;
    private String SchoolName;
    private String SiteName;

    public Organisation() {
    }

    /**
     * Sets only SiteName, so CustomerId stays 0, IsSite stays false and SchoolName stays null.
     */
    public Organisation(String siteName) {
        SiteName = siteName;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getSiteName() {
        return SiteName;
    }

    public boolean isSite() {
        return IsSite;
    }

    @Override
    public String toString() {
        // Null names are printed as the word "null". For example, new Organisation() prints "0
        // null null".
        return CustomerId + " " + SchoolName + " " + SiteName;
    }
}
