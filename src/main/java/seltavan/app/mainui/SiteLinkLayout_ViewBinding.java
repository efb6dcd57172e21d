/*
 * Binds the siteLinkTitle view of a SiteLinkLayout into its Title field and requires that view to
 * exist as a TextView; unbind clears the field and throws IllegalStateException if called a second
 * time.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public class SiteLinkLayout_ViewBinding implements Unbinder {
  private SiteLinkLayout target;

  public SiteLinkLayout_ViewBinding(SiteLinkLayout target) {
    // The layout is its own view root, so site_link_layout must already be inflated into it.
    this(target, target);
  }

  public SiteLinkLayout_ViewBinding(SiteLinkLayout target, View source) {
    this.target = target;

    target.Title = Utils.findRequiredViewAsType(source, R.id.siteLinkTitle, "field 'Title'", TextView.class);
  }

  @Override
  public void unbind() {
    SiteLinkLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat unbind fail at the check above.
    this.target = null;

    target.Title = null;
  }
}
