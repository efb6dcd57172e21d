package seltavan.app.mainui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.CustomTab;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.FragmentCourses;
import seltavan.app.mainui.tasks_tab.FragmentTasks;
import seltavan.app.messages.instant_messages.FragmentInstantMessages;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.stream.FragmentStream;
import seltavan.app.utility.IntegerIncrementer;
import seltavan.app.utility.Log;

import java.util.ArrayList;

/**
 * ViewPager whose pages are the fragments held in uiTabs. A tab's position must equal its index in
 * uiTabs, because both the adapter and applyTabSelection look tabs up by position.
 */
public class ViewPagerMainUI extends ViewPager
{
    /**
     * Drawable alpha runs from 0 to 255, so the selected icon is fully opaque and unselected icons
     * are dimmed to 90.
     */
    private static final int TAB_SELECTED_ALPHA = 255;
    private static final int TAB_UNSELECTED_ALPHA = 90;
    /**
     * Filled only by init, in tab-position order. Calling init a second time would append a second
     * set of tabs.
     */
    private final ArrayList<CustomTab> uiTabs = new ArrayList<>();
    private ActivityMainUI activityMainUI;
    /**
     * Null until init selects the first tab.
     */
    private TabKey currentTabSelected;

    public ViewPagerMainUI(Context context)
    {
        super(context);
    }

