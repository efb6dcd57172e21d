/*
 * Wires five rows of the settings screen to ActivitySettings methods: push notification settings,
 * profile picture editing, calendar settings, dark mode, and terms and privacy. Each row is looked
 * up by id, kept in a field and given a DebouncingOnClickListener that calls the matching method,
 * so repeated taps in quick succession are dropped. unbind removes every listener and drops the
 * view references, and may run only once.
 */
package seltavan.app.mainui.more;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import seltavan.app.R;

public final class ActivitySettings_ViewBinding implements Unbinder {
  private ActivitySettings target;

  /**
   * The row views are held only so that unbind can detach their listeners.
   */
  private View editProfilePictureView;

  private View pushNotificationSettingsView;

  private View calendarSettingsView;

  private View darkModeSettingsView;

  private View termsAndPrivacyView;

  @UiThread
  public ActivitySettings_ViewBinding(ActivitySettings target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySettings_ViewBinding(final ActivitySettings target, View source) {
    this.target = target;

    // One local is reused for all five lookups. Each row must exist in the layout, otherwise
    // findRequiredView throws with the method name in its message.
    View view;
    view = Utils.findRequiredView(source, R.id.settingsPushNotifications, "method 'goToPushNotificationSettings'");
    pushNotificationSettingsView = view;
    // The anonymous listeners capture the constructor parameter, which is why it is declared
    // final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToPushNotificationSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsEditProfilePicture, "method 'editProfilePicture'");
    editProfilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.editProfilePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsCalendar, "method 'goToCalendarSettings'");
    calendarSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToCalendarSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsDarkMode, "method 'darkModeSettings'");
    darkModeSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.darkModeSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsTermsAndPrivacy, "method 'goToTermsAndPrivacy'");
    termsAndPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToTermsAndPrivacy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed while its view is still held, and only then is the reference
    // dropped.
    pushNotificationSettingsView.setOnClickListener(null);
    pushNotificationSettingsView = null;
    editProfilePictureView.setOnClickListener(null);
    editProfilePictureView = null;
    calendarSettingsView.setOnClickListener(null);
    calendarSettingsView = null;
    darkModeSettingsView.setOnClickListener(null);
    darkModeSettingsView = null;
    termsAndPrivacyView.setOnClickListener(null);
    termsAndPrivacyView = null;
  }
}
