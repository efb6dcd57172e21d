/*
 * Lets the user browse a course's resources, folder by folder, and tick up to MAX_RESOURCES of
 * them, then hands the ticked map back to the caller. Each load fetches pages one after another
 * into paginationHolder, and updateListView then diffs the new rows against the adapter's rows and
 * applies them on the UI thread. Opening a folder starts another instance of this activity for a
 * result and passes checkedElementIds along. On back, the child returns its map, onActivityResult
 * adopts it, and the following onResume reloads so the rows show the merged ticks.
 */
package seltavan.app.courses;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.DiffUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.RefreshableListView;
import seltavan.app.common.TextUtils;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.CourseResource;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityCourseBulletinAddRemoveResources extends BaseActivity {

    /**
     * Request code used for nested folder instances; onActivityResult adopts a returned selection
     * only when the code matches.
     */
    public static final int requestCode = 1283;

    // keys
    public static final String KEY_CHECKED_ELEMENTIDS = "key_checked_elementids";

    /**
     * Intent extras that mark this instance as showing one folder; without KEY_FOLDER_ID, onResume
     * sets folderId to -1 and the course's top-level resources load.
     */
    private static final String KEY_FOLDER_ID = "key_course_folder";
    private static final String KEY_FOLDER_NAME = "key_folder_name";

    /**
     * Selection cap checked in the click handler: with 50 entries already held, a further tick is
     * undone and an error dialog is shown.
     */
    public static int MAX_RESOURCES = 50;

    @BindView(R.id.refreshableListView)
    RefreshableListView refreshableListView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    // from intent
    int courseId;
    String courseName;
    PersonCourse personCourse;
    CourseFeature courseFeature;
    /**
     * -1 when the intent carries no folder id; refreshList uses that value to choose between the
     * course-level and folder endpoints.
     */
    Long folderId;
    String folderName;

    /**
     * Keyed by element id. The click handler keeps it at no more than MAX_RESOURCES entries.
     * onActivityResult and onResume replace it wholesale. Null until the first onResume.
     */
    HashMap<Long, ElementLink> checkedElementIds;

    /**
     * Collects every page of one load. The recursive fetchers append to this same list, and
     * refreshList replaces it first.
     */
    private ArrayList<CourseResource> paginationHolder;

    /**
     * Builds one selectable row per resource, in source order, pre-ticked when its element id is
     * already in checkedElementIds, and wires one listener to both the checkbox and the whole row.
     */
    private ArrayList<BaseListItem> convertCourseResourcesToListItems(ArrayList<CourseResource> source) {
        ArrayList<BaseListItem> items = new ArrayList<>();

        for (final CourseResource courseResource : source) {
            final ListItemCourseBulletinSelectableResource listItemCourseResourceList = new ListItemCourseBulletinSelectableResource(
                    courseResource, checkedElementIds.containsKey(courseResource.getElementId()));


            listItemCourseResourceList.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {

                @Override
                public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType type, View view) {
                    super.wasClicked(baseViewHolder, type, view);

                    // Checkbox clicks change the selection; a click on any other registered view,
                    // here the whole row, opens the resource instead.
                    if (view.getId() == R.id.recycler_course_resource_checkbox) {
                        // checkbox
                        if ((((CheckBox) view).isChecked())) {
                            // add to list
                            // limit to 50
                            if (checkedElementIds.size() == MAX_RESOURCES) {
                                ((CheckBox) view).setChecked(false);
                                showErrorDialogLimitExceeded();

                                return;
                            } else {
                                listItemCourseResourceList.setSelected(true);

                                // The resource itself is stored as the value, keyed by its element
                                // id; ticking an id that is already held just overwrites the
                                // entry.
                                checkedElementIds.put(courseResource.getElementId(), courseResource);
                            }
                        } else {
                            listItemCourseResourceList.setSelected(false);

                            // remove from list
                            checkedElementIds.remove(courseResource.getElementId());
                        }

                        // debug
                        Iterator it = checkedElementIds.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();

                            String val = pair.toString();

                        }

                    } else {
                        // The type match ignores case, so "Folder" and "FOLDER" also open a nested
                        // instance.
                        if (courseResource.getElementType().toLowerCase().equals("folder")) {
                            BaseActivity.setAnalyticsScreenNameAndSend("Course-Browse-resources-native");

                            // Passes the current selection down so the folder's rows show existing
                            // ticks and the cap counts them.
                            openThis(getActivity(), courseId, courseName, personCourse, courseFeature, courseResource.getElementId(),
                                    courseResource.getTitle(), checkedElementIds);
                        } else {
                            // prefer the content url, fall back to the plain url
                            String contentUrl = courseResource.getContentUrl() != null ? courseResource.getContentUrl() : courseResource.getUrl();
                            BaseActivity.setAnalyticsScreenNameAndSend("Course-open-web-view-from-resources-type-" + courseResource.getElementType());
                            // The course id is read again from this activity's own extras, with -1
                            // if it is absent.
                            ActivityWebView.openThisWithoutLoadingSpinner(ActivityCourseBulletinAddRemoveResources.this, contentUrl, courseResource.getTitle(),
                                    getIntent().getExtras().getInt("key_course_visit_course_id", -1));
                        }

                        // this is the activity animation
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                    }
                }

            }, new int[]{R.id.recycler_course_resource_checkbox, R.id.wholeItem});


            items.add(listItemCourseResourceList);
        }


        return items;
    }

    /**
     * Fetches one page of the course's top-level resources and recurses for the next page until a
     * short page arrives. Example with a page size of 20: pages of 20, 20 and 7 make three
     * requests and one list update with 47 items. Exactly 40 items still cost a third, empty
     * request, because only a page below 20 ends the chain.
     */
    private void getCourseResources(final int courseId, final ArrayList<CourseResource> resultHolder, final int pageIndex) {

        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
        courseService.getResources(courseId, pageIndex, refreshableListView.getPageSize()).subscribe(response -> {
            // refreshList swaps in a new holder for each load, so a response from an earlier load
            // no longer matches and is dropped instead of mixing its pages into the current list.
            if (resultHolder != paginationHolder) return;
            if (response.getResources().getEntityArray().size() < refreshableListView.getPageSize()) {
                // last page

                resultHolder.addAll(response.getResources().getEntityArray());
                updateListView(resultHolder);
            } else {
                // there might be more... lets try to retrieve them
                resultHolder.addAll(response.getResources().getEntityArray());

                getCourseResources(courseId, resultHolder, pageIndex + 1);
            }

        }, throwable -> {
            // fall back to cached data when offline
            CourseResources cached = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);
            // On failure, cached resources are shown when the error carries them; otherwise only
            // the spinner stops and the current rows stay in place.
            if (cached != null && cached.getResources() != null && cached.getResources().getEntityArray() != null) {
                updateListView(cached.getResources().getEntityArray());
            } else {
                refreshableListView.getSwipeRefreshLayout().setRefreshing(false);
            }
        });

    }

    /**
     * Same paging scheme as getCourseResources, but for one folder; it also sets the toolbar title
     * to the folder name on each page request.
     */
    private void getCourseResourcesFolder(final int courseId, final long folderId, final ArrayList<CourseResource> resultHolder, final int pageIndex) {

        toolbar.setTitleText(folderName);

        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);

        courseService.getCourseFolderResources(courseId, folderId, pageIndex, refreshableListView.getPageSize()).subscribe(response -> {
            if (resultHolder != paginationHolder) return;
            if (response.getResources().getEntityArray().size() < refreshableListView.getPageSize()) {
                // last page
                resultHolder.addAll(response.getResources().getEntityArray());
                updateListView(resultHolder);
            } else {
                // there might be more... lets try to retrieve them
                resultHolder.addAll(response.getResources().getEntityArray());
                getCourseResourcesFolder(courseId, folderId, resultHolder, pageIndex + 1);
            }
        }, throwable -> {
            // fall back to cached data when offline
            CourseResources cached = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseResources.class, throwable);
            if (cached != null && cached.getResources() != null && cached.getResources().getEntityArray() != null) {
                updateListView(cached.getResources().getEntityArray());
            } else {
                refreshableListView.getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    /**
     * Single-button dialog shown when a tick would go past MAX_RESOURCES.
     */
    private void showErrorDialogLimitExceeded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.course_bulletin_add_resources_error_max));

        builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Row conversion and the DiffUtil calculation run on a new background thread; only the adapter
     * change and the spinner stop go back to the UI thread.
     */
    private void updateListView(final ArrayList<CourseResource> resources) {

        final Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                // convert items
                final ArrayList<BaseListItem> listItems =
                        convertCourseResourcesToListItems(resources);

                refreshableListView.addShowPlaceholderOnEmptyListener((BaseActivity) getActivity());

                // DIFFUTIL START - modify adapters items
                final ArrayList<BaseListItem> oldItems = new ArrayList<>(
                        refreshableListView.getBaseRecycleView().getAdapter().getItemsArrayList());

                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new ListItemCourseBulletinSelectableResourceDiffCallback(oldItems, listItems));

                // DIFFUTIL END

                ActivityCourseBulletinAddRemoveResources.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ArrayList<BaseListItem> adapterItems =
                                refreshableListView.getBaseRecycleView().getAdapter().getItemsArrayList();
                        // The backing list is replaced before dispatching, so the adapter already
                        // holds the new items when the diff's notifications arrive.
                        adapterItems.clear();
                        adapterItems.addAll(listItems);
                        diffResult.dispatchUpdatesTo(refreshableListView.getBaseRecycleView().getAdapter());


                        refreshableListView.getSwipeRefreshLayout().setRefreshing(false);

                    }
                });

            }
        });

        thread.start();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns the empty extras instead of the activity's default ones.
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Adopts the selection made in a nested folder. This runs before onResume, which then keeps
     * it instead of reloading the intent's.
     */
    @Override public void onActivityResult(int requestCodeLoc, int resultCode, Intent data) {
        super.onActivityResult(requestCodeLoc, resultCode, data);

        if (requestCodeLoc == requestCode) {
            checkedElementIds = (HashMap<Long, ElementLink>) data.getSerializableExtra(KEY_CHECKED_ELEMENTIDS);
        }
    }

    @Override
    public void onBackPressed() {
        // send back data when user clicks back

        Intent intent = new Intent();
        intent.putExtra(KEY_CHECKED_ELEMENTIDS, checkedElementIds);
        // setResult must come before super.onBackPressed, which finishes the activity; a result
        // set after that would not reach the parent.
        setResult(RESULT_OK, intent);
        super.onBackPressed();

        // The transition is overridden after finishing so the slide-right animation replaces the
        // default exit animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        setContentView(R.layout.activity_course_bulletin_add_remove_resources);

        toolbar.setTitleText(getString(R.string.resources_title));
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
                                               @Override public void invoke(Boolean aBoolean) {
                                                   super.invoke(aBoolean);

                                                   ActivityCourseBulletinAddRemoveResources.this.onBackPressed();
                                               }
                                           }
        );


        // Gives paginationHolder a list before any load starts; refreshList replaces it again.
        paginationHolder = new ArrayList<>();
        refreshableListView.init(this, getString(R.string.generic_noitemsfound), getString(R.string.generic_loading));

        // set padding
        refreshableListView.getBaseRecycleView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.list_padding), 0, getResources().getDimensionPixelSize(R.dimen.list_padding));
        refreshableListView.getBaseRecycleView().setClipToPadding(false);

        // swipe to refresh
        refreshableListView.getSwipeRefreshLayout().setOnRefreshListener(() -> {
            // Pull-to-refresh reloads the current course or folder from page 0.
            refreshableListView.getSwipeRefreshLayout().setRefreshing(true);
            refreshList();
        });

    }

    @Override public void onResume() {
        super.onResume();

        // intent
        courseId = getIntent().getExtras().getInt("key_course_visit_course_id");
        courseName = getIntent().getExtras().getString("key_course_name", null);
        courseFeature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");
        personCourse = (PersonCourse) getIntent().getExtras().getSerializable("key_person_course");
        folderId = getIntent().getExtras().getLong(KEY_FOLDER_ID, -1);

        // optional
        folderName = getIntent().getExtras().getString(KEY_FOLDER_NAME);
        if (!TextUtils.isNullOrEmpty(folderName)) {
            setTitle(folderName);
        }

        // The intent's selection is used only when nothing is held yet, so a selection returned
        // through onActivityResult wins, even an emptied one.
        if (checkedElementIds == null) {
            checkedElementIds = (HashMap<Long, ElementLink>) getIntent().getExtras().getSerializable(KEY_CHECKED_ELEMENTIDS);
        }

        // Afterwards the map is never null, which the click handler and row conversion rely on; an
        // empty map is swapped for a fresh one.
        if (checkedElementIds == null || (checkedElementIds != null && checkedElementIds.isEmpty())) {
            checkedElementIds = new HashMap<>();
        }

        // Reloading on every resume also rebuilds the rows after returning from a folder, so their
        // ticks follow the adopted map.
        refreshList();
    }

    /**
     * Starts a new instance for one folder and forwards the course extras; the folder id, folder
     * name and selection are added only when their null checks pass. startActivityForResult with
     * requestCode routes the child's selection back through onActivityResult.
     */
    public void openThis(Context context, Integer courseId, String courseName, PersonCourse personCourse, CourseFeature courseFeature, Long folderId, String folderName, HashMap checkedIds) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString("key_course_name", courseName);
        bundle.putSerializable("key_person_course", personCourse);
        bundle.putSerializable("key_course_features", courseFeature);

        if (folderId != null) {
            bundle.putLong(KEY_FOLDER_ID, folderId);
        }

        if (folderName != null) {
            bundle.putString(KEY_FOLDER_NAME, folderName);
        }

        if (folderName != null) {
            bundle.putSerializable(KEY_CHECKED_ELEMENTIDS, checkedIds);
        }

        Intent intent = new Intent(context, ActivityCourseBulletinAddRemoveResources.class);
        intent.putExtras(bundle);

        startActivityForResult(intent, requestCode);
    }

    @Override public void refreshList() {
        super.refreshList();
        refreshableListView.getSwipeRefreshLayout().setRefreshing(true);

        // A fresh holder per load makes the callbacks of older, still running loads fail the
        // identity check in the fetchers.
        paginationHolder = new ArrayList<>();

        // folderId is a Long that is unboxed for this comparison; -1 means no folder id was given.
        if (folderId == -1) {
            getCourseResources(courseId, paginationHolder, 0);
        } else {
            getCourseResourcesFolder(courseId, folderId, paginationHolder, 0);
        }

    }




}
