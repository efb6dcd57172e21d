/*
 * Lists the resources of a course, either at its top level or inside one folder, and opens each
 * entry on tap. onCreate picks the source from the intent: when a folder id extra is present each
 * page comes from getFolderResources, otherwise from getMoreResources. Both deliver each page
 * separately to the ListViewWithPagination's DataResult. On failure the handlers use a cached
 * response carried by the error, or deliver an empty array when rows are already shown but no
 * cache exists. Tapping a folder opens another instance of this screen for that folder, so nested
 * folders stack as activities; other entries open in a web view.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import io.reactivex.functions.Consumer;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;

public class ActivityCourseResources extends BaseActivity {
    private static final String KEY_FOLDER_ID = "key_course_folder";
    private static final String KEY_RESOURCE_NAME = "key_resource_name";
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.list_view_with_pagination) ListViewWithPagination listViewWithPagination;
    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_header_with_pagination);
        // key_course_visit_course_id is read first; the fallback to key_course_id covers bundles
        // from openThisWithoutRecordingCourseVisit, which set only key_course_id.
        final int courseId = getIntent().getExtras().getInt("key_course_visit_course_id",
                                                            getIntent().getExtras().getInt("key_course_id"));
        // Defaults to an empty string so isEmpty() below works when no name was passed; an empty
        // name gives the generic resources title.
        final String resourceName = getIntent().getExtras().getString(KEY_RESOURCE_NAME, "");
        toolbar.setTitleText(resourceName);
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override public void invoke (Boolean aBoolean) {
                super.invoke(aBoolean);
                ActivityCourseResources.this.onBackPressed();
            }
        });
        setTitle((resourceName.isEmpty()) ? getString(R.string.navigation_drawer_menu_option_resources) : resourceName);
        listViewWithPagination.init(ActivityCourseResources.this,
                                    false,
                                    getString(R.string.progress_bar_text_folder),
                                    getString(R.string.connection_dropped),
                                    getString(R.string.connection_dropped_heading),
                                    getString(R.string.get_data_failed_folder),
                                    getString(R.string.get_data_failed_folder),
                                    new ListViewWithPagination.DataInterface() {
                                        @Override public void requestItems(int pageNumber,
                                                                           ListViewWithPagination.DataResult dataResult ) {
                                            super.requestItems(pageNumber, dataResult);
                                            // The folder extra is set only when openThis received
                                            // a non-null folder id, so its presence selects folder
                                            // mode; the folder id and page size are read again on
                                            // each page request.
                                            if (getIntent().getExtras().containsKey(KEY_FOLDER_ID))
                                                getFolderResources(courseId,                                                    // courseId
                                                                   pageNumber,                                                  // pageNumber
                                                                   getIntent().getExtras().getLong(KEY_FOLDER_ID),              // folderId
                                                                   listViewWithPagination.getPageSize(),                        // pageSize
                                                                   dataResult);                                                 // dataResult
                                            else
                                                getMoreResources(courseId, pageNumber, dataResult);
                                        }
                                    });
        listViewWithPagination.requestItems(true);
    }
    @Override public void onBackPressed () {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    /**
     * Requests one page of the course's top-level resources; each page is passed on by itself, so
     * the view adds pages as they arrive.
     */
    private void getMoreResources (final int courseId,
                                   int pageNumber,
                                   final ListViewWithPagination.DataResult dataResult) {
        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
        courseService.getResources(courseId,                                // courseId
                                   pageNumber,                              // pageNumber
                                   listViewWithPagination.getPageSize())    // pageSize
                     .subscribe(new Consumer<CourseResources>() {
                                            @Override public void accept (CourseResources courseResources) throws Exception {
                                                onMoreResourcesLoaded(dataResult, courseId, courseResources);
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override public void accept (Throwable throwable) throws Exception {
                                                onMoreResourcesFailed(dataResult, courseId, throwable);
                                            }
                                        });
    }
    /**
     * Works like getMoreResources but for one folder; pageNumber is final because the failure
     * handler needs it to decide whether to hide error feedback.
     */
    private void getFolderResources (final int courseId,
                                     final int pageNumber,
                                     long folderId,
                                     int pageSize,
                                     final ListViewWithPagination.DataResult dataResult) {
        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
        courseService.getCourseFolderResources(courseId,   // courseId
                                               folderId,   // folderId
                                               pageNumber, // pageNumber
                                               pageSize)   // pageSize
                     .subscribe(new Consumer<CourseResources>() {
                                            @Override public void accept (CourseResources folderResources) throws Exception {
                                                onFolderResourcesLoaded(dataResult, courseId, folderResources);
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override public void accept (Throwable throwable) throws Exception {
                                                onFolderResourcesFailed(dataResult, courseId, pageNumber, throwable);
                                            }
                                        });
    }
    /**
     * With no cache and no rows shown, full error feedback is shown. Otherwise the cached folder
     * page is delivered, or an empty array when no usable cache exists, so the request still gets
     * a result. Error feedback is hidden only for page 0, unlike onMoreResourcesFailed, which
     * hides it for any page.
     */
    void onFolderResourcesFailed (ListViewWithPagination.DataResult dataResult, int courseId, int pageNumber, Throwable throwable) throws Exception {
        final CourseResources folderResources = (CourseResources) NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);
        final BaseRecycleViewAdapter adapter = listViewWithPagination.getBaseRecycleView().getAdapter();
        final int itemCountExcludingTemporaryItemsAndText = adapter.getItemCountExcludingTemporaryItemsAndText();
        if ((folderResources == null) && (itemCountExcludingTemporaryItemsAndText <= 0))
            listViewWithPagination.showErrorFeedback(true);
        else {
            if (folderResources != null && folderResources.getResources() != null)
                dataResult.gotBaseListItems(convertCourseResourcesToListItems(folderResources.getResources().getEntityArray(), courseId));
            else
                dataResult.gotBaseListItems(convertCourseResourcesToListItems(new ArrayList<CourseResource>(), courseId));
            if (pageNumber == 0)
                listViewWithPagination.showErrorFeedback(false);
        }
    }
    /**
     * Assumes getResources() is non-null on success; only the failure handlers check it.
     */
    void onMoreResourcesLoaded (ListViewWithPagination.DataResult dataResult, int courseId, CourseResources courseResourcesData) throws Exception {
        dataResult.gotBaseListItems(convertCourseResourcesToListItems(courseResourcesData.getResources().getEntityArray(), courseId));
    }
    void onFolderResourcesLoaded (ListViewWithPagination.DataResult dataResult, int courseId, CourseResources folderResources) throws Exception {
        dataResult.gotBaseListItems(convertCourseResourcesToListItems(folderResources.getResources().getEntityArray(), courseId));
    }
    /**
     * Follows the same rules as onFolderResourcesFailed, except that error feedback is hidden
     * whichever page failed.
     */
    void onMoreResourcesFailed (ListViewWithPagination.DataResult dataResult, int courseId, Throwable throwable) throws Exception {
        final CourseResources courseResources = (CourseResources) NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);
        final BaseRecycleViewAdapter adapter = listViewWithPagination.getBaseRecycleView().getAdapter();
        final int itemCountExcludingTemporaryItemsAndText = adapter.getItemCountExcludingTemporaryItemsAndText();
        if ((courseResources == null) && (itemCountExcludingTemporaryItemsAndText <= 0))
            listViewWithPagination.showErrorFeedback(true);
        else {
            if (courseResources != null && courseResources.getResources() != null)
                dataResult.gotBaseListItems(convertCourseResourcesToListItems(courseResources.getResources().getEntityArray(), courseId));
            else
                dataResult.gotBaseListItems(convertCourseResourcesToListItems(new ArrayList<CourseResource>(), courseId));
            listViewWithPagination.showErrorFeedback(false);
        }
    }
    /**
     * Wraps each resource in a ListItemCourseResource and gives it a click listener that captures
     * that resource and courseId; an empty input gives an empty array.
     */
    private BaseListItem[] convertCourseResourcesToListItems (ArrayList<CourseResource> courseResources, final int courseId) {
        ArrayList<BaseListItem> listItemCourseResources = new ArrayList<>();
        for (final CourseResource courseResource : courseResources) {
            BaseListItem listItemCourseResource = new ListItemCourseResource(courseResource);
            listItemCourseResource.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override public void wasClicked (BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                    super.wasClicked(baseViewHolder, clickListenerType, view);
                    // The element type is compared after lowercasing, so Folder and FOLDER both
                    // open as folders: the element id becomes the folder id and the title becomes
                    // the new screen's toolbar title.
                    if (courseResource.getElementType().toLowerCase().equals("folder")) {
                        setAnalyticsScreenNameAndSend("Course-Browse-resources-native");
                        openThis(ActivityCourseResources.this, courseId, courseResource.getElementId(), courseResource.getTitle());      // Open folder and show resources
                    } else {
                        // contentUrl takes priority and url is used only when contentUrl is null.
                        // The analytics name includes the element type, so a type of file yields
                        // Course-open-web-view-from-resources-type-file.
                        String urlToOpen = (courseResource.getContentUrl() != null) ? courseResource.getContentUrl() : courseResource.getUrl();
                        setAnalyticsScreenNameAndSend("Course-open-web-view-from-resources-type-" + courseResource.getElementType()); // Open webview and show content in the web view
                        ActivityWebView.openThisWithoutLoadingSpinner(ActivityCourseResources.this,
                                                                      urlToOpen,
                                                                      courseResource.getTitle(),
                                                                      courseId);
                    }
                    // Runs after either start call, so the slide applies to whichever screen was
                    // just opened.
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
            listItemCourseResources.add(listItemCourseResource);
        }
        return listItemCourseResources.toArray(new BaseListItem[listItemCourseResources.size()]);
    }
    /**
     * A null folder id or name leaves that key out, giving the top-level list or the default
     * title.
     */
    public static void openThis (Context context, Integer courseId, Long folderId, String resourceName) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        if (folderId != null) bundle.putLong(KEY_FOLDER_ID, folderId);
        if (resourceName != null) bundle.putString(KEY_RESOURCE_NAME, resourceName);
        startActivityWithBundle(context, ActivityCourseResources.class, bundle);
    }

    /**
     * Builds a plain bundle instead of calling initializeBundleForActivity and puts the id only
     * under key_course_id, which onCreate reads through its fallback.
     */
    public static void openThisWithoutRecordingCourseVisit(Context context, Integer courseId, Long folderId, String resourceName) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_course_id", courseId);
        if (folderId != null) bundle.putLong(KEY_FOLDER_ID, folderId);
        if (resourceName != null) bundle.putString(KEY_RESOURCE_NAME, resourceName);
        startActivityWithBundle(context, ActivityCourseResources.class, bundle);
    }
}
