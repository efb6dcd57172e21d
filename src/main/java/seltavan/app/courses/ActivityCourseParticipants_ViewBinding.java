/*
 * Connects the views of ActivityCourseParticipants to its three view fields and disconnects them
 * again. The one-argument constructor uses the activity's window decor view as the search root,
 * and the two-argument one looks up each view by id and casts it. Utils.findRequiredView fails
 * with the field description when a view is missing from the layout. unbind clears the fields and
 * may run only once, throwing IllegalStateException on a second call.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseParticipants_ViewBinding implements Unbinder {
    private ActivityCourseParticipants target;
    public ActivityCourseParticipants_ViewBinding (ActivityCourseParticipants target) {
        this(target, target.getWindow().getDecorView());
    }
    public ActivityCourseParticipants_ViewBinding (ActivityCourseParticipants target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_participants, "field 'toolbar'", Toolbar.class);
        target.listViewWithPagination = Utils.castView(Utils.findRequiredView(source, R.id.list_view_with_pagination_participants, "field 'listViewWithPagination'"), R.id.list_view_with_pagination_participants, "field 'listViewWithPagination'", ListViewWithPagination.class);
        target.backButton = Utils.castView(Utils.findRequiredView(source, R.id.back_button, "field 'backButton'"), R.id.back_button, "field 'backButton'", LinearLayout.class);
    }
    @Override public void unbind () {
        ActivityCourseParticipants target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.listViewWithPagination = null;
        target.backButton = null;
    }
}
