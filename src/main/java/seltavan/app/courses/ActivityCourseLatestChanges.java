/*
 * Shows a paginated news stream for a course and provides static helpers that need only a
 * BaseActivity. onCreate wires the toolbar back button and gives the list a callback, and each
 * page request goes through getCourseNews. The response, or a cached copy carried by an error, is
 * turned by convertStreamItemsToListItems into clickable stream rows and delivered through the
 * page's DataResult. Depending on the item's fields, a tap opens a stream detail screen or a web
 * view, or only logs an error.
 */
package seltavan.app.courses;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ListItemStream;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class ActivityCourseLatestChanges extends BaseActivity {
    private static final String DATA_KEY = "data_key";
    @BindView(R.id.course_latest_changes_list)
    ListViewWithPagination listViewWithPagination;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Returns one ListItemStream per item in input order, or an empty array when the list is null.
     * Each row's click listener captures the activity and course id so it can navigate later.
     */
    public static BaseListItem[] convertStreamItemsToListItems(final BaseActivity baseActivity, final Integer courseId, ArrayList<StreamItemV2> streamItems) {
        ArrayList<BaseListItem> finalList = new ArrayList<>();
        if (streamItems != null) {
            //stream entry
            for (final StreamItemV2 streamFeedItem : streamItems) {
                ListItemStream listItemStream = new ListItemStream(streamFeedItem);
                listItemStream.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                        super.wasClicked(baseViewHolder, clickListenerType, view);
                        Intent goNext;
                        // Boolean.TRUE.equals treats a null flag as false, so only items flagged
                        // true open the in-app detail screen.
                        if (Boolean.TRUE.equals(streamFeedItem.getHasMoreElements())) {
                            goNext = new Intent(baseActivity, ActivityDetailViewStream.class);
                            // With a null course id a plain bundle is used, so the detail screen
                            // receives only the stream item.
                            Bundle bundle = courseId != null ? BaseActivity.initializeBundleForActivity(courseId) : new Bundle();
                            bundle.putSerializable("stream_item_key", streamFeedItem);
                            goNext.putExtras(bundle);
                            baseActivity.startActivity(goNext);
                        } else if (!TextUtils.isNullOrEmpty(streamFeedItem.getUrl())) {
                            BaseActivity.sendActionEventAnalytics("Open-Stream-to-web");
                            // contentUrl is used when it is not null; otherwise url is used, which
                            // the branch condition has already checked.
                            String webViewUrl = streamFeedItem.getContentUrl() != null ? streamFeedItem.getContentUrl() : streamFeedItem.getUrl();
                            // The course-visit id comes from the host activity's extras, with -1
                            // if absent, or null when the view's context is not a BaseActivity.
                            ActivityWebView.openThisWithoutLoadingSpinner(baseActivity, webViewUrl, baseActivity.getString(R.string.open_in_web_page_title), view.getContext() instanceof BaseActivity ? ((BaseActivity) view.getContext()).getIntent().getExtras().getInt("key_course_visit_course_id", -1) : null);
                        } else {
                            Log.appError("Couldn't open stream detail view or web view.");
                        }
                        // Runs after every branch, so each tap ends with the slide transition,
                        // even when only an error is logged.
                        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
                finalList.add(listItemStream);
            }
        }
        return (BaseListItem[]) finalList.toArray(new BaseListItem[finalList.size()]);
    }

    /**
     * Fetches one page, using the skip offset from the list and the list's own page size.
     */
    private void getCourseNews(int courseId, int skip, ListViewWithPagination.DataResult pageResult) {
        RetrofitSingleton.getAuth().create(CourseService.class)
                .getCourseNewsStream(courseId, false, skip, this.listViewWithPagination.getPageSize())
                .subscribe(
                        entityListOfStreamItemV2 -> onCourseNewsLoaded(pageResult, courseId, entityListOfStreamItemV2),
                        httpError -> onCourseNewsError(pageResult, courseId, httpError));
    }

    private void onCourseNewsLoaded(ListViewWithPagination.DataResult pageResult, int courseId, EntityListOfStreamItemV2 entityListOfStreamItemV2) {
        // Items are converted in response order, and a null entity array gives an empty page.
        pageResult.gotBaseListItems(convertStreamItemsToListItems(this, courseId, entityListOfStreamItemV2.getEntityArray()));
    }

    /**
     * A cached copy or items already on screen is enough to complete the page. Cached entries are
     * rendered when present; otherwise an empty page is delivered. In both cases showErrorFeedback
     * gets false. It gets true only when there is no cache and the list is empty.
     */
    private void onCourseNewsError(ListViewWithPagination.DataResult pageResult, int courseId, Throwable httpError) {
        EntityListOfStreamItemV2 cacheData = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfStreamItemV2.class, httpError);
        int numItems = this.listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText();
        if (cacheData != null || numItems > 0) {
            if (cacheData != null && cacheData.getEntityArray() != null) {
                pageResult.gotBaseListItems(convertStreamItemsToListItems(this, courseId, cacheData.getEntityArray()));
            } else {
                pageResult.gotBaseListItems(convertStreamItemsToListItems(this, courseId, new ArrayList<>()));
            }
            this.listViewWithPagination.showErrorFeedback(false);
            return;
        }
        this.listViewWithPagination.showErrorFeedback(true);
    }

    /**
     * Public and static so a list can be set up with this screen's texts given only an activity.
     * The same failure message is passed in both failure slots.
     */
    public static void initListViewWithPagination(BaseActivity baseActivity, ListViewWithPagination lvwp, ListViewWithPagination.DataInterface listener) {
        lvwp.init(baseActivity, false, baseActivity.getString(R.string.course_latest_changes_no_items), baseActivity.getString(R.string.pagination_loading_more), baseActivity.getString(R.string.this_feature_is_disabled), baseActivity.getString(R.string.course_latest_changes_get_data_failed), baseActivity.getString(R.string.course_latest_changes_get_data_failed), listener);
    }

    /**
     * onCreate later reads the course id from the key_course_visit_course_id extra.
     */
    public static void openThis(Context context, Integer courseId) {
        BaseActivity.startActivityWithBundle(context, ActivityCourseLatestChanges.class, BaseActivity.initializeBundleForActivity(courseId));
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_latest_changes);
        this.toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean buttonWasPressed) {
                super.invoke(buttonWasPressed);
                ActivityCourseLatestChanges.this.onBackPressed();
            }
        });
        initListViewWithPagination((BaseActivity) getActivity(), this.listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override
            public void requestItems(int skip, ListViewWithPagination.DataResult pageResult) {
                super.requestItems(skip, pageResult);
                // The course id is read from the intent again on each page request instead of
                // being captured once.
                ActivityCourseLatestChanges.this.getCourseNews(ActivityCourseLatestChanges.this.getIntent().getExtras().getInt("key_course_visit_course_id"), skip, pageResult);
            }
        });
        // The first load happens only here; onResume redraws the rows it has without fetching.
        this.listViewWithPagination.requestItems(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows already shown without fetching, so any data they display that changed
        // while the screen was hidden is drawn again.
        this.listViewWithPagination.getBaseRecycleView().getAdapter().notifyDataSetChanged();
    }
}
