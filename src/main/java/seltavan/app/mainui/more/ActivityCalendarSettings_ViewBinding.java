/*
 * Binds calendarSettingText in ActivityCalendarSettings to the view with the same id. When no root
 * view is given, it searches the window's decor view. unbind nulls the field once; a repeated call
 * throws.
 */
package seltavan.app.mainui.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import seltavan.app.R;

public class ActivityCalendarSettings_ViewBinding implements Unbinder {
  private ActivityCalendarSettings target;

  @UiThread
  public ActivityCalendarSettings_ViewBinding(ActivityCalendarSettings target) {
    // This form searches the whole window, so setContentView must already have run, otherwise the
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCalendarSettings_ViewBinding(ActivityCalendarSettings target, View source) {
    this.target = target;

    target.calendarSettingText = Utils.findRequiredViewAsType(source, R.id.calendarSettingText, "field 'calendarSettingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCalendarSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarSettingText = null;
  }
}
