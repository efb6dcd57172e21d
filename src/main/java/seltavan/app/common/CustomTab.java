package seltavan.app.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import seltavan.app.R;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.Log;

public class CustomTab {

    private static final String KEY_NOTIFICATION_TABS = "tab_notification_key_";

    private BaseFragment baseFragment;
    private int drawableResource;
    private TabLayout.Tab tab;
    private TextView notificationText;
    private ViewPagerMainUI.TabKey tabKey;

    private int position;
    private String title;
    private String keyNotificationStorage;
    private Context context;

    public CustomTab(Context context, int position, int drawableResource, String
            title, BaseFragment baseFragment, ViewPagerMainUI.TabKey tabKey) {
        this.context = context;
        this.position = position;
        this.drawableResource = drawableResource;
        this.title = title;
        this.baseFragment = baseFragment;
        this.tabKey = tabKey;

        // The storage key is built from the lowercased title. Titles that differ only in case
        // share one stored count, and a changed title reads a new key that starts at 0.
        keyNotificationStorage = KEY_NOTIFICATION_TABS + title.toLowerCase();
    }

    private int getNotificationNumberFromStorage() {
        return PreferencesController.getInstance().getUserPrefs().getInt(keyNotificationStorage, 0);
    }

    private void saveNotificationNumberToStorage(int notificationNumberToSave) {
        PreferencesController.getInstance().getUserPrefs().edit().putInt(keyNotificationStorage,
                notificationNumberToSave).apply();
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public int getPosition() {
        return position;
    }

    public ViewPagerMainUI.TabKey getTabKey() {
        return tabKey;
    }

    public TabLayout.Tab getTab() {
        return tab;
    }

    public String getTitle() {
        return title;
    }


    /**
     * setTabLayoutTab must run first; until then tab is null.
     */
    public void setNotificationNumber(int numberOfNotifications) {


        // Zero or negative counts show the bare title.
        if (numberOfNotifications < 1) {
            tab.setText(getTitle());
            tab.setContentDescription(getTitle());
        } else {

            SpannableStringBuilder newUnreadCount = new SpannableStringBuilder()
                    .append(getTitle()).append(" (")
                    .append(TextUtils.roundToNinetyNinePlus(numberOfNotifications) + ")");

            tab.setText(newUnreadCount);
            tab.setContentDescription(newUnreadCount + context.getString(R.string
                    .notification_tab_content_description));
        }

        // The count is stored even when it is below 1, so a later setTabLayoutTab restores exactly
        // the last value.
        saveNotificationNumberToStorage(numberOfNotifications);
    }

    public void setTabLayoutTab(TabLayout.Tab tab) {
        this.tab = tab;

        // Without a custom view the error is logged, but the stored count is still applied to the
        // tab itself.
        if (tab.getCustomView() != null) {
            TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.text_view_tab);
            tabText.setText(getTitle());
        } else {
            Log.appError("Cannot set custom view on tab, returned null. Tab title: " + getTitle());
        }
        // Restores the count stored for this title, or 0 if none is stored.
        setNotificationNumber(getNotificationNumberFromStorage());
    }
}
