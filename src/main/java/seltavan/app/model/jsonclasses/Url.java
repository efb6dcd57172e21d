package seltavan.app.model.jsonclasses;

/**
 * A URL as the server answers it, e.g. a single sign-on URL.
 */
public class Url extends BaseJsonClass {
    private String Url;

    public Url() {
    }

    public String getUrl() {
        return Url;
    }
}
