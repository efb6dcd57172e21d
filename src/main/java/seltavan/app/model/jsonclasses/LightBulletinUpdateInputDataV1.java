/*
 * Describes changes to an existing bulletin through two constructors. The short one sets only the
 * id, the images and the active period. The full one chains to it and then sets the rest.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Changes to a bulletin. Fields left null are left as they are; the images, when given, replace
 * the attached image.
 */
public class LightBulletinUpdateInputDataV1 extends BaseJsonClass {
    private long LightBulletinId;
    private ArrayList<Long> ElementIdsToDetach;
    /**
     * Boxed so the short constructor leaves DeleteAttachedImage and AllowComments null, which
     * counts as unchanged. The full constructor always sets both by autoboxing its primitive
     * arguments.
     */
    private Boolean DeleteAttachedImage;
    private String Text;
    private ArrayList<Long> ElementIdsToAttach;
    private ArrayList<LightBulletinInputImageDataV1> Images;
    private Boolean AllowComments;
    private DateTime ActiveFromDate;
    private DateTime ActiveToDate;

    /**
     * The text and both element id lists stay null here, so only the images and the dates carry
     * values.
     */
    public LightBulletinUpdateInputDataV1(long lightBulletinId, ArrayList<LightBulletinInputImageDataV1> images,
                                          DateTime activeFromDate, DateTime activeToDate) {
        this.LightBulletinId = lightBulletinId;
        this.Images = images;
        this.ActiveFromDate = activeFromDate;
        this.ActiveToDate = activeToDate;
    }

    public LightBulletinUpdateInputDataV1(long lightBulletinId, ArrayList<Long> elementIdsToDetach, boolean deleteAttachedImage,
                                          String text, ArrayList<Long> elementIdsToAttach,
                                          ArrayList<LightBulletinInputImageDataV1> images, boolean allowComments,
                                          DateTime activeFromDate, DateTime activeToDate) {
        // Chaining first sets the id, images and dates in one place; the remaining fields are set
        // after it.
        this(lightBulletinId, images, activeFromDate, activeToDate);
        this.ElementIdsToDetach = elementIdsToDetach;
        this.DeleteAttachedImage = deleteAttachedImage;
        this.Text = text;
        this.ElementIdsToAttach = elementIdsToAttach;
        this.AllowComments = allowComments;
    }
}
