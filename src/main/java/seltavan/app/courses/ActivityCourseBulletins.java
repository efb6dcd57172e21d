/*
 * Shows a course's bulletins in a refreshable list filtered by a time period, and lets users whose
 * course features allow it create new ones. onResume reads the course data from the intent extras,
 * puts a period spinner into the toolbar when creation is allowed, shows or hides the floating
 * button, then calls refreshList. refreshList installs a fresh pagination holder and calls
 * getCourseBulletins for page 0. Each full page requests the next page into the same holder until
 * a short page arrives, and then updateListView diffs the built items into the adapter on the UI
 * thread. A failed request shows cached data carried by the error, or the empty view.
 */
package seltavan.app.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DiffUtil;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.RefreshableListView;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.EntityListOfLightBulletins;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Course data and filter state live in fields that the network callbacks, click listeners and
 * spinner listener read when they run, not when they are created.
 */
public class ActivityCourseBulletins extends BaseActivity {

    private static final String ACTIVITY_CREATE_OR_EDIT_LIGHT_BULLETIN = "ActivityCreateEditLightBulletin";
    /**
     * Intent extra key for the LightBulletinTimePeriod that openThis puts in and that onCreate and
     * onNewIntent read back.
     */
    public static String KEY_TIMEPERIOD_FILTER = "key_timeperiod_filter";
    public static final String LAUNCH_NOTIFICATION_DIALOG = "launch_notification_dialog";
    /**
     * Spinner labels from R.array.bulletins_filter, loaded in onCreate; onResume uses only the
     * length of the longest one to choose the spinner font size.
     */
    String[] bulletins_filter = new String[]{};
    /**
     * Its ordinal is the spinner position, and values()[i] maps a position back, so the label
     * array must follow the enum's declaration order.
     */
    LightBulletinTimePeriod selected_bulletins_filter;

    private ArrayAdapter spinnerAdapter;
    private AppCompatSpinner navigationSpinner;
    @BindView(R.id.refreshableListView) RefreshableListView refreshableListView;
    @BindView(R.id.floatingActionButton) FloatingActionButton floatingActionButton;
    int courseId;
    String courseName;
    PersonCourse personCourse;
    CourseFeature courseFeature;
    /**
     * Collects the pages of the current load. It is replaced rather than cleared, so
     * onCourseBulletinsLoaded can tell a stale chain's response by its reference and drop it.
     */
    private ArrayList<LightBulletin> lightBulletinsPaginationHolder;
    Toolbar toolbar;

    /**
     * Removes itself on the first layout pass so it runs once, then scrolls to position 0 after
     * the new rows have been laid out.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollToTopLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshableListView.getBaseRecycleView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            refreshableListView.getBaseRecycleView().getLayoutManager().scrollToPosition(0);
            refreshableListView.getBaseRecycleView().requestLayout();
        }
    };

    /**
     * Returns true when the feature set contains the create-bulletins feature. A null
     * courseFeature throws NullPointerException, which both callers catch.
     */
    private boolean canCreateBulletin(CourseFeature courseFeature) {

        if (courseFeature.findFeature("Course.Bulletins.CreateBulletins") == null)
            return false;

        courseFeature.findFeature("Course.Bulletins.CreateBulletins.AllowAllUsersPostBulletin");

        return true;
    }

    //<editor-fold desc="Controlling layout and drawing. ">

    private void showCreateBulletinButton(final boolean disableComments, final PersonCourse mostGeneralPersonCourse) {

        // The course id and features are read from the intent when the button is clicked; a
        // missing course id becomes -1.
        floatingActionButton.setOnClickListener((View view) -> {

            ActivityCreateEditLightBulletin.openThis(ActivityCourseBulletins.this,
                    getIntent().getExtras().getInt("key_course_visit_course_id", -1),
                    courseName,
                    mostGeneralPersonCourse,
                    (CourseFeature) getIntent().getExtras().getSerializable("key_course_features"),
                    disableComments,
                    -1);

        });

        floatingActionButton.show();
    }

