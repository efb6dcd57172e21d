/*
 * Connects a LeftNavigationDrawer to its inflated views. The constructor looks up each view by id
 * under the source view, casts the needed ones into the drawer's fields, and attaches debounced
 * click listeners that call the drawer's handler methods. The five clicked views are kept in their
 * own fields so that unbind can detach those listeners later. unbind clears the drawer's fields
 * and the listeners and may run only once; a second call throws IllegalStateException.
 */
package seltavan.app.mainui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import seltavan.app.R;

public class LeftNavigationDrawer_ViewBinding implements Unbinder {
  private LeftNavigationDrawer target;

  private View view7f0901e8;

  private View view7f09021c;

  private View view7f090140;

  private View view7f090141;

  private View view7f090226;

  public LeftNavigationDrawer_ViewBinding(LeftNavigationDrawer target) {
    // Uses the drawer itself as the view root, so the drawer must already contain its inflated
    // children.
    this(target, target);
  }

  public LeftNavigationDrawer_ViewBinding(final LeftNavigationDrawer target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names both the field
    // and the method for that error message; the same view is both stored in a field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.profileImageView, "field 'profileImageView' and method 'editProfilePicture'");
    target.profileImageView = Utils.castView(view, R.id.profileImageView, "field 'profileImageView'", ImageViewCircle.class);
    view7f0901e8 = view;
    // A debouncing listener drops rapid repeat taps, so a double tap on the picture calls
    // editProfilePicture once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editProfilePicture();
      }
    });
    target.nameTextView = Utils.castView(Utils.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'"), R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.schoolTextView = Utils.castView(Utils.findRequiredView(source, R.id.schoolTextView, "field 'schoolTextView'"), R.id.schoolTextView, "field 'schoolTextView'", TextView.class);
    target.unreadMessagesCount = Utils.castView(Utils.findRequiredView(source, R.id.unreadMessagesCount, "field 'unreadMessagesCount'"), R.id.unreadMessagesCount, "field 'unreadMessagesCount'", TextView.class);
    target.coursesTab = Utils.castView(Utils.findRequiredView(source, R.id.tab_courses, "field 'coursesTab'"), R.id.tab_courses, "field 'coursesTab'", ViewGroup.class);
    // The settings row and the three rows after it have no field in the drawer; they are looked up
    // only to attach click handlers and are kept here only so unbind can remove them.
    view = Utils.findRequiredView(source, R.id.leftMenuSettings, "method 'goToSettings'");
    view7f09021c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftMenuIdeasPortal, "method 'goToIdeasPortal'");
    view7f090140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToIdeasPortal();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftMenuWeb, "method 'goToWeb'");
    view7f090141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftMenuSignOut, "method 'signOut'");
    view7f090226 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signOut();
      }
    });
  }

  @Override
  public void unbind() {
    LeftNavigationDrawer target = this.target;
    // target is nulled just below, so a second unbind reaches this check instead of clearing
    // everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImageView = null;
    target.nameTextView = null;
    target.schoolTextView = null;
    target.unreadMessagesCount = null;
    target.coursesTab = null;

    // Removing each listener stops these views from keeping a reference to the drawer after
    // unbinding.
    view7f0901e8.setOnClickListener(null);
    view7f0901e8 = null;
    view7f09021c.setOnClickListener(null);
    view7f09021c = null;
    view7f090140.setOnClickListener(null);
    view7f090140 = null;
    view7f090141.setOnClickListener(null);
    view7f090141 = null;
    view7f090226.setOnClickListener(null);
    view7f090226 = null;
  }
}
