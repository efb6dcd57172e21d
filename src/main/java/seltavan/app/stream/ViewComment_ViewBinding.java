/*
 * Binds the four child views of a ViewComment by id, checking each one's type, and nulls them on
 * unbind. A missing id or mismatched class throws during binding, and a second unbind throws
 * because the target has already been cleared.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.mainui.ImageViewCircle;

public class ViewComment_ViewBinding implements Unbinder {
    private ViewComment target;

    /**
     * Uses the comment view as its own search root, as ViewComment.init does with
     * ButterKnife.bind(this, this).
     */
    public ViewComment_ViewBinding(ViewComment target) {
        this(target, target);
    }

    public ViewComment_ViewBinding(ViewComment target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.text_view_name, "field 'name'", TextView.class);
        target.relativeTime = Utils.castView(Utils.findRequiredView(source, R.id.text_view_relative_time, "field 'relativeTime'"), R.id.text_view_relative_time, "field 'relativeTime'", TextView.class);
        target.commentText = Utils.castView(Utils.findRequiredView(source, R.id.text_view_comment, "field 'commentText'"), R.id.text_view_comment, "field 'commentText'", TextView.class);
        target.imageViewCircle = Utils.castView(Utils.findRequiredView(source, R.id.image_view_circle, "field 'imageViewCircle'"), R.id.image_view_circle, "field 'imageViewCircle'", ImageViewCircle.class);
    }

    @Override
    public void unbind() {
        ViewComment target = this.target;
        // The cleared target reference is what marks this binder as already used.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.relativeTime = null;
        target.commentText = null;
        target.imageViewCircle = null;
    }
}
