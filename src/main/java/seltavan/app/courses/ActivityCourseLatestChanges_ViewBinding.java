/*
 * Looks up the paginated list and the toolbar of the latest-changes layout by id with ButterKnife,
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

public class ActivityCourseLatestChanges_ViewBinding implements Unbinder {
    private ActivityCourseLatestChanges target;

    public ActivityCourseLatestChanges_ViewBinding(ActivityCourseLatestChanges target) {
        // Uses the window's decor view as the root, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityCourseLatestChanges_ViewBinding(ActivityCourseLatestChanges target, View source) {
        this.target = target;
        target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.course_latest_changes_list, "field 'listViewWithPagination'", ListViewWithPagination.class);
        target.toolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ActivityCourseLatestChanges target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.listViewWithPagination = null;
        target.toolbar = null;
    }
}
