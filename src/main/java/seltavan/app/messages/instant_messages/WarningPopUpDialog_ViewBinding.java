/*
 * Binds the three views of a WarningPopUpDialog and routes clicks on the close button to its
 * onClick. unbind clears the fields and removes the listener, and may be called only once.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import seltavan.app.R;

public class WarningPopUpDialog_ViewBinding implements Unbinder {
  private WarningPopUpDialog target;

  /**
   * Kept so that unbind can remove the listener even after the target's field has been cleared.
   */
  private View closeDialogButtonView;

  /**
   * Uses the dialog itself as the view to search, since it inflates its own layout.
   */
  public WarningPopUpDialog_ViewBinding(WarningPopUpDialog target) {
    this(target, target);
  }

  public WarningPopUpDialog_ViewBinding(final WarningPopUpDialog target, View source) {
    this.target = target;

    target.warningPrimaryText = Utils.findRequiredViewAsType(source, R.id.warning_pop_up_text_primary, "field 'warningPrimaryText'", TextView.class);
    target.warningSecondaryText = Utils.castView(Utils.findRequiredView(source, R.id.warning_pop_up_redirect, "field 'warningSecondaryText'"), R.id.warning_pop_up_redirect, "field 'warningSecondaryText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.closeWarningPopUpButton, "field 'closeDialogButton' and method 'onClick'");
    target.closeDialogButton = Utils.castView(view, R.id.closeWarningPopUpButton, "field 'closeDialogButton'", ImageView.class);
    closeDialogButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the main
    // thread. A quick double tap therefore runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    WarningPopUpDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningPrimaryText = null;
    target.warningSecondaryText = null;
    target.closeDialogButton = null;

    // Removing the listener stops a later click from calling onClick on a dialog whose fields are
    // already null.
    closeDialogButtonView.setOnClickListener(null);
    closeDialogButtonView = null;
  }
}
