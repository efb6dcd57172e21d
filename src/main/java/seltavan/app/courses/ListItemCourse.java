/*
 * Wraps a single PersonCourse as a list row that the adapter draws with ViewHolderCourse and the
 * viewholder_course layout.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ListItemCourse extends BaseListItem {
    private final PersonCourse courseItem;

    public ListItemCourse(PersonCourse item) {
        // The value from registering that layout with ViewHolderCourse is handed to the base item,
        // tying every course row to that view holder.
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course, ViewHolderCourse.class));
        courseItem = item;
    }

    public PersonCourse getCourseItem() {
        return courseItem;
    }
}
