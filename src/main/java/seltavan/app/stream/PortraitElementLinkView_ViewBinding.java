/*
 * Binds the four child views of the portrait card, found under the landscape-named ids, into the
 * card's fields and clears them on unbind. The one-argument constructor uses the card itself as
 * the search root.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class PortraitElementLinkView_ViewBinding implements Unbinder {
    private PortraitElementLinkView target;

    public PortraitElementLinkView_ViewBinding(PortraitElementLinkView view) {
        this(view, view);
    }

    public PortraitElementLinkView_ViewBinding(PortraitElementLinkView target, View view) {
        this.target = target;

        // Each lookup throws if the id is absent from the inflated portrait layout or the view is
        // not of the expected type.
        target.iconView = Utils.findRequiredViewAsType(view, R.id.elementlink_landscape_icon, "field 'iconView'", ImageView.class);
        target.titleView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_title, "field 'titleView'"), R.id.elementlink_landscape_title, "field 'titleView'", TextView.class);
        target.secondaryTextView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_secondary_text, "field 'secondaryTextView'"), R.id.elementlink_landscape_secondary_text, "field 'secondaryTextView'", TextView.class);
        target.homeworkView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_homework, "field 'homeworkView'"), R.id.elementlink_landscape_homework, "field 'homeworkView'", TextView.class);
    }

    public void unbind() {
        PortraitElementLinkView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Target is nulled first, so a second unbind throws instead of silently succeeding.
        this.target = null;

        target.iconView = null;
        target.titleView = null;
        target.secondaryTextView = null;
        target.homeworkView = null;
    }
}