    /**
     * Missing extras, null features or no create permission all end in the catch, which hides the
     * button.
     */
    private void showCreateBulletinButtonIfAllowed() {
        try {
            // Show floating action button for adding bulletin

            PersonCourse mostGeneralPersonCourse = (PersonCourse) getIntent().getExtras().getSerializable("key_person_course");
            CourseFeature courseFeature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");

            if (courseFeature == null) {
                // The empty message is never read; throwing only sends control to the catch.
                throw new Exception("");
            }

            if (canCreateBulletin(courseFeature)) {
                // New bulletins get comments disabled when the course disables them by default
                if (courseFeature.findFeature("Course.Bulletins.CreateBulletins.DisableBulletinCommentsAsDefault") == null)
                    showCreateBulletinButton(false, mostGeneralPersonCourse);
                else
                    showCreateBulletinButton(true, mostGeneralPersonCourse);
            } else
                throw new Exception("Can not create Bulletins");

        } catch (Exception e) {
            floatingActionButton.hide();
        }
    }

    /**
     * The page is appended, and only a page shorter than the page size ends the chain and shows
     * the list. Example: page size 20, page 0 returns 20 items, so page 1 is requested; it returns
     * 7, and all 27 are shown. A final page of exactly 20 leads to one more request, which returns
     * fewer items and ends the chain.
     */
    private void onCourseBulletinsLoaded(ArrayList<LightBulletin> lightBulletinsPaginationHolder, int course_id, LightBulletinTimePeriod selectedBulletinTimePeriod, int pageInd, EntityListOfLightBulletins lightBulletins) throws Exception {
        // A holder replaced by refreshList, onNewIntent or a filter change no longer matches, so
        // that chain's late results are ignored and it stops paging.
        if (lightBulletinsPaginationHolder != this.lightBulletinsPaginationHolder) return;
        if (lightBulletins.getEntityArray().size() < refreshableListView.getPageSize()) {
            lightBulletinsPaginationHolder.addAll(lightBulletins.getEntityArray());
            updateListView(lightBulletinsPaginationHolder);
        } else {
            lightBulletinsPaginationHolder.addAll(lightBulletins.getEntityArray());
            getCourseBulletins(course_id, selectedBulletinTimePeriod, lightBulletinsPaginationHolder, ++pageInd);
        }
    }

    /**
     * When the error carries cached bulletins, they are shown along with the error snackbar;
     * otherwise the empty view is shown, also with the snackbar.
     */
    private void onCourseBulletinsError(Throwable throwable) throws Exception {

        EntityListOfLightBulletins entityListOfLightBulletins = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfLightBulletins.class, throwable);

