/*
 * Looks up the toolbar and the paginated list of the course events layout by id with ButterKnife,
 * assigns them to the activity's fields, and clears them on unbind. Because the lookups are
 * required, a missing or mistyped view fails at bind time.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseEvents_ViewBinding implements Unbinder {
    private ActivityCourseEvents target;

    public ActivityCourseEvents_ViewBinding(ActivityCourseEvents target) {
        // Uses the window's decor view as the root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityCourseEvents_ViewBinding(ActivityCourseEvents target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.course_events_toolbar, "field 'toolbar'", Toolbar.class);
        target.listViewWithPagination = Utils.castView(Utils.findRequiredView(source, R.id.course_events_list, "field 'listViewWithPagination'"), R.id.course_events_list, "field 'listViewWithPagination'", ListViewWithPagination.class);
    }

    @Override
    public void unbind() {
        ActivityCourseEvents target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.listViewWithPagination = null;
    }
}
