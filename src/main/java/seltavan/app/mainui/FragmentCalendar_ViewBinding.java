/*
 * Binds the calendar fragment's list view: the constructor finds calendarListView in the given
 * view and stores it in the fragment, while unbind clears that field and this binder's target, so
 * a second unbind throws.
 */
package seltavan.app.mainui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

public class FragmentCalendar_ViewBinding implements Unbinder {
    private FragmentCalendar target;

    public FragmentCalendar_ViewBinding(FragmentCalendar target, View view) {
        this.target = target;
        target.listViewWithPagination = (ListViewWithPagination) Utils.findRequiredViewAsType(view, R.id.calendarListView, "field 'listViewWithPagination'", ListViewWithPagination.class);
    }

    public void unbind() {
        FragmentCalendar target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.listViewWithPagination = null;
    }
}
