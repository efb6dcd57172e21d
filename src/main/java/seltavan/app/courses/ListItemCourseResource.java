/*
 * Wraps one course resource as a list row drawn with the course-resource layout and
 * ViewHolderCourseResource. The resource reference is final, so an item always points at the
 * resource it was built with.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseResource;

public class ListItemCourseResource extends BaseListItem {

    private final CourseResource courseResource;

    public ListItemCourseResource(CourseResource courseResource) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_resource, ViewHolderCourseResource.class));
        this.courseResource = courseResource;
    }

    public CourseResource getCourseResource() {
        return courseResource;
    }
}
