package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A new bulletin of a course, with the elements it links to and the period it is shown in (either
 * date may be null).
 */
public class LightBulletinAddInputDataV1 extends BaseJsonClass {
    private int CourseId;
    private String Text;
    private boolean AllowComments;
    private ArrayList<Long> ElementIds;
    private DateTime ActiveFromDate;
    private DateTime ActiveToDate;

    public LightBulletinAddInputDataV1(int courseId, String text, boolean allowComments, ArrayList<Long> elementIds,
                                       DateTime activeFromDate, DateTime activeToDate) {
        this.CourseId = courseId;
        this.Text = text;
        this.AllowComments = allowComments;
        this.ElementIds = elementIds;
        this.ActiveFromDate = activeFromDate;
        this.ActiveToDate = activeToDate;
    }
}
