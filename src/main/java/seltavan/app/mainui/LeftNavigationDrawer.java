/*
 * Side navigation panel with the five main tabs, the user's name, site title and profile picture,
 * an unread count badge, and click handlers for the profile picture, web links, settings and sign
 * out. Both constructors run init, which inflates the layout, maps each tab key to its tab view id
 * and binds the fields; setCurrentTabSelected uses that map to highlight one tab. setBaseActivity
 * must be called before the handlers that use the activity: profile picture, settings and sign
 * out.
 */
package seltavan.app.mainui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.ProfilePictureChanger;
import seltavan.app.common.TextUtils;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.mainui.more.ActivitySettings;
import seltavan.app.model.ModelCache;
import seltavan.app.model.jsonclasses.Site;

import java.util.HashMap;

public class LeftNavigationDrawer extends LinearLayout {

    @BindView(R.id.tab_courses)
    ViewGroup coursesTab;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.profileImageView)
    ImageViewCircle profileImageView;
    @BindView(R.id.schoolTextView)
    TextView schoolTextView;
    @BindView(R.id.unreadMessagesCount)
    TextView unreadMessagesCount;
    private BaseActivity baseActivity;
    /**
     * Raw map from tab key to Integer view id, filled in init; a key without an entry makes
     * setCurrentTabSelected fail when it unboxes null.
     */
    HashMap tabViews = new HashMap();

    /**
     * Copies the dialog window's current attributes and sets width and height to -2, which is
     * WindowManager.LayoutParams.WRAP_CONTENT, so the window fits its content.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = -2;
        lp.height = -2;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Inflation has to come before ButterKnife.bind so the bound views exist, and the courses
     * label is set only after binding because it reads coursesTab.
     */
    private void init() {
        inflate(getContext(), R.layout.left_navigation_drawer, this);
        this.tabViews.clear();
        this.tabViews.put(ViewPagerMainUI.TabKey.HOME, R.id.tab_home);
        this.tabViews.put(ViewPagerMainUI.TabKey.COURSES, R.id.tab_courses);
        this.tabViews.put(ViewPagerMainUI.TabKey.MESSAGES, R.id.tab_messages);
        this.tabViews.put(ViewPagerMainUI.TabKey.CALENDAR, R.id.tab_calendar);
        this.tabViews.put(ViewPagerMainUI.TabKey.TASKS, R.id.tab_tasks);
        ButterKnife.bind(this, (View) this);
        ((TextView) this.coursesTab.findViewById(R.id.ic_nav_label)).setText(TextUtils.getStandardOrHigherEducationString(R.string.tab_courses));
    }

    @OnClick
    public void editProfilePicture() {
        // Uses baseActivity, so setBaseActivity must have been called first.
        ProfilePictureChanger.getInstance().openPictureDialogChooser(this.baseActivity);
        BaseActivity.sendActionEventAnalytics("Open-profile-picture-selector");
    }

    public ImageViewCircle getProfileImageView() {
        return this.profileImageView;
    }

    @OnClick
    public void goToIdeasPortal() {
        Intent intent_ideaPortal = new Intent("android.intent.action.VIEW", Uri.parse("https://ideas.edu-portal.example/"));
        intent_ideaPortal.putExtra("com.android.browser.application_id", getContext().getPackageName());
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because getContext() may not be an
        // activity context.
        intent_ideaPortal.addFlags(268435456);
        getContext().startActivity(intent_ideaPortal);
        BaseActivity.sendActionEventAnalytics("Go-to-ideas.edu-portal.example");
    }

    @OnClick
    public void goToSettings() {
        this.baseActivity.startActivity(new Intent(this.baseActivity.getApplicationContext(), ActivitySettings.class));
        // The slide transition is applied right after the start call so it covers this activity
        // switch.
        this.baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        BaseActivity.sendActionEventAnalytics("Open-settings");
    }

    @OnClick
    public void goToWeb() {
        Intent intent_web = new Intent("android.intent.action.VIEW", Uri.parse(ConfigurationSingleton.getInstance().getWebUrl()));
        intent_web.putExtra("com.android.browser.application_id", getContext().getPackageName());
        intent_web.addFlags(268435456);
        getContext().startActivity(intent_web);
        BaseActivity.sendActionEventAnalytics("Go-to-edu-portal.example");
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setCurrentTabSelected(ViewPagerMainUI.TabKey tabKey) {
        // Resolves the accent and on-surface colours from the current theme, paints the icon and
        // label of all five tabs as inactive, then repaints the selected tab's pair in the accent
        // colour, so only that tab looks active whatever was selected before.
        int ACTIVE_COLOR = ThemeUtilsKt.getThemeAttribute(getContext(), android.R.attr.colorAccent);
        int INACTIVE_COLOR = ThemeUtilsKt.getThemeAttribute(getContext(), R.attr.colorOnSurface);
        ((ImageView) findViewById(R.id.tab_home).findViewById(R.id.ic_nav)).setColorFilter(INACTIVE_COLOR);
        ((TextView) findViewById(R.id.tab_home).findViewById(R.id.ic_nav_label)).setTextColor(INACTIVE_COLOR);
        ((ImageView) findViewById(R.id.tab_courses).findViewById(R.id.ic_nav)).setColorFilter(INACTIVE_COLOR);
        ((TextView) findViewById(R.id.tab_courses).findViewById(R.id.ic_nav_label)).setTextColor(INACTIVE_COLOR);
        ((ImageView) findViewById(R.id.tab_messages).findViewById(R.id.ic_nav)).setColorFilter(INACTIVE_COLOR);
        ((TextView) findViewById(R.id.tab_messages).findViewById(R.id.ic_nav_label)).setTextColor(INACTIVE_COLOR);
        ((ImageView) findViewById(R.id.tab_calendar).findViewById(R.id.ic_nav)).setColorFilter(INACTIVE_COLOR);
        ((TextView) findViewById(R.id.tab_calendar).findViewById(R.id.ic_nav_label)).setTextColor(INACTIVE_COLOR);
        ((ImageView) findViewById(R.id.tab_tasks).findViewById(R.id.ic_nav)).setColorFilter(INACTIVE_COLOR);
        ((TextView) findViewById(R.id.tab_tasks).findViewById(R.id.ic_nav_label)).setTextColor(INACTIVE_COLOR);
        ((ImageView) findViewById(((Integer) this.tabViews.get(tabKey)).intValue()).findViewById(R.id.ic_nav)).setColorFilter(ACTIVE_COLOR);
        ((TextView) findViewById(((Integer) this.tabViews.get(tabKey)).intValue()).findViewById(R.id.ic_nav_label)).setTextColor(ACTIVE_COLOR);
    }

    public void setName(String name) {
        this.nameTextView.setText(name);
        // The site title comes from the model cache; when no site is cached, the school text keeps
        // whatever it showed before.
        Site site = (Site) ModelCache.getInstance().getModel("key_site_selected", Site.class);
        if (site != null) {
            this.schoolTextView.setText(site.getTitle());
        }
    }

    public void setUnreadMessagesCount(int count, Context context) {
        // A count of zero or less hides the badge (8 is View.GONE). Otherwise the text and an
        // accessibility description built from the same rounded count are set, and the badge is
        // made visible (0 is View.VISIBLE).
        if (count < 1) {
            this.unreadMessagesCount.setVisibility(8);
            return;
        }
        this.unreadMessagesCount.setText(TextUtils.roundToNinetyNinePlus(count));
        this.unreadMessagesCount.setContentDescription(TextUtils.roundToNinetyNinePlus(count) + " " + context.getString(R.string.accessibility_unread));
        this.unreadMessagesCount.setVisibility(0);
    }

    @OnClick
    public void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.baseActivity);
        builder.setMessage(R.string.sign_out_confirmation);
        // The cancel button has no listener and only dismisses the dialog; only the positive
        // button logs out, with reason SignOut.
        builder.setNegativeButton(this.baseActivity.getString(R.string.main_ui_cancel), null);
        builder.setPositiveButton(this.baseActivity.getString(R.string.sign_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LeftNavigationDrawer.this.baseActivity.logout(BaseActivity.LogoutReason.SignOut, null);
            }
        });
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // -2 is DialogInterface.BUTTON_NEGATIVE; focusing cancel when the dialog appears
                // makes it, not sign out, the focused action.
                View button_cancel = alert.getButton(-2);
                button_cancel.setFocusable(true);
                button_cancel.requestFocus();
            }
        });
        alert.show();
        // Resizes the window after show so it wraps its content.
        doKeepDialog(alert);
    }

    public LeftNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run init, so the layout and bindings exist as soon as the view is
        // created.
        init();
    }

    public LeftNavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