    public ViewPagerMainUI(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Adds the messages tab: personal messages when the user can only access those,
     * otherwise instant messages. Nothing is added without a profile.
     *
     * @param personProfile the profile of the current user
     * @param counter       the counter of the tab positions
     */
    private void addMessagingTab(final PersonProfile personProfile, IntegerIncrementer counter)
    {
        // Without a profile the counter is not advanced, so later tabs move down one place. For
        // example, calendar is at position 3 with a profile and at 2 without one.
        if (null != personProfile)
        {

            // Personal messages only when they are allowed and instant messages are not. A profile
            // with both or with neither gets instant messages.
            if (personProfile.isCanAccessPersonalMessageSystem() && !personProfile.isCanAccessInstantMessageSystem())
            {
                this.uiTabs.add(new CustomTab(activityMainUI, counter.getAndIncrease(), R.drawable.ic_tab_personal_messages, getResources().getString(R.string.tab_messages).toUpperCase(), new FragmentPersonalMessages(), TabKey.MESSAGES));
            }
            else
            {
                this.uiTabs.add(new CustomTab(activityMainUI, counter.getAndIncrease(), R.drawable.ic_tab_instant_messages, getResources().getString(R.string.tab_messages).toUpperCase(), new FragmentInstantMessages(), TabKey.MESSAGES));
            }
        }
    }

    /**
     * Lets a messages fragment of the given tab attach the floating action button
     *
     * @param currentTab the tab whose fragment is checked
     */
    private void resetFloatingActionButtonOf(final CustomTab currentTab)
    {
        if (currentTab.getBaseFragment() instanceof FragmentInstantMessages)
        {
            FragmentInstantMessages fragmentInstantMessages = (FragmentInstantMessages) currentTab.getBaseFragment();
            fragmentInstantMessages.setFloatingActionButton(activityMainUI);
        }
        else if (currentTab.getBaseFragment() instanceof FragmentPersonalMessages)
        {
            FragmentPersonalMessages fragmentPersonalMessages = (FragmentPersonalMessages) currentTab.getBaseFragment();
            fragmentPersonalMessages.setFloatingActionButton(activityMainUI);
        }
    }

    /**
     * Apply the changes in the UI we do when changing to a new Tab
     *
     * @param selectedTAB the key of the tab that gets selected
     * @param uiTab       the tab to update
     */
    private void applyTabSelection(TabKey selectedTAB, CustomTab uiTab)
    {

        // Tabs without a fragment are skipped entirely, and their icon is not dimmed.
        if (uiTab.getBaseFragment() != null)
        {
            Drawable icon = uiTab.getTab().getIcon();

            if (null != icon)
            {
                // Every icon is dimmed first and only the matching one is raised back to full, so
                // exactly one icon stays highlighted.
                icon.setAlpha(TAB_UNSELECTED_ALPHA);
            }

            if (selectedTAB == uiTab.getTabKey())
            {
                // Tell the fragment that it is shown in the view pager
                uiTab.getBaseFragment().onFragmentViewPagerResume();

                // We need to assign the current selected tab
                ViewPagerMainUI.this.setCurrentTabSelected(uiTabs.get(uiTab.getPosition()).getTabKey());
                if (null != icon)
                {
                    icon.setAlpha(TAB_SELECTED_ALPHA);
                }
                super.setCurrentItem(uiTab.getPosition());
            }
        }
    }

    /**
     * Pauses the fragment of the tab that got unselected
     *
     * @param unselectedTab the tab of the layout that got unselected
     * @param uiTab         the tab to check
     */
    private static void applyTabUnselection(TabLayout.Tab unselectedTab, CustomTab uiTab)
    {

        if (uiTab.getBaseFragment() != null)
        {

            // Tabs are matched by position, not by the TabLayout.Tab instance.
            if (uiTab.getPosition() == unselectedTab.getPosition())
            {
                uiTab.getBaseFragment().onFragmentViewPagerPause();
            }
        }
    }

    public ViewPagerMainUI init(ActivityMainUI activityMainUI)
    {
        this.activityMainUI = activityMainUI;
        // Add the fragment that we want to be visible on the UI for every of our tabs
        final IntegerIncrementer tabPositionCounter = new IntegerIncrementer(0);

        // The positions of the tabs are counted from 0 in the order they are added
        this.uiTabs.add(new CustomTab(activityMainUI, tabPositionCounter.getAndIncrease(), R.drawable.ic_tab_home, getResources().getString(R.string.tab_home).toUpperCase(), new FragmentStream(), TabKey.HOME));
        this.uiTabs.add(new CustomTab(activityMainUI, tabPositionCounter.getAndIncrease(), R.drawable.ic_tab_courses, TextUtils.getStandardOrHigherEducationString(R.string.tab_courses).toUpperCase(), new FragmentCourses(), TabKey.COURSES));

        // Personal or instant messages, depending on what the profile may access
        addMessagingTab(PersonManager.getPersonProfile(), tabPositionCounter);

        this.uiTabs.add(new CustomTab(activityMainUI, tabPositionCounter.getAndIncrease(), R.drawable.ic_tab_calendar, getResources().getString(R.string.tab_calendar).toUpperCase(), new FragmentCalendar(), TabKey.CALENDAR));
        this.uiTabs.add(new CustomTab(activityMainUI, tabPositionCounter.getAndIncrease(), R.drawable.ic_tab_tasks, getResources().getString(R.string.tab_tasks).toUpperCase(), new FragmentTasks(), TabKey.TASKS));

        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter's count.
        setAdapter(new FragmentPagerAdapter(activityMainUI.getSupportFragmentManager(), 0));

        //BIND WITH TABLAYOUT
        TabLayout mainTabLayout = activityMainUI.findViewById(R.id.mainTabLayout);
        mainTabLayout.setupWithViewPager(this);

        for (final CustomTab currentTab : uiTabs)
        {
            // getTabAt returns null for a position with no tab. That tab then keeps no layout tab
            // and gets no title.
            TabLayout.Tab viewPagerTab = mainTabLayout.getTabAt(currentTab.getPosition());
            // we assign the Tab.getLayout instance to our Object this way we can easily reference the layout icon and other properties
            currentTab.setTabLayoutTab(viewPagerTab);

            if (null != viewPagerTab)
            {
                // The adapter provides no page titles, so the titles are set here.
                viewPagerTab.setText(currentTab.getTitle());
            }
        }

        mainTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {

            @Override
            public void onTabReselected(TabLayout.Tab pressedTabMain)
            {
                // Reselecting runs the selection again, so the fragment gets
                // onFragmentViewPagerResume once more. No analytics event is sent for it.
                ViewPagerMainUI.selectTab(ViewPagerMainUI.this, getTabKeyFromTab(pressedTabMain).getTabKey());
            }

            @Override
            public void onTabSelected(TabLayout.Tab pressedTabMain)
            {
                CustomTab clickedTab = getTabKeyFromTab(pressedTabMain);
                BaseActivity.sendActionEventAnalytics("User-selected-tab: " + clickedTab.getTabKey().toString());
                ViewPagerMainUI.selectTab(ViewPagerMainUI.this, clickedTab.getTabKey());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab pressedTabMain)
            {
                ViewPagerMainUI.unselectTab(ViewPagerMainUI.this, pressedTabMain);
            }
        });

        // Keep all the pages alive off screen
        setOffscreenPageLimit(uiTabs.size());
        // Set the first tab by defult to be active
        tabSelected(this.uiTabs.get(0).getTabKey());
        return this;
    }

