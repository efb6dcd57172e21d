/*
 * Attaches the toolbar view from the inflated layout to the activity's toolbar field and clears it
 * again on unbind. The one-argument constructor searches the window's decor view. unbind may run
 * only once; a second call throws IllegalStateException.
 */
package seltavan.app.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ActivityDisplayMedia_ViewBinding implements Unbinder {
    private ActivityDisplayMedia target;

    public ActivityDisplayMedia_ViewBinding(ActivityDisplayMedia target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivityDisplayMedia_ViewBinding(ActivityDisplayMedia target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ActivityDisplayMedia target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
