/*
 * Binds the back tap area and the title text of Toolbar by required id lookup, and unbind clears
 * them.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class Toolbar_ViewBinding implements Unbinder {
    private Toolbar target;

    public Toolbar_ViewBinding(Toolbar target) {
        this(target, target);
    }

    public Toolbar_ViewBinding(Toolbar target, View source) {
        this.target = target;

        target.backTapArea = Utils.findRequiredViewAsType(source, R.id.back_tap_area, "field 'backTapArea'", LinearLayout.class);
        target.titleText = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.title_text, "field 'titleText'"), R.id.title_text, "field 'titleText'", TextView.class);
    }

    @Override
    public void unbind() {
        Toolbar target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backTapArea = null;
        target.titleText = null;
    }
}
