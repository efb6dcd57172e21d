/*
 * Binds the four child views of the landscape element link card by id into its package-private
 * fields and clears them on unbind. The one-argument constructor uses the card itself as the root
 * to search.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class LandscapeElementLinkView_ViewBinding implements Unbinder {
    private LandscapeElementLinkView target;

    public LandscapeElementLinkView_ViewBinding(LandscapeElementLinkView view) {
        this(view, view);
    }

    public LandscapeElementLinkView_ViewBinding(LandscapeElementLinkView target, View view) {
        this.target = target;

        // Each lookup throws if the id is missing from the inflated layout.
        target.iconView = Utils.findRequiredViewAsType(view, R.id.elementlink_landscape_icon, "field 'iconView'", ImageView.class);
        // castView, given the id and field name, throws a descriptive error when the view found is
        // not a TextView. findRequiredViewAsType above does the same lookup and check in one call.
        target.titleView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_title, "field 'titleView'"), R.id.elementlink_landscape_title, "field 'titleView'", TextView.class);
        target.secondaryTextView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_secondary_text, "field 'secondaryTextView'"), R.id.elementlink_landscape_secondary_text, "field 'secondaryTextView'", TextView.class);
        target.homeworkView = Utils.castView(Utils.findRequiredView(view, R.id.elementlink_landscape_homework, "field 'homeworkView'"), R.id.elementlink_landscape_homework, "field 'homeworkView'", TextView.class);
    }

    public void unbind() {
        LandscapeElementLinkView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so a second unbind throws rather than nulling the
        // fields twice.
        this.target = null;

        target.iconView = null;
        target.titleView = null;
        target.secondaryTextView = null;
        target.homeworkView = null;
    }
}
