/*
 * Wraps a course participant as a list row drawn with the course-participant layout and
 * ViewHolderCourseParticipant. A per-row flag chosen at construction travels with it, so rows in
 * the same list can differ in whether last-visited is shown.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseParticipant;

public class ListItemCourseParticipant extends BaseListItem {

    private CourseParticipant courseParticipant;
    /**
     * Final and set only by the constructor; nothing in this class acts on it, it is only handed
     * out by showLastVisited().
     */
    private final boolean showLastVisited;

    public ListItemCourseParticipant(CourseParticipant courseParticipant, boolean showLastVisited) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_participant, ViewHolderCourseParticipant.class));
        this.courseParticipant = courseParticipant;
        this.showLastVisited = showLastVisited;
    }

    public CourseParticipant getCourseParticipant() {
        return courseParticipant;
    }

    public boolean showLastVisited() {
        return showLastVisited;
    }

}
