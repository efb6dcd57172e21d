/*
 * Holds a course resource as a list row with a selection flag, drawn by
 * ViewHolderCourseBulletinSelectableResource. The resource is fixed at construction, while the
 * flag can be changed later through setSelected, so the selection is stored on the item.
 */
package seltavan.app.courses;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.CourseResource;

public class ListItemCourseBulletinSelectableResource extends BaseListItem {
    private final CourseResource courseResource;
    /**
     * This is the item's only mutable field; it starts at the value passed to the constructor and
     * changes only through setSelected.
     */
    private boolean isSelected;

    public ListItemCourseBulletinSelectableResource(CourseResource courseResource, boolean isSelected) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.viewholder_course_bulletin_selectable_resource, ViewHolderCourseBulletinSelectableResource.class));

        this.courseResource = courseResource;
        this.isSelected = isSelected;
    }

    public CourseResource getCourseResource() {
        return courseResource;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
