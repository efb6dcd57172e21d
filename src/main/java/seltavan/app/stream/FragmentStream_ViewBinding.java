/*
 * Binds the stream fragment's paginated list view into the fragment's field and clears it again on
 * unbind. Calling unbind a second time throws instead of passing silently.
 */
package seltavan.app.stream;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

public class FragmentStream_ViewBinding implements Unbinder {
    private FragmentStream target;

    public FragmentStream_ViewBinding(FragmentStream target, View view) {
        this.target = target;

        // The lookup throws if the id is absent under the given root or the view is not a
        // ListViewWithPagination; the quoted field name appears only in that error message.
        target.listViewWithPagination = (ListViewWithPagination) Utils.findRequiredViewAsType(view, R.id.fragment_stream_listview, "field 'listViewWithPagination'", ListViewWithPagination.class);
    }

    @Override
    public void unbind() {
        FragmentStream target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulling target before clearing the field makes any repeated unbind fail the check above.
        this.target = null;

        target.listViewWithPagination = null;
    }
}
