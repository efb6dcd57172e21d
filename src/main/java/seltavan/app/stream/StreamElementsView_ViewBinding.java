/*
 * Fills the bound view fields of a StreamElementsView by looking up each id in a source view and
 * checking its type, and clears them again on unbind. Utils.findRequiredView throws an exception
 * when an id is missing from the inflated layout, so the layout must contain all five views.
 * unbind may be called once; a second call throws because the target reference has already been
 * cleared.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class StreamElementsView_ViewBinding implements Unbinder {
    private StreamElementsView target;

    /**
     * The view itself is both the target and the tree searched, matching ButterKnife.bind(this,
     * this) in StreamElementsView.init.
     */
    public StreamElementsView_ViewBinding(StreamElementsView target) {
        this(target, target);
    }

    public StreamElementsView_ViewBinding(StreamElementsView target, View source) {
        this.target = target;

        // Each lookup also checks the found view against the field's type, so a layout element of
        // the wrong class fails here rather than at first use.
        target.landscapeElementLinkView1 = Utils.findRequiredViewAsType(source, R.id.landscape_element_link_view1, "field 'landscapeElementLinkView1'", LandscapeElementLinkView.class);
        target.landscapeElementLinkView2 = Utils.castView(Utils.findRequiredView(source, R.id.landscape_element_link_view2, "field 'landscapeElementLinkView2'"), R.id.landscape_element_link_view2, "field 'landscapeElementLinkView2'", LandscapeElementLinkView.class);
        target.landscapeElementLinkView3Hint = Utils.findRequiredView(source, R.id.landscape_element_link_view3_hint, "field 'landscapeElementLinkView3Hint'");
        target.portraitElementLinkViewScrollView = Utils.castView(Utils.findRequiredView(source, R.id.portrait_element_link_view_scroll_view, "field 'portraitElementLinkViewScrollView'"), R.id.portrait_element_link_view_scroll_view, "field 'portraitElementLinkViewScrollView'", HorizontalScrollView.class);
        target.portraitElementLinkViewLayout = Utils.castView(Utils.findRequiredView(source, R.id.portrait_element_link_view_layout, "field 'portraitElementLinkViewLayout'"), R.id.portrait_element_link_view_layout, "field 'portraitElementLinkViewLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        StreamElementsView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.landscapeElementLinkView1 = null;
        target.landscapeElementLinkView2 = null;
        target.landscapeElementLinkView3Hint = null;
        target.portraitElementLinkViewScrollView = null;
        target.portraitElementLinkViewLayout = null;
    }
}
