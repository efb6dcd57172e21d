/*
 * Connects the toolbar and list fields of ActivityCourseResources to views found by id, and clears
 * them again. The one-argument constructor searches the activity's window decor view, and a
 * missing view makes Utils.findRequiredView fail with the field description. unbind nulls both
 * fields and throws IllegalStateException if called a second time.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseResources_ViewBinding implements Unbinder {
    private ActivityCourseResources target;
    public ActivityCourseResources_ViewBinding (ActivityCourseResources target) {
        this(target, target.getWindow().getDecorView());
    }
    public ActivityCourseResources_ViewBinding (ActivityCourseResources target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.listViewWithPagination = Utils.castView(Utils.findRequiredView(source, R.id.list_view_with_pagination, "field 'listViewWithPagination'"), R.id.list_view_with_pagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
    }
    @Override public void unbind () {
        ActivityCourseResources target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.listViewWithPagination = null;
    }
}
