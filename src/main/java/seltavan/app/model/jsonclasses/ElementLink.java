/*
 * Describes a link to a course element: its id, type, URLs, icon, learning tool id, title and
 * homework flag. It also carries a location type and a location id, which are set through setters.
 * equals identifies links by ElementId alone, while equalsInProperties compares most of the
 * fields. CourseResource extends both.
 */
package seltavan.app.model.jsonclasses;

public class ElementLink extends BaseJsonClass {

    private Long ElementId;
    private String ContentUrl;
    private String ElementType;
    private String IconUrl;
    private Integer LearningToolId;
    private String Title;
    private String Url;
    private boolean Homework;
    /**
     * locationType and locationId are the only fields with setters here, and neither takes part in
     * either comparison.
     */
    private StreamItemV2.LocationType locationType;
    private Integer locationId;

    public ElementLink() {
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public Long getElementId() {
        return ElementId;
    }

    public String getElementType() {
        return ElementType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an ElementLink never equals a CourseResource with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;

        ElementLink that = (ElementLink) o;

        // Two links whose ElementId is null are equal.
        return ElementId != null ? ElementId.equals(that.ElementId) : that.ElementId == null;

    }

    /**
     * Compares id, type, Url, ContentUrl, IconUrl, LearningToolId and Homework null-safely. Title
     * and the location fields are ignored, so links that differ only in title count as equal.
     */
    public boolean equalsInProperties(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ElementLink that = (ElementLink) o;

        if (ElementId != null ? !ElementId.equals(that.ElementId) : that.ElementId != null) return false;
        if (ElementType != null ? !ElementType.equals(that.ElementType) : that.ElementType != null)
            return false;
        if (Url != null ? !Url.equals(that.Url) : that.Url != null) return false;
        if (ContentUrl != null ? !ContentUrl.equals(that.ContentUrl) : that.ContentUrl != null)
            return false;
        if (IconUrl != null ? !IconUrl.equals(that.IconUrl) : that.IconUrl != null) return false;
        if (LearningToolId != null ? !LearningToolId.equals(that.LearningToolId) : that.LearningToolId != null)
            return false;

        // A primitive boolean, compared directly with no null case.
        return Homework == that.Homework;

    }


    public String getIconUrl() {
        return IconUrl;
    }

    public Integer getLearningToolId() {
        return LearningToolId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public StreamItemV2.LocationType getLocationType() {
        return locationType;
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }

    public boolean isHomework() {
        return Homework;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public void setLocationType(StreamItemV2.LocationType locationType) {
        this.locationType = locationType;
    }
}
