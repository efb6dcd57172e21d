/*
 * Shows a user's tasks in three swipeable tabs: follow-up tasks, tasks with a deadline, and tasks
 * without one. Each time the fragment starts or is refreshed, every tab asks its data callback for
 * items, and that callback keeps fetching pages from the course or general task service until an
 * empty page comes back. The collected tasks are turned into list items, grouped under time
 * headers for the deadline tab, and handed to the tab. Each tab then reports the change back to
 * resolveTabs, which decides which tabs the pager shows or whether the empty view is shown
 * instead. Network failures fall back to cached data carried in the error, and a 403 response
 * marks the tab's feature as disabled.
 */
package seltavan.app.mainui.tasks_tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;
import seltavan.app.model.jsonclasses.FollowUpTask;
import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.model.jsonclasses.Tasks;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.model.services.TasksService;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class FragmentTasks extends BaseFragment
{
    /**
     * Static, so it is shared by every instance: once any instance has scrolled the deadline list
     * to its last overdue task, later deadline loads no longer auto-scroll.
     */
    public static boolean hasAlreadyAutoScrolledOnce;

    /**
     * Shared by the empty view and all three tabs, so a pull-to-refresh on any of them reloads
     * every tab.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshUpListener;
    /**
     * Added to the deadline list's tree observer each time deadline items are delivered. It
     * removes itself on the first layout pass, so each registration scrolls at most once.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollToLastOverdueDeadlineTaskListener;

    @BindView(R.id.empty_refresh_view) SwipeRefreshLayout emptyRefreshView;
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.tabs_container_with_content) LinearLayout tabsContainerWithContent;
    @BindView(R.id.no_content_text_view) TextView noContentTextView;
    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Holds all three tabs in creation order: follow-up, deadlines, no deadline. getTab searches
     * this list, so tabs absent from the pager can still be found.
     */
    private ArrayList<TabList> tabSections;
    /**
     * The subset of tabSections the pager actually shows, rebuilt by resolveTabs. Pager positions
     * index into this list.
     */
    private ArrayList<TabList> visibleTabs;
    /**
     * Each holder collects every page of one fetch. It is cleared when page 0 is requested and
     * then filled page by page until the server returns an empty page.
     */
    private ArrayList<FollowUpTask> followUpTasksPaginationHolder;
    private ArrayList<Task> deadlineTasksPaginationHolder;
    private ArrayList<Task> noDeadlineTasksPaginationHolder;
    /**
     * Upper-case text of the selected tab, because getPageTitle upper-cases titles. It is compared
     * to upper-cased labels to decide whether a cache-fallback snackbar applies to the visible
     * tab.
     */
    private String selectedTab;
    /**
     * Set by any failed fetch and cleared by any successful one. resolveTabs reads it to pick the
     * empty-view text and then resets it.
     */
    private boolean errorRetrievingTasks;
    /**
     * Section of the last header the deadline conversion added. The deadline and no-deadline
     * fetches both reset it at page 0.
     */
    private GroupListsViaTimeWithHeadersUtility.SectionType lastSectionTypeHeaderAdded;
    /**
     * When set, tasks are fetched from the course service for this course. When null, the general
     * task service is used.
     */
    private Integer courseId;

    public FragmentTasks()
    {
        tabSections = new ArrayList<>();
        visibleTabs = new ArrayList<>();
        // Built in the constructor, before any view exists. It only runs later, after onCreateView
        // has bound the views it touches.
        onRefreshUpListener = () ->
        {
            refreshAllTabs();
        };

        selectedTab = "";

        scrollToLastOverdueDeadlineTaskListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener first keeps the scroll from repeating on every later
                // layout of the list.
                getTab(getString(R.string.label_deadlines)).getBaseRecycleView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToLastOverdueDeadlineTask();
            }
        };
    }

    /* View related methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before the refresh listener is attached and before the tabs and
        // pager are built.
        View view = createThisViewAndBind(inflater, container,R.layout.fragment_tasks);
        emptyRefreshView.setOnRefreshListener(onRefreshUpListener);

        createLists();
        // The pager is created while visibleTabs is still empty, so it starts with zero pages
        // until resolveTabs fills the list.
        createPageAdaptors(view);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so returning to the fragment always reloads all tabs.
        refreshAllTabs();
    }

    @Override
    public void refresh()
    {
        super.refresh();
        refreshAllTabs();
    }

    private void createLists()
    {
        // A tab's title is the plain string resource. getTab matches tabs by comparing against
        // that exact string, so the title given here and the one used for lookups must stay
        // identical.
        TabList followUpTabs = new TabList(getContext(), getString(R.string.label_follow_up));
        followUpTasksPaginationHolder = new ArrayList<>();
        tabSections.add(initList(followUpTabs, new ListViewWithPagination.DataInterface()
        {
            @Override
            public void requestItems(int index, ListViewWithPagination.DataResult dataResult)
            {
                // Index is the page to fetch. The page size is read back from the tab itself.
                super.requestItems(index, dataResult);
                getFollowUpTasks(followUpTasksPaginationHolder, index, getTab(getString(R.string.label_follow_up)).getPageSize(), dataResult);
            }
        }));
        // The shared listener is passed to the tab, so pulling down here refreshes every tab, not
        // only this one.
        followUpTabs.manuallySetSwipeRefreshListener(onRefreshUpListener);
        followUpTabs.setDataSetChangedListener(new Action<Integer>()
        {
            @Override
            public void invoke(Integer value)
            {
                super.invoke(value);
                // Each time a tab's data changes, the visible tab set is recomputed from all three
                // tabs' current item counts.
                resolveTabs();
            }
        });
        // The tab does not page on its own. The fetch method below gathers all pages itself before
        // returning items.
        followUpTabs.setPaginationDisabled(true);

        deadlineTasksPaginationHolder = new ArrayList<>();
        TabList deadlineTabs = new TabList(getContext(), getString(R.string.label_deadlines));
        tabSections.add(initList(deadlineTabs, new ListViewWithPagination.DataInterface()
        {
            @Override
            public void requestItems(int index, ListViewWithPagination.DataResult dataResult)
            {
                super.requestItems(index, dataResult);
                getDeadlineTasks(deadlineTasksPaginationHolder, index, getTab(getString(R.string.label_deadlines)).getPageSize(), dataResult);
            }
        }));
        deadlineTabs.manuallySetSwipeRefreshListener(onRefreshUpListener);
        deadlineTabs.setDataSetChangedListener(new Action<Integer>()
        {
            @Override
            public void invoke(Integer value)
            {
                super.invoke(value);
                resolveTabs();
            }
        });
        deadlineTabs.setPaginationDisabled(true);

        noDeadlineTasksPaginationHolder = new ArrayList<>();
        TabList noDeadlineTabs = new TabList(getContext(), getString(R.string.title_no_deadline));
        tabSections.add(initList(noDeadlineTabs, new ListViewWithPagination.DataInterface()
        {
            @Override
            public void requestItems(int index, ListViewWithPagination.DataResult dataResult)
            {
                super.requestItems(index, dataResult);
                getNoDeadlineTasks(noDeadlineTasksPaginationHolder, index, getTab(getString(R.string.title_no_deadline)).getPageSize(), dataResult);
            }
        }));
        noDeadlineTabs.manuallySetSwipeRefreshListener(onRefreshUpListener);
        noDeadlineTabs.setDataSetChangedListener(new Action<Integer>()
        {
            @Override
            public void invoke(Integer value)
            {
                super.invoke(value);
                resolveTabs();
            }
        });
        noDeadlineTabs.setPaginationDisabled(true);
    }

    private TabList initList(TabList tabList, ListViewWithPagination.DataInterface dataInterface)
    {
        // Passes the texts the list shows for its empty, in-progress and error states. The same
        // connection-error string is given for two distinct states.
        tabList.init((BaseActivity)getActivity(), false, getString(R.string.label_no_content), "", getString(R.string.title_work_in_progress), getString(R.string.bad_connection), getString(R.string.bad_connection), dataInterface);

        return tabList;
    }

    private void createPageAdaptors(View view)
    {
        sectionsPagerAdapter = new SectionsPagerAdapter();

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = view.findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
            @Override
            public void onTabSelected(TabLayout.Tab tabSelected)
            {
                // Records the upper-cased title as shown on the tab, for example "DEADLINES" when
                // the label is "Deadlines".
                selectedTab = tabSelected.getText().toString();
            }
        });

        sectionsPagerAdapter.notifyDataSetChanged();
    }

    public class SectionsPagerAdapter extends PagerAdapter
    {
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles are upper-cased here, which is why selectedTab holds upper-case text.
            return visibleTabs.get(position).getTabTitle().toUpperCase();
        }

        @Override
        public int getItemPosition(Object object)
        {
            if(!(object instanceof TabList))
            {
                Log.appError("Object was not instance of TasksListViewWithPagination on getItemPosition");
                return 0;
            }

            int indexPosition = visibleTabs.indexOf(object);
            return indexPosition == -1 ? POSITION_NONE:indexPosition;
        }

        @Override
        public int getCount()
        {
            return getVisibleTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            TabList tabList = visibleTabs.get(position);
            // The same TabList view object is reused across instantiations, so it is added to the
            // container only if not already a child.
            if(container.indexOfChild(tabList) == -1)
            {
                container.addView(tabList);
            }
            return tabList;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // Each page object is its own view, so identity decides the match.
            return o == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }
    }

    /* Tool/list related methods */

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras()
    {
        // Supplies no extras for view models created with the default factory.
        return CreationExtras.Empty.INSTANCE;
    }

    @MainThread
    public void getFollowUpTasks(ArrayList<FollowUpTask> listPaginationHolder, int page, int pageSize, ListViewWithPagination.DataResult dataResult)
    {
        Observable<FollowUpTasks> followUpTasksObservable;
        if(courseId != null)
        {
            followUpTasksObservable = RetrofitSingleton
                    .getAuth()
                    .create(CourseService.class)
                    .getListOfCourseFollowupTasks(FragmentTasks.this.courseId, page, pageSize);
        }
        else
        {
            followUpTasksObservable = RetrofitSingleton
                    .getAuth()
                    .create(TasksService.class)
                    .getListOfFollowUpTasks(page, pageSize);
        }

        // Page 0 starts a new fetch, so earlier results are dropped. Later pages keep appending to
        // the same holder.
        if (page == 0)
        {
            listPaginationHolder.clear();
        }

        followUpTasksObservable.subscribe
        (
            (FollowUpTasks followUpTasks) ->
            {
                if (followUpTasks.getFollowUpTasks().size() == 0)
                {
                    dataResult.gotBaseListItems(convertFollowUpTasksToFollowUpListItems(listPaginationHolder));
                }
                else
                {
                    listPaginationHolder.addAll(followUpTasks.getFollowUpTasks());
                    getFollowUpTasks(listPaginationHolder, page + 1, pageSize, dataResult);
                }

                // Runs after every successful page, including each intermediate page of the
                // recursion.
                errorRetrievingTasks = false;
            },
            (Throwable error) ->
            {
                // A 403 means the feature is off for this user, so the tab shows its disabled
                // state rather than an error.
                if(error instanceof HttpException && ((HttpException) error).code() == 403)
                {
                    dataResult.featureDisabled();
                }
                else
                {
                    errorRetrievingTasks = true;
                    // Returns the cached response wrapped in the error, or null when the error
                    // carries no cache of this type.
                    FollowUpTasks noConnectivityCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(FollowUpTasks.class, error);

                    if (noConnectivityCache != null)
                    {
                        // Cached data replaces the whole list, so pages already gathered in the
                        // holder are not delivered.
                        dataResult.gotBaseListItems(convertFollowUpTasksToFollowUpListItems(noConnectivityCache.getFollowUpTasks()));

                        // The snackbar is shown only for the first page, and only when nothing is
                        // visible yet or the follow-up tab is the selected one.
                        if (page == 0 && (getVisibleTabCount() == 0 || selectedTab.equals(getString(R.string.label_follow_up).toUpperCase())))
                        {
                            showErrorSnackBar();
                        }
                    }
                    else
                    {
                        dataResult.failedToGetList();
                        showErrorSnackBar();
                    }
                }
            }
        );
    }

    @MainThread
    public void getDeadlineTasks(ArrayList<Task> listPaginationHolder, int page, int pageSize, ListViewWithPagination.DataResult dataResult)
    {
        if (page == 0)
        {
            listPaginationHolder.clear();
            // Starts header tracking afresh, so the first section of a new fetch always gets its
            // header.
            lastSectionTypeHeaderAdded = null;
        }

        Observable<Tasks> tasksObservable;

        if(courseId != null)
        {
            tasksObservable = RetrofitSingleton
                    .getAuth()
                    .create(CourseService.class)
                    .getListOfCourseTasks(FragmentTasks.this.courseId, page, pageSize);
        }
        else
        {
            tasksObservable = RetrofitSingleton
                .getAuth()
                .create(TasksService.class)
                .getListOfTasks(page, pageSize);
        }

        tasksObservable.subscribe
        (
            (Tasks tasks) ->
            {
                if (tasks.getTasks().size() == 0)
                {
                    // Registered before the items are delivered, so the layout pass caused by the
                    // new items triggers the scroll.
                    getTab(getString(R.string.label_deadlines)).getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(scrollToLastOverdueDeadlineTaskListener);
                    dataResult.gotBaseListItems(convertTasksToDeadlineListItems(page == 0, listPaginationHolder));
                }
                else
                {
                    listPaginationHolder.addAll(tasks.getTasks());
                    getDeadlineTasks(listPaginationHolder, page + 1, pageSize, dataResult);
                }

                errorRetrievingTasks = false;
            },
            (Throwable error) ->
            {
                if(error instanceof HttpException && ((HttpException) error).code() == 403)
                {
                    dataResult.featureDisabled();
                }
                else
                {
                    errorRetrievingTasks = true;
                    // Same cache fallback as the follow-up fetch. Without a cache only the tab's
                    // failure state is set, and no snackbar is shown here.
                    Tasks noConnectivityCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Tasks.class, error);

                    if (noConnectivityCache != null)
                    {
                        getTab(getString(R.string.label_deadlines)).getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(scrollToLastOverdueDeadlineTaskListener);
                        dataResult.gotBaseListItems(convertTasksToDeadlineListItems(page == 0, noConnectivityCache.getTasks()));

                        if (page == 0 && selectedTab.equals(getString(R.string.label_deadlines).toUpperCase()))
                        {
                            showErrorSnackBar();
                        }
                    }
                    else
                    {
                        dataResult.failedToGetList();
                    }
                }
            }
        );
    }

    @MainThread
    public void getNoDeadlineTasks(ArrayList<Task> listPaginationHolder, int page, int pageSize, ListViewWithPagination.DataResult dataResult)
    {
        if (page == 0)
        {
            listPaginationHolder.clear();
        }

        if(page == 0)
        {
            // Also resets the header tracking shared with the deadline conversion, although this
            // tab's conversion adds no headers.
            lastSectionTypeHeaderAdded = null;
        }

        Observable<Tasks> tasksObservable;

        if(courseId != null)
        {
            tasksObservable = RetrofitSingleton
                    .getAuth()
                    .create(CourseService.class)
                    .getListOfCourseTasks(FragmentTasks.this.courseId, page, pageSize);
        }
        else
        {
            tasksObservable = RetrofitSingleton
                    .getAuth()
                    .create(TasksService.class)
                    .getListOfTasks(page, pageSize);
        }

        tasksObservable.subscribe
        (
            (Tasks tasks) ->
            {
                if (tasks.getTasks().size() == 0)
                {
                    dataResult.gotBaseListItems(convertTasksToNoDeadlineListItems(listPaginationHolder));
                }
                else
                {
                    listPaginationHolder.addAll(tasks.getTasks());
                    getNoDeadlineTasks(listPaginationHolder, page + 1, pageSize, dataResult);
                }

                errorRetrievingTasks = false;
            },
            (Throwable error) ->
            {
                if(error instanceof HttpException && ((HttpException) error).code() == 403)
                {
                    dataResult.featureDisabled();
                }
                else
                {
                    errorRetrievingTasks = true;
                    Tasks noConnectivityCache = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Tasks.class, error);

                    if (noConnectivityCache != null)
                    {
                        dataResult.gotBaseListItems(convertTasksToNoDeadlineListItems(noConnectivityCache.getTasks()));

                        // The snackbar appears only when the no-deadline tab is the selected one
                        // and this is the first page.
                        if(page == 0 && selectedTab.equals(getString(R.string.title_no_deadline).toUpperCase()))
                        {
                            showErrorSnackBar();
                        }
                    }
                    else
                    {
                        dataResult.failedToGetList();
                    }
                }
            }
        );

    }

    private void autoScrollToLastOverdueDeadlineTask()
    {
        try
        {
            if (!hasAlreadyAutoScrolledOnce)
            {
                ListViewWithPagination tasksTab = getTab(getString(R.string.label_deadlines));
                ArrayList<BaseListItem> allDeadlineTasks = tasksTab.getBaseRecycleView().getAdapter().getItemsArrayList();
                int lastOverdueTaskIndex = 0;
                for (int i = 0; i < allDeadlineTasks.size(); i++)
                {
                    BaseListItem currentTaskItem = allDeadlineTasks.get(i);

                    if (currentTaskItem instanceof ListItemTask)
                    {
                        if (((ListItemTask) currentTaskItem).getSectionType() == GroupListsViaTimeWithHeadersUtility.SectionType.OVERDUE)
                        {
                            lastOverdueTaskIndex = i;
                        }
                    }
                }

                ((LinearLayoutManager) tasksTab.getBaseRecycleView().getLayoutManager()).scrollToPositionWithOffset(lastOverdueTaskIndex, 0);
                // Requests a layout so the new scroll position is applied.
                tasksTab.getBaseRecycleView().requestLayout();
                hasAlreadyAutoScrolledOnce = true;
            }
        }
        catch (Exception e)
        {
            Log.appStackTrace(e);
        }
    }

    private void addDeadlineSection(ArrayList<BaseListItem> sortedListItems, Map.Entry<GroupListsViaTimeWithHeadersUtility.SectionType, List<Task>> eachSection)
    {
        // A header is emitted only when the section type differs from the last header added. The
        // field persists across calls and is cleared at page 0 of the deadline and no-deadline fetches.
        if(lastSectionTypeHeaderAdded == null || lastSectionTypeHeaderAdded != eachSection.getKey())
        {
            // The header text comes from the section type. Overdue headers are additionally drawn
            // in red.
            ListItemHeader sectionHeader = new ListItemHeader(getTaskSectionHeaders(getActivity(), eachSection.getKey()));
            if (eachSection.getKey() == GroupListsViaTimeWithHeadersUtility.SectionType.OVERDUE)
            {
                sectionHeader.setTextColor(R.color.material_red_500);
            }
            sortedListItems.add(sectionHeader);
            // Updated only when a header is added, so consecutive entries of the same type share
            // one header.
            lastSectionTypeHeaderAdded = eachSection.getKey();
        }

        List<Task> tasksInThisSection = eachSection.getValue();
        for (Task eachTask : tasksInThisSection)
        {
            addDeadlineItem(eachSection, sortedListItems, eachTask);
        }
    }

    private void addDeadlineItem(Map.Entry<GroupListsViaTimeWithHeadersUtility.SectionType, List<Task>> eachSection, ArrayList<BaseListItem> sortedListItems, Task eachTask)
    {
        // Each task item keeps its section type, which the overdue scroll later reads.
        ListItemTask deadlineItem = new ListItemTask(eachTask, eachSection.getKey());
        deadlineItem.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
        {
            @Override
            public void wasClicked(BaseViewHolder holderBase, BaseViewHolder.ClickListenerType clickedType, View clickedView)
            {
                super.wasClicked(holderBase, clickedType, clickedView);
                Integer courseIdForContext = null;
                if (getContext() instanceof BaseActivity)
                {
                    // Reads the course id from the hosting activity's intent, with -1 when the
                    // extra is absent. If the context is not a BaseActivity, null is passed
                    // instead.
                    courseIdForContext = ((BaseActivity) getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1);
                }
                // Opens the task's content URL in the web view, titled with the task title.
                ActivityWebView.openThisWithoutLoadingSpinner(getContext(), eachTask.getContentUrl(), eachTask.getTitle(), courseIdForContext);
            }
        });
        sortedListItems.add(deadlineItem);
    }

    /**
     * Wraps each follow-up task in a list item, in input order. A null list yields an empty array.
     */
    private BaseListItem[] convertFollowUpTasksToFollowUpListItems(ArrayList<FollowUpTask> dataForListItems)
    {
        ArrayList<BaseListItem> sortedListItems = new ArrayList<>();
        if (dataForListItems != null)
        {
            for (FollowUpTask eachItem : dataForListItems)
            {
                addFollowUpItem(sortedListItems, eachItem);
            }
        }

        return sortedListItems.toArray(new BaseListItem[sortedListItems.size()]);
    }

    /**
     * Drops tasks without a deadline, groups the rest into time sections with the utility, and
     * emits each section's header and items in the map's entry order. A null list yields an empty
     * array.
     */
    private BaseListItem[] convertTasksToDeadlineListItems(boolean isTheFirstPage, ArrayList<Task> dataForListItems)
    {
        ArrayList<BaseListItem> sortedListItems = new ArrayList<>();
        if (dataForListItems != null)
        {
            List<Task> tasksWithDeadline = new ArrayList<>();
            for (Task eachTask : dataForListItems)
            {
                if (isDeadlineSet(eachTask))
                {
                    tasksWithDeadline.add(eachTask);
                }
            }

            Map<GroupListsViaTimeWithHeadersUtility.SectionType, List<Task>> deadlineGroups =
                    Collections.unmodifiableMap(GroupListsViaTimeWithHeadersUtility.sortListItemsIntoHeadersThisWeekNextWeekEtc(tasksWithDeadline));

            for (Map.Entry<GroupListsViaTimeWithHeadersUtility.SectionType, List<Task>> eachSection : deadlineGroups.entrySet())
            {
                addDeadlineSection(sortedListItems, eachSection);
            }
        }

        return sortedListItems.toArray(new BaseListItem[sortedListItems.size()]);
    }

    /**
     * Keeps only tasks whose deadline is null and adds them without a section type. A null list
     * yields an empty array.
     */
    private BaseListItem[] convertTasksToNoDeadlineListItems(ArrayList<Task> dataForListItems)
    {
        ArrayList<BaseListItem> sortedListItems = new ArrayList<>();
        if (dataForListItems != null)
        {
            Comparator<Task> comparatorByDeadline = FragmentTasks::compareDeadlines;
            List<Task> tasksWithoutDeadline = new ArrayList<>();
            for (Task eachTask : dataForListItems)
            {
                if (isDeadlineMissing(eachTask))
                {
                    tasksWithoutDeadline.add(eachTask);
                }
            }

            // Every task here has a null deadline, so compareDeadlines returns 0 for each pair and
            // the stable sort keeps the fetched order.
            Collections.sort(tasksWithoutDeadline, comparatorByDeadline);

            for (Task eachTask : tasksWithoutDeadline)
            {
                addNoDeadlineItem(sortedListItems, eachTask);
            }
        }

        return sortedListItems.toArray(new BaseListItem[sortedListItems.size()]);
    }

    private int getVisibleTabCount()
    {
        return visibleTabs.size();
    }

    private void refreshAllTabs()
    {
        Log.appDev("Refreshing all tasks tabs");
        // Shown in the empty view while the reloads are in flight. resolveTabs replaces it once
        // results arrive.
        noContentTextView.setText(getString(R.string.label_work_in_progress));
        for (TabList eachTabList : tabSections)
        {
            requestTabItems(eachTabList);
        }
    }

    /**
     * Matches tabs by exact title and returns null when no tab has that title. Callers dereference
     * the result directly.
     */
    private TabList getTab(final String tabListTitle)
    {
        for (TabList eachTabList : tabSections)
        {
            if (isTabTitleEqual(tabListTitle, eachTabList))
            {
                return eachTabList;
            }
        }
        return null;
    }

    private void resolveTabs()
    {
        if(!isAdded())
        {
            // The fragment is not attached yet
            return;
        }

        for (TabList eachTabList : tabSections)
        {
            // Marks every tab as just requested, not only the tab that changed.
            eachTabList.setLastRequestNow();
        }

        int deadlineTasksCount = 0;
        int followUptasksCount = 0;
        int noDeadlineTasksCount = 0;

        // Counts exclude temporary items and text rows, so only real content makes a tab visible.
        deadlineTasksCount = getTab(getString(R.string.label_deadlines)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
        noDeadlineTasksCount = getTab(getString(R.string.title_no_deadline)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
        followUptasksCount = getTab(getString(R.string.label_follow_up)).getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();

        visibleTabs.clear();

        if(followUptasksCount > 0)
        {
            visibleTabs.add(getTab(getString(R.string.label_follow_up)));
        }

        // The two deadline tabs are shown as a pair when either has content. For example, 0
        // follow-up, 3 deadline and 0 no-deadline gives two visible tabs, deadlines and no
        // deadline.
        if(deadlineTasksCount > 0 || noDeadlineTasksCount > 0)
        {
            visibleTabs.add(getTab(getString(R.string.label_deadlines)));
            visibleTabs.add(getTab(getString(R.string.title_no_deadline)));
        }

        if(getVisibleTabCount() == 0)
        {
            tabsContainerWithContent.setVisibility(View.GONE);
            emptyRefreshView.setVisibility(View.VISIBLE);
            // The error flag picks between the connection-error text and the no-content text.
            if(errorRetrievingTasks)
            {
                noContentTextView.setText(getString(R.string.bad_connection));
            }
            else
            {
                noContentTextView.setText(getString(R.string.label_no_content));
            }
        }
        else
        {
            tabsContainerWithContent.setVisibility(View.VISIBLE);
            emptyRefreshView.setVisibility(View.GONE);
        }


        emptyRefreshView.setRefreshing(false);
        // Rebuilds the pager pages. Tabs dropped from visibleTabs get POSITION_NONE and are
        // removed.
        sectionsPagerAdapter.notifyDataSetChanged();
        // Cleared here so a past failure does not affect the next resolution.
        errorRetrievingTasks = false;
    }

    private void scrollToLastOverdueDeadlineTask()
    {
        Activity activity = getActivity();
        // Posts the scroll to the UI thread. It relies on the fragment still having an activity
        // when the layout listener fires.
        activity.runOnUiThread(() -> autoScrollToLastOverdueDeadlineTask());
    }

    /**
     * Choosing a course switches all fetches to the course service.
     */
    public void setCourseId(Integer courseId)
    {
        this.courseId = courseId;
    }

    public void showErrorSnackBar()
    {
        if(getActivity() != null && getActivity() instanceof BaseActivity && isFragmentOnScreen())
        {
            ((BaseActivity)getActivity()).showActionSnackBar(getString(R.string.bad_connection), getString(R.string.label_retry), (@Nullable View view) ->
            {
                refreshAllTabs();
            });
        }
    }

    private  boolean isFragmentOnScreen()
    {
        boolean isFragmentOnScreen = false;

        if(courseId != null)
        {
            isFragmentOnScreen = true;
        }
        else
        {
            if(getActivity() instanceof ActivityMainUI)
            {
                ViewPagerMainUI viewPagerMainUI = ((ActivityMainUI)getActivity()).getViewPagerMainUI();

                if(viewPagerMainUI != null && viewPagerMainUI.getCurrentTabSelected() == ViewPagerMainUI.TabKey.TASKS)
                {
                    isFragmentOnScreen = true;
                }
            }
        }

        return isFragmentOnScreen;
    }

    /* Static helper methods */
    public static String getTaskSectionHeaders(Context context, GroupListsViaTimeWithHeadersUtility.SectionType sectionType)
    {
        if(context != null)
        {
            if(sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.OVERDUE)
            {
                return context.getString(R.string.title_overdue);
            }
            else if(sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.THIS_WEEK)
            {
                return context.getString(R.string.title_this_week);
            }
            else if(sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.NEXT_WEEK)
            {
                return context.getString(R.string.label_next_week);
            }
            else if(sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.UPCOMING)
            {
                return context.getString(R.string.title_upcoming);
            }
            else if(sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.NO_DATE)
            {
                return context.getString(R.string.label_no_date);
            }
        }

        Log.appError("Could not get section header name.");
        return "NA";
    }

    private static boolean isDeadlineMissing(Task task)
    {
        return task.getDeadline() == null;
    }

    private static boolean isDeadlineSet(Task task)
    {
        return task.getDeadline() != null;
    }

    private static boolean isTabTitleEqual(String stringToCompare, TabList tasksListViewWithPagination)
    {
        return tasksListViewWithPagination.getTabTitle().equals(stringToCompare);
    }

    private static void addNoDeadlineItem(ArrayList<BaseListItem> sortedListItems, Task eachTask)
    {
        sortedListItems.add(new ListItemTask(eachTask, null));
    }

    private static void addFollowUpItem(ArrayList<BaseListItem> sortedListItems, FollowUpTask eachItem)
    {
        sortedListItems.add(new ListItemFollowUpTask(eachItem));
    }

    /**
     * Passes true to the tab's request. The tab then calls back into the data interface set in
     * createLists.
     */
    private static void requestTabItems(TabList tabList)
    {
        tabList.requestItems(true);
    }

    private static int compareDeadlines(Task task1, Task task2)
    {
        if(task1.getDeadline() == null && task2.getDeadline() == null)
        {
            return 0;
        }
        // Tasks without a deadline are placed last
        if(task1.getDeadline() == null)
        {
            return 1;
        }

        if(task2.getDeadline() == null)
        {
            return -1;
        }

        if(task1.getDeadline().getMillis() < task2.getDeadline().getMillis())
        {
            return -1;
        }

        if(task1.getDeadline().getMillis() > task2.getDeadline().getMillis())
        {
            return 1;
        }

        return 0;
    }
}
