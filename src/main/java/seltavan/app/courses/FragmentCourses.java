/*
 * Shows the user's courses as a paged list and opens a course screen when a row is tapped. The
 * ListViewWithPagination set up in onCreateView calls getCourses with a page number. The service
 * result is converted into ListItemCourse rows and returned through DataResult; on failure,
 * DataResult instead gets cached data, a feature-disabled state or a failure state. onResume and
 * refresh make the same request. Tapping a row fetches that course's features and opens
 * ActivityCourse with them.
 */
package seltavan.app.courses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import io.reactivex.Observable;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.ListOfCourses;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class FragmentCourses extends BaseFragment {
    @BindView(R.id.courses_list)
    ListViewWithPagination listViewWithPagination;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // listViewWithPagination is only filled once the layout is bound by this call, so init
        // must come after it.
        View fragmentLayout = createThisViewAndBind(inflater, container, R.layout.fragment_courses);

        // The same courses_get_data_failed text is passed for both failure messages; the
        // DataInterface below is how the list asks this fragment for each page.
        listViewWithPagination.init((BaseActivity) getActivity(), false,
                TextUtils.getStandardOrHigherEducationString(R.string.courses_no_courses),
                getString(R.string.pagination_loading_more),
                getString(R.string.this_feature_is_disabled),
                TextUtils.getStandardOrHigherEducationString(R.string.courses_get_data_failed),
                TextUtils.getStandardOrHigherEducationString(R.string.courses_get_data_failed), new ListViewWithPagination.DataInterface() {
                    @Override
                    public void requestItems(int pageNumber, ListViewWithPagination.DataResult dataResult) {
                        super.requestItems(pageNumber, dataResult);
                        getCourses(pageNumber, dataResult);
                    }
                });


        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is the same call refresh makes, so returning to the fragment reloads the list just
        // as an explicit refresh does.
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void refresh() {
        super.refresh();
        listViewWithPagination.requestItems(true);
    }

    private void getCourses(final int pageNumber, final ListViewWithPagination.DataResult dataResult) {
        final CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);

        // The page size comes from the list itself, so the server's pages line up with what the
        // pagination expects; the last argument is passed as given.
        Observable<ListOfCourses> coursesObservable = courseService.getCoursesList(pageNumber, listViewWithPagination.getPageSize(), 1);
        coursesObservable.subscribe(listOfCourses -> gotCoursesResult(dataResult, listOfCourses),
                error -> gotCoursesError(dataResult, pageNumber, error));
    }


    private void gotCoursesResult(final ListViewWithPagination.DataResult dataResult, final ListOfCourses listOfCourses) throws Exception {
        gotListOfCourses(listOfCourses, dataResult);
    }

    private void gotCoursesError(ListViewWithPagination.DataResult dataResult, int pageNumber, Throwable error) throws Exception {
        // A forbidden HTTP response counts as the feature being disabled rather than as a failure,
        // and no cached data is tried in that case.
        if (RetrofitSingleton.isHttpForbidden(error)) {
            dataResult.featureDisabled();
        } else {
            // Any other error may carry cached data from a no-connectivity failure; if it does,
            // that cache is shown like a normal page.
            ListOfCourses cacheObject = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(ListOfCourses.class, error);

            if (cacheObject != null) {
                gotListOfCourses(cacheObject, dataResult);

                // Only the first page, number 0, adds the error snackbar. For example, a cached
                // page 2 appears with no snackbar, so later pages load from cache quietly.
                if (pageNumber == 0) {
                    dataResult.getListViewWithPagination().showErrorSnackBar();
                }
            } else {
                dataResult.failedToGetList();
            }
        }
    }

    private void gotListOfCourses(ListOfCourses listOfCourses, ListViewWithPagination.DataResult dataResult) {
        // Whatever getEntityArray returns goes straight to conversion, which turns null into zero
        // rows.
        dataResult.gotBaseListItems(convertStreamItemsToListItems(listOfCourses.getEntityArray()));
    }

    private BaseListItem[] convertStreamItemsToListItems(ArrayList<PersonCourse> streamItems) {
        ArrayList<BaseListItem> baseListItems = new ArrayList<>();

        // A null list yields an empty array rather than an exception, so the list receives a page
        // with no items.
        if (streamItems != null) {
            for (final PersonCourse streamItem : streamItems) {
                BaseListItem listItem = new ListItemCourse(streamItem);

                // Each row gets its own listener that captures its PersonCourse, so the tapped
                // course's id is known without reading the view holder.
                listItem.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                        super.wasClicked(baseViewHolder, clickListenerType, view);

                        CourseService courseService = RetrofitSingleton.getAuth().create(CourseService.class);
                        courseService.getCourseFeatures(streamItem.getCourseId())
                                .subscribe(courseFeatures -> gotCourseFeatures(courseFeatures, streamItem), error -> {
                                    // Without connectivity the cached features are still opened, but the failure is reported
                                    CourseFeature cacheObject = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CourseFeature.class, error);
                                    if (cacheObject != null) {
                                        gotCourseFeatures(cacheObject, streamItem);
                                        failedToGetCourseFeature(error.getMessage());
                                    } else {
                                        failedToGetCourseFeature(error.getMessage());
                                    }
                                });
                    }
                });

                baseListItems.add(listItem);
            }
        }

        return baseListItems.toArray(new BaseListItem[baseListItems.size()]);
    }

    private void gotCourseFeatures(CourseFeature courseFeatures, PersonCourse clickedStreamItem) {
        // The features may arrive after the fragment has been detached, and getContext and
        // getActivity return null by then; the check skips opening the screen in that case.
        if (isAdded()) {
            ActivityCourse.openThis(getContext(), courseFeatures, clickedStreamItem, clickedStreamItem.getCourseId());
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    private void failedToGetCourseFeature(String errorMsg) {
        // Any exception from logging or from showing the toast is printed here instead of
        // propagating into the subscription's error handler.
        try {
            Log.appError("Failed to get course list. Reason: " + errorMsg);
            Toast.makeText(getActivity(), TextUtils.getStandardOrHigherEducationString(R.string.courses_get_data_failed), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
