/*
 * Fills the activity's six @BindView fields with views found by id under a root view, and unbind
 * sets them all back to null. Binding must happen after the layout is set, because each view is
 * looked up in the current view tree. A second call to unbind throws instead of clearing again.
 */
package seltavan.app.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.EditTextCustom;
import seltavan.app.common.MaxWidthRelativeLayout;

public class ActivityOrganisationSearch_ViewBinding implements Unbinder
{
    private ActivityOrganisationSearch target;

    public ActivityOrganisationSearch_ViewBinding(ActivityOrganisationSearch target)
    {
        // Uses the window's decor view as the root, so the ids are looked up in the whole view
        // tree that setContentView installed.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityOrganisationSearch_ViewBinding(ActivityOrganisationSearch target, View source)
    {
        this.target = target;

        // findRequiredView fails when the id is absent from the layout, naming the field in its
        // message; castView checks the view's type.
        target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.baseRecycleView, "field 'baseRecycleView'", BaseRecycleView.class);
        target.organisationsSearchEditText = Utils.castView(Utils.findRequiredView(source, R.id.organisationsSearchEditText, "field 'organisationsSearchEditText'"), R.id.organisationsSearchEditText, "field 'organisationsSearchEditText'", EditTextCustom.class);
        target.backgroundLinearLayout = Utils.castView(Utils.findRequiredView(source, R.id.backgroundLinearLayout, "field 'backgroundLinearLayout'"), R.id.backgroundLinearLayout, "field 'backgroundLinearLayout'", RelativeLayout.class);
        target.inputContainer = Utils.castView(Utils.findRequiredView(source, R.id.inputContainer, "field 'inputContainer'"), R.id.inputContainer, "field 'inputContainer'", MaxWidthRelativeLayout.class);
        target.seltavanLogo = Utils.castView(Utils.findRequiredView(source, R.id.seltavanLogo, "field 'seltavanLogo'"), R.id.seltavanLogo, "field 'seltavanLogo'", ImageView.class);
        target.messageEditSeparator = Utils.findRequiredView(source, R.id.messageEditSeparator, "field 'messageEditSeparator'");
    }

    @Override
    public void unbind()
    {
        ActivityOrganisationSearch target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any repeated unbind hits the check above.
        this.target = null;

        target.baseRecycleView = null;
        target.organisationsSearchEditText = null;
        target.backgroundLinearLayout = null;
        target.inputContainer = null;
        target.seltavanLogo = null;
        target.messageEditSeparator = null;
    }
}
