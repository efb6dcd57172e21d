/*
 * Holds one light bulletin as read from JSON: its text, embed link, attached images, dates,
 * comment and resource counts, and the publisher. Most fields have no setter, so they are filled
 * by deserialization or keep their defaults; only the two active dates can be changed afterwards.
 * There are two ways to compare bulletins. equals and hashCode treat any two objects with the same
 * LightBulletinId as the same bulletin. equalsInProperties also checks the content, which shows
 * whether a bulletin with a known id has changed.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class LightBulletin extends BaseJsonClass {
    /**
     * Package-private and has no setter, unlike the other fields. It can be null if the JSON has
     * no images, and getAttachedImages returns this same list object.
     */
    ArrayList<LightBulletinImage> AttachedImages;
    private DateTime ActiveFromDate;
    private DateTime ActiveToDate;
    private Boolean AllowComments;
    private int CommentsCount;
    private String EmbedUrl;
    private Boolean HasResources;
    private boolean IsSubscribed;
    private Integer LightBulletinId;
    private PersonSimple PublishedBy;
    private DateTime PublishedDate;
    private int ResourcesCount;
    private String Text;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LightBulletin that = (LightBulletin) o;
        // Only the id is compared, and two null ids count as equal. For example, two objects with
        // id 7 but different Text are equal here.
        return !(LightBulletinId != null ? !LightBulletinId.equals(that.LightBulletinId) : that.LightBulletinId != null);
    }

    /**
     * Compares the id, both counts, Text, EmbedUrl, AllowComments, HasResources and the image
     * lists, and null matches only null. The dates, PublishedBy and IsSubscribed are not compared,
     * so a change to those alone still returns true.
     */
    public boolean equalsInProperties(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightBulletin that = (LightBulletin) o;

        if (ResourcesCount != that.ResourcesCount) return false;
        if (CommentsCount != that.CommentsCount) return false;
        if (LightBulletinId != null ? !LightBulletinId.equals(that.LightBulletinId) : that.LightBulletinId != null)
            return false;
        if (Text != null ? !Text.equals(that.Text) : that.Text != null) return false;
        if (EmbedUrl != null ? !EmbedUrl.equals(that.EmbedUrl) : that.EmbedUrl != null) return false;
        if (AllowComments != null ? !AllowComments.equals(that.AllowComments) : that.AllowComments != null)
            return false;
        if (HasResources != null ? !HasResources.equals(that.HasResources) : that.HasResources != null) return false;
        // The image lists are compared with ArrayList.equals, so they must have the same order,
        // and each pair of elements is compared with LightBulletinImage's equals.
        return !(AttachedImages != null ? !AttachedImages.equals(that.AttachedImages) : that.AttachedImages != null);

    }

    public DateTime getActiveFromDate() {
        return ActiveFromDate;
    }

    public void setActiveFromDate(DateTime activeFromDate) {
        ActiveFromDate = activeFromDate;
    }

    public DateTime getActiveToDate() {
        return ActiveToDate;
    }

    public void setActiveToDate(DateTime activeToDate) {
        ActiveToDate = activeToDate;
    }

    public Boolean getAllowComments() {
        return AllowComments;
    }

    public ArrayList<LightBulletinImage> getAttachedImages() {
        return AttachedImages;
    }

    public int getCommentsCount() {
        return CommentsCount;
    }

    public String getEmbedUrl() {
        return EmbedUrl;
    }

    public Boolean getHasResources() {
        return HasResources;
    }

    public Integer getLightBulletinId() {
        return LightBulletinId;
    }

    public PersonSimple getPublishedBy() {
        return PublishedBy;
    }

    public DateTime getPublishedDate() {
        return PublishedDate;
    }

    public int getResourcesCount() {
        return ResourcesCount;
    }

    public String getText() {
        return Text;
    }

    @Override
    public int hashCode() {
        // Only the id, which is all that equals compares, so copies of one bulletin hash alike. A
        // null id hashes to 0.
        return LightBulletinId != null ? LightBulletinId.hashCode() : 0;
    }

    /**
     * Returns the same boxed value as getAllowComments, which may be null, so callers that unbox
     * it to boolean must check for null first.
     */
    public Boolean isAllowComments() {
        return AllowComments;
    }

    public boolean isSubscribed() {
        return IsSubscribed;
    }
}
