/*
 * Assigns the activity's view fields from a root view by id, and clears them again on unbind. With
 * Butter Knife's required lookups, a missing or differently typed view fails during binding
 * instead of leaving a null field.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

import org.apmem.tools.layouts.FlowLayout;

public class ActivityPersonalMessageView_ViewBinding implements Unbinder {
    private ActivityPersonalMessageView target;

    public ActivityPersonalMessageView_ViewBinding(ActivityPersonalMessageView target) {
        // The one-argument form binds against the activity window's decor view, so it has to run
        // after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityPersonalMessageView_ViewBinding(ActivityPersonalMessageView target, View source) {
        this.target = target;

        target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", TextView.class);
        target.to = Utils.castView(Utils.findRequiredView(source, R.id.to, "field 'to'"), R.id.to, "field 'to'", TextView.class);
        target.subject = Utils.castView(Utils.findRequiredView(source, R.id.subject, "field 'subject'"), R.id.subject, "field 'subject'", TextView.class);
        target.mainContentWebView = Utils.castView(Utils.findRequiredView(source, R.id.main_content_web_view, "field 'mainContentWebView'"), R.id.main_content_web_view, "field 'mainContentWebView'", WebView.class);
        target.messageDate = Utils.castView(Utils.findRequiredView(source, R.id.message_date, "field 'messageDate'"), R.id.message_date, "field 'messageDate'", TextView.class);
        target.attachmentsFlowLayout = Utils.castView(Utils.findRequiredView(source, R.id.attachmentsFlowLayout, "field 'attachmentsFlowLayout'"), R.id.attachmentsFlowLayout, "field 'attachmentsFlowLayout'", FlowLayout.class);
    }

    @Override
    public void unbind() {
        ActivityPersonalMessageView target = this.target;
        // unbind works once. A second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views, so any later access through these fields sees
        // null.
        target.from = null;
        target.to = null;
        target.subject = null;
        target.mainContentWebView = null;
        target.messageDate = null;
        target.attachmentsFlowLayout = null;
    }
}