    public class FragmentPagerAdapter extends PagerAdapter
    {
        private final FragmentManager fragmentManager;
        private SparseArray<Fragment> fragments;
        private FragmentTransaction curTransaction;

        /**
         * The behavior argument is ignored.
         */
        public FragmentPagerAdapter(FragmentManager fragmentManager, int behavior)
        {
            this(fragmentManager);
        }

        private FragmentPagerAdapter(FragmentManager fragmentManager)
        {
            this.fragmentManager = fragmentManager;
            this.fragments = new SparseArray<>();
        }

        private Fragment getItem(int theInt)
        {
            return ((CustomTab) getUiTabs(ViewPagerMainUI.this).get(theInt)).getBaseFragment();
        }

        @SuppressLint("CommitTransaction")
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position)
        {
            // The same fragment instance from uiTabs is handed out each time its page is created.
            Fragment fr = getItem(position);
            // A single transaction collects every add and remove of one update pass; finishUpdate
            // commits it.
            if (curTransaction == null)
            {
                curTransaction = fragmentManager.beginTransaction();
            }
            // Tag is built from the position, for example "fragment:2".
            Fragment restored = fragmentManager.findFragmentByTag("fragment:" + position);
            if (restored != null && restored != fr)
            {
                curTransaction.remove(restored);
            }
            curTransaction.add(viewGroup.getId(), fr, "fragment:" + position);
            fragments.put(position, fr);
            return fr;
        }

