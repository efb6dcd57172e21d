/*
 * Holds one course bulletin together with the id and name of its course, as a list row drawn by
 * ViewHolderCourseBulletin with the viewholder_course_bulletin layout. All three values are fixed
 * at construction.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.LightBulletin;

public class ListItemCourseBulletin extends BaseListItem {
    private final LightBulletin lightBulletin;
    private final Integer courseId;
    private final String courseName;

    public ListItemCourseBulletin(LightBulletin lightBulletin, Integer courseId, String courseName) {
        // Registration happens on every construction, and its result becomes this row's view type
        // in the base item.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_bulletin, ViewHolderCourseBulletin.class));

        this.lightBulletin = lightBulletin;
        // courseId is a boxed Integer and may be null; it is stored as given.
        this.courseId = courseId;
        this.courseName = courseName;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public LightBulletin getLightBulletin() {
        return lightBulletin;
    }
}
