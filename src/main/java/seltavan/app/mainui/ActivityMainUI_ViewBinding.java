/*
 * Binds the five view fields of ActivityMainUI to views looked up by resource id under a root
 * view, and clears them again in unbind. The constructor fills every field at once, and unbind can
 * run only once per binding object.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import seltavan.app.R;

public class ActivityMainUI_ViewBinding implements Unbinder {
    private ActivityMainUI target;

    public ActivityMainUI_ViewBinding(ActivityMainUI target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityMainUI_ViewBinding(ActivityMainUI target, View source) {
        this.target = target;

        // Each lookup is required: it throws if no view has the id or the view is not of the
        // field's type, and the string names the field in that error.
        target.floatingActionButton = (FloatingActionButton) Utils.findRequiredViewAsType(source, R.id.floating_action_button_main_ui, "field 'floatingActionButton'", FloatingActionButton.class);
        target.viewPagerMainUI = (ViewPagerMainUI) Utils.castView(Utils.findRequiredView(source, R.id.pager_main_ui, "field 'viewPagerMainUI'"), R.id.pager_main_ui, "field 'viewPagerMainUI'", ViewPagerMainUI.class);
        target.drawerLayout = (DrawerLayout) Utils.castView(Utils.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.leftNavigationDrawer = (LeftNavigationDrawer) Utils.castView(Utils.findRequiredView(source, R.id.left_navigation_drawer, "field 'leftNavigationDrawer'"), R.id.left_navigation_drawer, "field 'leftNavigationDrawer'", LeftNavigationDrawer.class);
        target.loadingScreen = (LinearLayout) Utils.castView(Utils.findRequiredView(source, R.id.loading_parent_ll, "field 'loadingScreen'"), R.id.loading_parent_ll, "field 'loadingScreen'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ActivityMainUI target = this.target;
        if (target == null) {
            // A second call fails here because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.floatingActionButton = null;
        target.viewPagerMainUI = null;
        target.drawerLayout = null;
        target.leftNavigationDrawer = null;
        target.loadingScreen = null;
    }
}
