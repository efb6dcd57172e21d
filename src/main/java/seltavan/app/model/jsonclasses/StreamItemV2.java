/*
 * Describes one activity-stream entry as Gson reads it from JSON: where it was published and by
 * whom, its element, its links and an optional bulletin. Two checks use the bulletin,
 * hasMoreElements and ElementsCount to tell a grouped notification from a single one.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class StreamItemV2 extends BaseJsonClass {

    @Expose
    @SerializedName("ContentUrl")
    private String contentUrl;
    /**
     * Boxed types such as Integer and Boolean stay null when the key is missing, unlike int or
     * boolean.
     */
    @Expose
    @SerializedName("ElementId")
    private Integer elementId;
    @Expose
    @SerializedName("ElementType")
    private String elementType;
    @Expose
    @SerializedName("HasMoreElements")
    private Boolean hasMoreElements;
    @Expose
    @SerializedName("IconUrl")
    private String iconUrl;
    @Expose
    @SerializedName("LearningToolId")
    private Integer learningToolId;
    @Expose
    @SerializedName("LightBulletin")
    private LightBulletin lightBulletin;
    @Expose
    @SerializedName("LocationId")
    private Integer LocationId;
    @Expose
    @SerializedName("LocationTitle")
    private String locationTitle;
    @Expose
    @SerializedName("LocationType")
    private LocationType LocationType;
    @Expose
    @SerializedName("NotificationId")
    private Integer notificationId;
    @Expose
    @SerializedName("PublishedBy")
    private PersonSimple publishedBy;
    @Expose
    @SerializedName("PublishedDate")
    private DateTime publishedDate;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("Url")
    private String url;
    private int ElementsCount;


    /**
     * Gson maps the JSON strings "Course" and "Project" to these constants. Any other string gives
     * null.
     */
    public enum LocationType {
        @SerializedName("Course")
        Course,

        @SerializedName("Project")
        Project,
    }

    public String getContentUrl() {
        return contentUrl;
    }
    public Integer getElementId() {
        return elementId;
    }
    public String getElementType() {
        return elementType;
    }
    public int getElementsCount() {
        return ElementsCount;
    }

    public Boolean getHasMoreElements() {
        return hasMoreElements;
    }

    public String getIconUrl() {
        return iconUrl;
    }
    public Integer getLearningToolId() {
        return learningToolId;
    }
    public LightBulletin getLightBulletin() {
        return lightBulletin;
    }
    public Integer getLocationId() {
        return LocationId;
    }
    public String getLocationTitle() {
        return locationTitle;
    }
    public StreamItemV2.LocationType getLocationType() {
        return LocationType;
    }
    public Integer getNotificationId() {
        return notificationId;
    }
    public PersonSimple getPublishedBy() {
        return this.publishedBy;
    }

    public DateTime getPublishedDate() {
        return publishedDate;
    }

    public String getText() {
        return text;
    }
    public String getUrl() {
        return url;
    }

    /**
     * True for a grouped notification with no bulletin that reports more elements. A missing
     * hasMoreElements counts as false.
     */
    public boolean isGroupNotificationWithResources(){
        return lightBulletin==null && Boolean.TRUE.equals(hasMoreElements);
    }

    /**
     * Same as isGroupNotificationWithResources but driven by ElementsCount. With no bulletin and
     * ElementsCount 3 it returns true, and with 0 it returns false.
     */
    public boolean isGroupNotificationWithResourcesByElementCount(){
        return lightBulletin==null && ElementsCount>0;
    }

}
