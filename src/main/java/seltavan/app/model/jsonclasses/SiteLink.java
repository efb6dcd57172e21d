package seltavan.app.model.jsonclasses;

/**
 * A link of the site shown in the navigation drawer.
 */
public class SiteLink extends BaseJsonClass {
    private String Title;
    private String Url;

    public SiteLink() {
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }
}