        @SuppressLint("CommitTransaction")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (curTransaction == null)
            {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.remove(fragments.get(position));
            fragments.remove(position);
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            if (curTransaction != null)
            {
                // Allowing state loss keeps a commit made after the state was saved from throwing,
                // but that change may be missing after a restore.
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                // Runs the adds now, so fragment views exist before isViewFromObject compares
                // them.
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getCount()
        {
            return getUiTabs(ViewPagerMainUI.this).size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
        {
            // A page is matched by its fragment's root view, which stays null until the fragment
            // has created it.
            return ((Fragment) o).getView() == view;
        }
    }

    public CustomTab getTabKeyFromTab(final TabLayout.Tab tabToTest)
    {
        for (final CustomTab customTab : uiTabs)
        {
            // Compares by identity with the tab stored during init. An unknown tab yields null.
            if (customTab.getTab() == tabToTest)
            {
                return customTab;
            }
        }
        return null;
    }

    public TabKey getCurrentTabSelected()
    {
        return currentTabSelected;
    }

    public void setCurrentTabSelected(TabKey currentTabSelected)
    {
        this.currentTabSelected = currentTabSelected;
        // Keeps the drawer in step with the pager. init must have set activityMainUI first.
        activityMainUI.leftNavigationDrawer.setCurrentTabSelected(this.currentTabSelected);
    }

    /**
     * Raw list, so callers cast its elements to CustomTab.
     */
    public static ArrayList getUiTabs(ViewPagerMainUI viewPagerMainUI)
    {
        return viewPagerMainUI.uiTabs;
    }

    /**
     * Return a tab by it's key making this more safe than having to figure out which Tabs is selected.
     *
     * @param tabKey a key that reprsents each tab of the viewpager
     * @return the tab or null the TABKEY was invalid.
     */
    public CustomTab getTabByName(TabKey tabKey)
    {
        for (CustomTab tab : this.uiTabs)
        {
            if (tab.getTabKey() == tabKey)
            {
                return tab;
            }
        }

        // Reached, for example, for MESSAGES when no profile added that tab. A null key throws
        // here.
        Log.appError("Invalid tab key of " + tabKey.name());
        return null;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The messages fragment attaches the floating action button again each time the pager is
        // attached to a window.
        resetFloatingActionButton();
    }

    /**
     * Refreshes the fragments of all the tabs
     */
    public void refreshAllFragments()
    {
        for (final CustomTab tab : uiTabs)
        {
            // Unlike selection, this assumes every tab has a base fragment.
            tab.getBaseFragment().getFragment().refresh();
        }
    }

    public enum TabKey
    {
        HOME,
        COURSES,
        TASKS,
        CALENDAR,
        MESSAGES
    }

    /**
     * When the messages tab is selected, lets its fragment attach the floating action button.
     */
    public void resetFloatingActionButton()
    {

        // Every tab is offered the button, but only messages fragments react to it.
        if (getCurrentTabSelected() == TabKey.MESSAGES)
        {

            for (final CustomTab testingTab : uiTabs)
            {
                resetFloatingActionButtonOf(testingTab);
            }
        }
    }

    /**
     * @param switchTo The Tab that we want to be shown
     */
    private void tabSelected(TabKey switchTo)
    {

        for (final CustomTab uiTab : uiTabs)
        {
            applyTabSelection(switchTo, uiTab);
        }
    }

    /**
     * Applies all the UI changes we want to do for the unselected tab
     *
     * @param currentTab the tab that got unselected
     */
    private void tabUnselected(TabLayout.Tab currentTab)
    {
        this.getTabKeyFromTab(currentTab);

        // Dim the icon of the unselected tab
        if (null != currentTab.getIcon())
        {
            currentTab.getIcon().setAlpha(TAB_UNSELECTED_ALPHA);
        }

        // Pause the fragment of the tab that is no longer shown
        for (final CustomTab uiTab : uiTabs)
        {
            applyTabUnselection(currentTab, uiTab);
        }
    }

    /**
     * @param changeToTab the tab that we want to be shown
     */
    public void setTabManually(final TabKey changeToTab)
    {
        // Unlike a user tap, this sends no analytics event and does not pause the previously shown
        // fragment.
        this.tabSelected(changeToTab);
    }

    public void sendBundleToAllFragments(Bundle bundle)
    {
        for (final CustomTab currentTab : uiTabs)
        {
            currentTab.getBaseFragment().getFragment().updateWithBundle(bundle);
        }
    }

    /**
     * Select a Tab by the event that actually fires the tab
     *
     * @param viewPagerMainUI the view pager that holds the tab
     * @param selectedTab     the new Tab that wants to be selected
     */
    public static void selectTab(ViewPagerMainUI viewPagerMainUI, TabKey selectedTab)
    {
        viewPagerMainUI.tabSelected(selectedTab);
    }

    /**
     * De-select a Tab by the event that actually fires the tab
     *
     * @param viewPagerMainUI the view pager that holds the tab
     * @param unSelected      the Tab that we want to un-select
     */
    public static void unselectTab(ViewPagerMainUI viewPagerMainUI, TabLayout.Tab unSelected)
    {
        viewPagerMainUI.tabUnselected(unSelected);
    }
}