        if (entityListOfLightBulletins != null && entityListOfLightBulletins.getEntityArray() != null) {
            updateListView(entityListOfLightBulletins.getEntityArray());
            this.refreshableListView.showErrorSnackBar();
        } else {
            this.refreshableListView.showEmptyListView(true, true);
            this.refreshableListView.showErrorSnackBar();
        }
    }

    private void updateListView(ArrayList<LightBulletin> lightBulletins) {

        // Items are built off the UI thread; the adapter list is diffed and changed only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Item building runs on the background thread; only the adapter changes are posted
                // to the UI thread.
                final ArrayList<BaseListItem> newItems = convertBulletinsToListItems(refreshableListView.getActivity(), lightBulletins);

                // An empty result skips the diff: the adapter is emptied, its view pool cleared
                // and the whole set redrawn.
                if (newItems.isEmpty()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newItems.size();
                            refreshableListView.showEmptyListView(true, false);
                            refreshableListView.getBaseRecycleView().getAdapter().setItemsWithoutNotifying(new ListItemCourseBulletin[0]);
                            refreshableListView.getBaseRecycleView().getRecycledViewPool().clear();
                            //Normal notify dataset changed
                            refreshableListView.getBaseRecycleView().getAdapter().notifyDataSetChanged();
                            refreshableListView.getSwipeRefreshLayout().setRefreshing(false);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter list is read and diffed here on the UI thread, so another
                        // update can't refill it meanwhile.
                        final ArrayList<BaseListItem> oldItems = refreshableListView.getBaseRecycleView().getAdapter().getItemsArrayList();

                        // The diff must be computed while oldItems still holds the previous rows,
                        // because it is refilled in place just below.
                        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListItemCourseBulletinDiffCallback(oldItems, newItems));
                        // This must run before oldItems is refilled below, because it compares the
                        // first old item against the first new one.
                        final boolean scrollToTop = hasNewerItems(newItems, oldItems);

                        // oldItems is the adapter's own list, so refilling it changes what the
                        // adapter shows without handing over a new array.
                        oldItems.clear();
                        oldItems.addAll(newItems);
                        newItems.size();

                        // The scroll waits for the next layout pass so it applies to the new rows.
                        if (scrollToTop)
                            refreshableListView.getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener(scrollToTopLayoutListener);

                        refreshableListView.showEmptyListView(false, false);

                        // The full notify and pool clear rebind every row; the diff result is then
                        // dispatched to the same adapter.
                        refreshableListView.getBaseRecycleView().getAdapter().notifyDataSetChanged();

                        refreshableListView.getBaseRecycleView().getRecycledViewPool().clear();

                        diffResult.dispatchUpdatesTo(refreshableListView.getBaseRecycleView().getAdapter());

                        // Ends the pull-to-refresh spinner that refreshList started.
                        refreshableListView.getSwipeRefreshLayout().setRefreshing(false);
                    }
                });
            }
        }).start();

    }

    /**
     * Returns true only when both lists are non-empty, their first items are different objects of
     * the same class, and the new first bulletin has a higher id or a later active-from date.
     * Example: old first id 40, new first id 42 gives true, so the list scrolls to the top. The
     * casts assume these items are ListItemCourseBulletin.
     */
    private boolean hasNewerItems(ArrayList<BaseListItem> newItems, ArrayList<BaseListItem> oldItems) {

        if (oldItems.isEmpty() || newItems.isEmpty())
            return false;

        BaseListItem first_new_item = newItems.get(0);
        BaseListItem first_old_item = oldItems.get(0);

        if (first_old_item == first_new_item)
            return false;

        if (first_new_item != null && first_old_item != null && first_old_item.getClass() == first_new_item.getClass()) {

            ListItemCourseBulletin listItemBulletinNew = ((ListItemCourseBulletin) first_new_item);
            ListItemCourseBulletin listItemBulletinOld = ((ListItemCourseBulletin) first_old_item);

            //Latest item from new list has a newer ID or a later active-from date
            return listItemBulletinNew.getLightBulletin().getLightBulletinId() > listItemBulletinOld.getLightBulletin().getLightBulletinId()
                    || listItemBulletinNew.getLightBulletin().getActiveFromDate().isAfter(listItemBulletinOld.getLightBulletin().getActiveFromDate());
        }

        return false;
    }

    /**
     * Builds one ListItemCourseBulletin per bulletin, in the given order. A null list gives an
     * empty list, which updateListView shows as the empty view; a null element still gets an item,
     * and clicking it only logs an error.
     */
    public ArrayList<BaseListItem> convertBulletinsToListItems(final BaseActivity baseActivity, ArrayList<LightBulletin> lightBulletins) {

        ArrayList<BaseListItem> listItems = new ArrayList<BaseListItem>();

        if (lightBulletins == null)
            return listItems;

        for (final LightBulletin lightBulletin : lightBulletins) {

            ListItemCourseBulletin item = new ListItemCourseBulletin(lightBulletin, courseId, courseName);

            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(BaseViewHolder v, BaseViewHolder.ClickListenerType type, View view) {
                    super.wasClicked(v, type, view);

                    // The detail view gets the activity's course fields as they are at click time,
                    // which onResume refreshes from the intent.
                    if (lightBulletin != null)
                        ActivityDetailViewCourseBulletin.openThis(ActivityCourseBulletins.this,
                                ActivityCourseBulletins.this.courseId,
                                ActivityCourseBulletins.this.personCourse,
                                ActivityCourseBulletins.this.courseFeature,
                                ActivityCourseBulletins.this.courseName,
                                lightBulletin.getLightBulletinId());
                    else
                        Log.appError("Couldn't open bulletin detail view");
                    // The transition runs after both branches, including when no detail view was
                    // opened.
                    baseActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
                }
            });

            listItems.add(item);
        }

        return listItems;
    }
    //</editor-fold>


    //<editor-fold desc="Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_bulletins);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(R.string.course_bulletins);

        // Loaded before the filter is set, since onResume needs these labels to size the spinner
        // text.
        bulletins_filter = getResources().getStringArray(R.array.bulletins_filter);
        // The period that openThis passed, or Current when none was.
        LightBulletinTimePeriod timePeriod = (LightBulletinTimePeriod) getIntent().getSerializableExtra(KEY_TIMEPERIOD_FILTER);
        selected_bulletins_filter = timePeriod != null ? timePeriod : LightBulletinTimePeriod.Current;


        // Set here so the holder is never null before the first refresh replaces it.
        lightBulletinsPaginationHolder = new ArrayList<>();

        refreshableListView.init(this, getString(R.string.course_bulletins_no_bulletins_title), getString(R.string.common_please_try_again));

        refreshableListView.getBaseRecycleView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.half_padding_space), 0, getResources().getDimensionPixelSize(R.dimen.half_padding_space));
        refreshableListView.getBaseRecycleView().setClipToPadding(false);

        // Pull-to-refresh restarts loading from page 0 with the current filter.
        refreshableListView.getSwipeRefreshLayout().setOnRefreshListener(() -> refreshList());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a period that differs from the current one changes the filter and resets the
        // holder; the next load then uses it.
        LightBulletinTimePeriod timePeriod = (LightBulletinTimePeriod) getIntent().getExtras().getSerializable(KEY_TIMEPERIOD_FILTER);

        if ((timePeriod != null) && (timePeriod != selected_bulletins_filter)) {
            selected_bulletins_filter = timePeriod;
            // Only users who may create bulletins have the spinner.
            if (navigationSpinner != null)
                navigationSpinner.setSelection(selected_bulletins_filter.ordinal());
            lightBulletinsPaginationHolder = new ArrayList<>();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; it acts as Back, including the slide transition.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extras are read on every resume; a missing course id defaults to 0.
        courseId = getIntent().getExtras().getInt("key_course_visit_course_id");
        courseName = getIntent().getExtras().getString("key_course_name", null);
        courseFeature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");
        personCourse = (PersonCourse) getIntent().getExtras().getSerializable("key_person_course");


        // The longest label decides the font size later. Both branches pick by length only, and
        // bulletins_filter must hold at least one label or the lookup throws outside the try.
        String maxLengthStr;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int longestItemIndex = 0;
            for (int i = 1; i < bulletins_filter.length; i++) {
                if (bulletins_filter[i].length() > bulletins_filter[longestItemIndex].length()) longestItemIndex = i;
            }
            maxLengthStr = bulletins_filter[longestItemIndex];
        } else {
            maxLengthStr = Arrays.stream(bulletins_filter).max(ActivityCourseBulletins::compareStringsByLength).get();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels, used only to choose the smaller spinner font on narrow screens.
        int width = metrics.widthPixels;

        try {
            CourseFeature feature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");
            if (canCreateBulletin(feature)) {
                // The check for a spinner at toolbar index 0 keeps repeated resumes from adding a
                // second spinner.
                if (!(toolbar.getChildAt(0) instanceof AppCompatSpinner)) {
                    spinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.bulletins_filter, R.layout.spinner_toolbar_item);
                    navigationSpinner = new AppCompatSpinner(getSupportActionBar().getThemedContext(), null);
                    navigationSpinner.setBackground(null);
                    navigationSpinner.setAdapter(spinnerAdapter);
                    toolbar.addView(navigationSpinner, 0);

                    navigationSpinner.setDropDownVerticalOffset((int) Utility.convertDpToPixel(0, this.getActivity()));
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdownlist_item);
                    navigationSpinner.setSelection(selected_bulletins_filter.ordinal());

                    navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Maps the chosen position back to the period by ordinal.
                            selected_bulletins_filter = LightBulletinTimePeriod.values()[i];
                            navigationSpinner.setSelection(selected_bulletins_filter.ordinal());
                            // Each filter change gets a fresh holder. A paging chain still running
                            // for the old filter then keeps appending to its own list, which is no
                            // longer shown.
                            lightBulletinsPaginationHolder = new ArrayList<>();
                            // Loads the new filter's bulletins from page 0 into the new holder.
                            ActivityCourseBulletins.this.getCourseBulletins(courseId, selected_bulletins_filter, lightBulletinsPaginationHolder, 0);

                            TextView textView = ((TextView) navigationSpinner.getChildAt(0));
                            // Font shrinks only when some label is over 30 characters: width 480
                            // or less gives 16, up to 720 gives 18, wider keeps the layout size.
                            // Example: width 600 gives 18.
                            if (maxLengthStr.length() > 30) {
                                int newSpinnerFontSize = 18;
                                if (width <= 720) {
                                    if (width <= 480)
                                        newSpinnerFontSize = 16;
                                    textView.setTextSize(newSpinnerFontSize);
                                }
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
            else {
                throw new Exception("");
            }
        } catch (Exception e) {
            // Without the create permission or the features, the toolbar shows the title in place
            // of the spinner.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Runs whatever the spinner branch did, so the button state is checked on every resume.
        showCreateBulletinButtonIfAllowed();
        // Every resume reloads the list from page 0.
        refreshList();
    }

    @Override
    public void refreshList() {
        super.refreshList();
        // Shows the refresh spinner until updateListView turns it off.
        refreshableListView.getSwipeRefreshLayout().setRefreshing(true);
        // A new holder is made, so a paging chain already running no longer adds to the shown list.
        lightBulletinsPaginationHolder = new ArrayList<>();
        getCourseBulletins(courseId, selected_bulletins_filter, lightBulletinsPaginationHolder, 0);
    }

    //</editor-fold>

    //<editor-fold desc="Server calls">
    private static int compareStringsByLength(String s1, String s2) {
        return Integer.compare(s1.length(), s2.length());
    }

    /**
     * Sends the period's server code, not its ordinal, with the page index and page size. Each
     * response goes to onCourseBulletinsLoaded with the same holder and page index; errors go to
     * onCourseBulletinsError.
     */
    private void getCourseBulletins(final int course_id, final LightBulletinTimePeriod selectedBulletinTimePeriod, final ArrayList<LightBulletin> lightBulletinsPaginationHolder, final int pageInd) {

        RetrofitSingleton.getAuth()
                .create(CourseService.class)
                .getCourseBulletins(course_id, selectedBulletinTimePeriod.getIntValue(), pageInd, refreshableListView.getPageSize())
                .subscribe(lightBulletins -> onCourseBulletinsLoaded(lightBulletinsPaginationHolder, course_id, selectedBulletinTimePeriod, pageInd, lightBulletins),
                        this::onCourseBulletinsError);
    }
    //</editor-fold>


    public static void openThis(Context context,
                                Integer courseId,
                                String courseName,
                                PersonCourse personCourse,
                                CourseFeature courseFeature,
                                LightBulletinTimePeriod selectedBulletinTimePeriod) {

        Bundle bundle = initializeBundleForActivity(courseId);
        // These keys must match the ones onCreate, onResume and the create button read back.
        bundle.putString("key_course_name", courseName);
        bundle.putSerializable("key_person_course", personCourse);
        bundle.putSerializable("key_course_features", courseFeature);
        // A null period makes onCreate fall back to Current.
        bundle.putSerializable(KEY_TIMEPERIOD_FILTER, selectedBulletinTimePeriod);

        startActivityWithBundle(context, ActivityCourseBulletins.class, bundle);
    }

    /**
     * The declaration order gives ordinals 0 to 3, used as spinner positions, while intValue is
     * the code sent to the server; they differ for Scheduled (ordinal 1, code 2) and Expired
     * (ordinal 2, code 1).
     */
    public enum LightBulletinTimePeriod {
        Current(0),
        Scheduled(2),
        Expired(1),
        All(3);

        private final int intValue;

        private LightBulletinTimePeriod(int value) {
            intValue = value;
        }

        public int getIntValue() {
            return intValue;
        }
    }

}
