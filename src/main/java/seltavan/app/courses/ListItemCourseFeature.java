/*
 * Wraps one course feature as a list row drawn with the course-feature layout and
 * ViewHolderCourseFeature. The feature is stored as passed, with no null check, and is only read
 * back through getCourseFeature.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseFeature;

public class ListItemCourseFeature extends BaseListItem {

    private CourseFeature courseFeature;

    public ListItemCourseFeature(CourseFeature courseFeature) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_feature, ViewHolderCourseFeature.class));
        this.courseFeature = courseFeature;
    }

    public CourseFeature getCourseFeature() {
        return courseFeature;
    }
}
