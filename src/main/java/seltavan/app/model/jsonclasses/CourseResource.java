/*
 * An ElementLink plus an active flag and an add-element URL; equalsInProperties also compares
 * these two fields.
 */
package seltavan.app.model.jsonclasses;

public class CourseResource extends ElementLink {
    private Boolean Active;
    private String AddElementUrl;

    public CourseResource() {
    }

    public Boolean getActive() {
        return Active;
    }

    public String getAddElementUrl() {
        return AddElementUrl;
    }

    @Override
    public boolean equalsInProperties(Object o) {
        // The superclass call already rejects null and other classes, so the cast below cannot
        // fail; the two extra fields are then compared null-safely.
        if (!super.equalsInProperties(o)) return false;

        CourseResource that = (CourseResource) o;

        if (Active != null ? !Active.equals(that.Active) : that.Active != null) return false;
        return AddElementUrl != null ? AddElementUrl.equals(that.AddElementUrl) : that.AddElementUrl == null;

    }
}
