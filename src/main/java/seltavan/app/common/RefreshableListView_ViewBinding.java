/*
 * Binds the four child views of RefreshableListView by resource id, and unbind clears them. Each
 * lookup is required, so the constructor fails if the inflated layout lacks any of the ids.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class RefreshableListView_ViewBinding implements Unbinder {
    private RefreshableListView target;

    public RefreshableListView_ViewBinding(RefreshableListView target) {
        // Uses the view itself as the root for the id lookups, matching ButterKnife.bind(this,
        // this) in init.
        this(target, target);
    }

    public RefreshableListView_ViewBinding(RefreshableListView target, View source) {
        this.target = target;

        // findRequiredViewAsType looks the view up and casts it in one step. The other three
        // fields do the same in two calls: a required lookup, then castView.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.baseRecycleView = (BaseRecycleView) Utils.castView(Utils.findRequiredView(source, R.id.base_recycler_view, "field 'baseRecycleView'"), R.id.base_recycler_view, "field 'baseRecycleView'", BaseRecycleView.class);
        target.emptyStatePlaceholderContainer = (RelativeLayout) Utils.castView(Utils.findRequiredView(source, R.id.empty_state_placeholder_container, "field 'emptyStatePlaceholderContainer'"), R.id.empty_state_placeholder_container, "field 'emptyStatePlaceholderContainer'", RelativeLayout.class);
        target.emptyStatePlaceholderTextView = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.empty_state_placeholder_text_view, "field 'emptyStatePlaceholderTextView'"), R.id.empty_state_placeholder_text_view, "field 'emptyStatePlaceholderTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        RefreshableListView target = this.target;
        // A second unbind throws. Clearing target first makes the binding single-use.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.baseRecycleView = null;
        target.emptyStatePlaceholderContainer = null;
        target.emptyStatePlaceholderTextView = null;
    }
}
