/*
 * Shows every participant of one course in a single list grouped under role headers. onCreate
 * wires a ListViewWithPagination whose data callback ignores the requested page. Instead it starts
 * getAllItems at page 0 with an empty accumulator. getAllItems asks CourseService for one page,
 * and the success path appends it and then either requests the next page or, once a short page
 * arrives, hands the whole accumulated list to gotListOfCourseParticipants. On failure, a cached
 * response carried by the error can stand in for the network result; otherwise error feedback is
 * shown. The accumulator list is shared by every step of one load and is created fresh for each
 * refresh.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import io.reactivex.functions.Consumer;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseParticipant;
import seltavan.app.model.jsonclasses.ListOfCourseParticipants;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ActivityCourseParticipants extends BaseActivity {
    private static final String DATA_KEY = "data_key";
    private static final String KEY_SHOW_LAST_VISITED = "key_hide_last_visited";
    private static int compareByFullName(CourseParticipant courseParticipant1, CourseParticipant courseParticipant2) {
        return courseParticipant1.getFullName().compareTo(courseParticipant2.getFullName());
    }
    private static int compareByRole(Map.Entry<String, ArrayList<CourseParticipant>> entry1, Map.Entry<String, ArrayList<CourseParticipant>> entry2) {
        return entry1.getKey().compareTo(entry2.getKey());
    }
    private static Map.Entry<String, ArrayList<CourseParticipant>> sortEntryValues (Map.Entry<String, ArrayList<CourseParticipant>> entry) {
        entry.getValue().sort(ActivityCourseParticipants::compareByFullName);
        return entry;
    }
    @BindView(R.id.toolbar_participants) Toolbar toolbar;
    @BindView(R.id.list_view_with_pagination_participants) ListViewWithPagination listViewWithPagination;
    @BindView(R.id.back_button) LinearLayout backButton;
    /**
     * Expects intent extras such as those openThis builds; without any extras getExtras() returns
     * null and the reads below throw.
     */
    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_pagination);
        final int courseId = getIntent().getExtras().getInt("key_course_id");
        final boolean showLastVisited = getIntent().getExtras().getBoolean(KEY_SHOW_LAST_VISITED);
        listViewWithPagination.init(ActivityCourseParticipants.this,
                                    false,
                                    getString(R.string.progress_bar_text),
                                    getString(R.string.connection_dropped),
                                    getString(R.string.connection_dropped_heading),
                                    getString(R.string.get_data_failed),
                                    getString(R.string.get_data_failed),
                                    new ListViewWithPagination.DataInterface() {
                                        // pageNumber is not used for the request: every call,
                                        // including swipe refresh, reloads the whole course from
                                        // page 0 into a new list, so old and new results are never
                                        // mixed.
                                        @Override public void requestItems(int pageNumber,
                                                                           ListViewWithPagination.DataResult dataResult) {
                                            super.requestItems(pageNumber, dataResult);
                                            getAllItems(courseId,
                                                        new ArrayList<CourseParticipant>(),
                                                        0,
                                                        showLastVisited,
                                                        dataResult);
                                        }
                                    });
        // Pagination is switched off and the page size set to the largest int, so the one
        // delivered result is the whole list; the same size is sent as the per-request page size
        // in getAllItems.
        listViewWithPagination.setPaginationDisabled(true);
        listViewWithPagination.setPageSize(Integer.MAX_VALUE);
        listViewWithPagination.requestItems(true);
        // Swipe refresh repeats the initial request, which restarts the full fetch from page 0.
        listViewWithPagination.manuallySetSwipeRefreshListener(() -> listViewWithPagination.requestItems(true));
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override public void invoke (Boolean aBoolean) {
                super.invoke(aBoolean);
                ActivityCourseParticipants.this.onBackPressed();
            }
        });
        // Focus is taken off the list and given to the back button, so the back button rather than
        // the list holds focus when the screen opens.
        listViewWithPagination.clearFocus();
        backButton.clearFocus();
        backButton.requestFocus();
    }
    /**
     * The animation is set after super.onBackPressed() finishes the activity, so it replaces the
     * default exit transition with a slide to the right.
     */
    @Override public void onBackPressed () {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    /**
     * Fetches one page and recurses through the callbacks: courseParticipantList accumulates
     * across calls and pageNumber grows by one each round, while courseId, showLastVisited and
     * dataResult pass through unchanged. A new CourseService instance is created on each call.
     */
    private void getAllItems (final int courseId, final ArrayList<CourseParticipant> courseParticipantList, final int pageNumber, final boolean showLastVisited, final ListViewWithPagination.DataResult dataResult) {
        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
        // The page size sent is listViewWithPagination.getPageSize(), which onCreate set to
        // Integer.MAX_VALUE.
        courseService.getListOfParticipants(courseId,
                                            pageNumber,
                                            listViewWithPagination.getPageSize())
                     .subscribe(new Consumer<ListOfCourseParticipants>() {
                                               @Override public void accept (ListOfCourseParticipants listOfCourseParticipants) throws Exception {
                                                   onParticipantsLoaded(courseId,
                                                                        courseParticipantList,
                                                                        pageNumber,
                                                                        showLastVisited,
                                                                        dataResult,
                                                                        listOfCourseParticipants);
                                               }
                                           },
                                           new Consumer<Throwable>() {
                                               @Override public void accept (Throwable throwable) throws Exception {
                                                   onParticipantsLoadFailed(courseId,
                                                                            courseParticipantList,
                                                                            pageNumber,
                                                                            showLastVisited,
                                                                            dataResult,
                                                                            throwable);
                                               }
                                           });
    }
    /**
     * Success path; passes the page straight into the shared accumulate-or-continue logic.
     */
    void onParticipantsLoaded (final int courseId, final ArrayList<CourseParticipant> courseParticipantList, final int pageNumber, final boolean showLastVisited, final ListViewWithPagination.DataResult dataResult, ListOfCourseParticipants listOfCourseParticipants) throws Exception {
        updateListWithNewCourseParticipants(courseId, courseParticipantList, pageNumber, showLastVisited, dataResult, listOfCourseParticipants);
    }
    /**
     * Failure path. With no cached response in the error and no real rows on screen, full error
     * feedback is shown. If a cache exists and the list is still empty, the cached page goes
     * through the normal success logic, which can itself trigger further page requests. When rows
     * are already shown they are kept, dataResult is not called, and error feedback is hidden.
     */
    void onParticipantsLoadFailed (final int courseId, final ArrayList<CourseParticipant> courseParticipantList, final int pageNumber, final boolean showLastVisited, final ListViewWithPagination.DataResult dataResult, Throwable throwable) throws Exception {
        final ListOfCourseParticipants listOfCourseParticipants = (ListOfCourseParticipants) NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfCourseParticipants.class, throwable);
        final BaseRecycleViewAdapter adapter = listViewWithPagination.getBaseRecycleView().getAdapter();
        // Counts only real rows, ignoring temporary items and text, so 0 means nothing has been
        // loaded yet.
        final int itemCountExcludingTemporaryItemsAndText = adapter.getItemCountExcludingTemporaryItemsAndText();
        if ((listOfCourseParticipants == null) && (itemCountExcludingTemporaryItemsAndText <= 0))
            listViewWithPagination.showErrorFeedback(true);
        else {
            if (listOfCourseParticipants != null && listOfCourseParticipants.getEntityArray() != null) {
                if (itemCountExcludingTemporaryItemsAndText == 0)
                    updateListWithNewCourseParticipants(courseId, courseParticipantList, pageNumber, showLastVisited, dataResult, listOfCourseParticipants);
            }
            listViewWithPagination.showErrorFeedback(false);
        }
    }
    private void updateListWithNewCourseParticipants (int courseId,
                                                      ArrayList<CourseParticipant> courseParticipantList,
                                                      int pageNumber,
                                                      boolean showLastVisited,
                                                      ListViewWithPagination.DataResult dataResult,
                                                      ListOfCourseParticipants listOfCourseParticipants) {
        // A page shorter than the page size the response reports means nothing more is left.
        // Example: with a reported page size of 50, page 0 returning 50 entries triggers a request
        // for page 1; if page 1 returns 12, the 62 accumulated entries are shown. A full last page
        // costs one extra request that returns fewer, possibly zero, entries.
        if (listOfCourseParticipants.getEntityArray().size() < listOfCourseParticipants.getPageSize()) {
            courseParticipantList.addAll(listOfCourseParticipants.getEntityArray());
            gotListOfCourseParticipants(courseParticipantList,
                                        dataResult,
                                        showLastVisited); // Everything is fetched, no new request is needed
        } else {
            courseParticipantList.addAll(listOfCourseParticipants.getEntityArray());
            getAllItems(courseId,
                        courseParticipantList,
                        pageNumber + 1,
                        showLastVisited,
                        dataResult);
        }
    }
    /**
     * Turns the accumulated participants into rows: a ListItemHeader per role followed by that
     * role's participants. The LinkedHashMap keeps roles in the order they first appear and
     * participants in fetch order; no sorting is applied here. Example: roles Teacher, Student,
     * Teacher give a Teacher header, both teachers, a Student header, then the student.
     */
    private void gotListOfCourseParticipants (ArrayList<CourseParticipant> courseParticipantList,
                                              ListViewWithPagination.DataResult dataResult,
                                              boolean showLastVisited) {
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        LinkedHashMap<String,ArrayList<CourseParticipant>> participantsByRoles = new LinkedHashMap<>();
        for (CourseParticipant courseParticipant : courseParticipantList) {
            if (!participantsByRoles.containsKey(courseParticipant.getRole()))
                participantsByRoles.put(courseParticipant.getRole(), new ArrayList<CourseParticipant>());
            participantsByRoles.get(courseParticipant.getRole()).add(courseParticipant);
        }
        Set<Map.Entry<String, ArrayList<CourseParticipant>>> entrySet = participantsByRoles.entrySet();
        for (Map.Entry<String, ArrayList<CourseParticipant>> entry : entrySet) {

            listItems.add(new ListItemHeader(entry.getKey()));
            for (CourseParticipant courseParticipant : entry.getValue())
                listItems.add(new ListItemCourseParticipant(courseParticipant, showLastVisited));
        }
        // The whole list is delivered in one call, matching the disabled pagination set up in
        // onCreate.
        dataResult.gotBaseListItems(listItems.toArray(new BaseListItem[listItems.size()]));
    }
    /**
     * Builds the launch bundle from the course id via initializeBundleForActivity and adds the
     * flag that each ListItemCourseParticipant receives.
     */
    public static void openThis (Context context, Integer courseId, boolean showLastVisited) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putBoolean(KEY_SHOW_LAST_VISITED, showLastVisited);
        startActivityWithBundle(context, ActivityCourseParticipants.class, bundle);
    }
}
