/*
 * Connects four views of the web view screen to ActivityWebView fields and sends clicks on the
 * close button to onClickBack. The one-argument constructor searches the window's decor view, and
 * the Utils lookups fail if a view is missing or has the wrong type.
 */
package seltavan.app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import seltavan.app.R;

public class ActivityWebView_ViewBinding implements Unbinder {
    private ActivityWebView target;
    /**
     * Kept only so that unbind can remove the click listener from the same view.
     */
    private View clickBackView;

    public ActivityWebView_ViewBinding(ActivityWebView target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivityWebView_ViewBinding(final ActivityWebView target, View source) {
        this.target = target;

        target.webViewStack = Utils.findRequiredViewAsType(source, R.id.rl_web_view_stack, "field 'webViewStack'", RelativeLayout.class);
        target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_web_view, "field 'loadingProgressBar'", ProgressBar.class);
        target.openInWebBtn = Utils.findRequiredViewAsType(source, R.id.btn_open_in_web, "field 'openInWebBtn'", ImageView.class);
        target.webViewTitle = Utils.findRequiredViewAsType(source, R.id.web_view_title, "field 'webViewTitle'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.btn_close_web_view, "method 'onClickBack'");
        clickBackView = view;
        // DebouncingOnClickListener drops a tap that arrives while an earlier one is still
        // pending, so a quick burst of taps calls onClickBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClickBack(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ActivityWebView target = this.target;
        // A second unbind throws; after the first one, the fields are null and the close button no
        // longer has a listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webViewStack = null;
        target.loadingProgressBar = null;
        target.openInWebBtn = null;
        target.webViewTitle = null;

        clickBackView.setOnClickListener(null);
        clickBackView = null;
    }
}
