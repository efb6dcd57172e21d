/*
 * Shows a paginated stream feed and turns each stream entry into a clickable list row.
 * ListViewWithPagination asks for each page through requestItems(skip), which calls StreamService.
 * The response, or cached data carried by a connectivity error, is converted into list items and
 * handed back through DataResult. The static shouldAddNewAppBanner flag puts an upcoming-release
 * banner at the top of only the first page delivered after start, refresh or pull-to-refresh.
 */
package seltavan.app.stream;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.PullToRefreshDelegate;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.upcomingRelease.ListItemUpcomingRelease;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.StreamService;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class FragmentStream extends BaseFragment implements PullToRefreshDelegate {

    /**
     * Static, so it is shared by every FragmentStream instance. It is set to true before a reload
     * and to false once a page has been delivered, so the banner appears only once at the top.
     */
    private static Boolean shouldAddNewAppBanner = true;

    @BindView(R.id.fragment_stream_listview)
    ListViewWithPagination listViewWithPagination;

    /**
     * The banner, if requested, comes first, followed by one ListItemStream per entry in order; a
     * null list yields just the banner or an empty array.
     */
    public static BaseListItem[] convertStreamItemsToListItems(BaseActivity baseActivity, ArrayList<StreamItemV2> streamItems, Boolean shouldAddNewApp) {
        ArrayList<BaseListItem> list = new ArrayList<>();
        if (shouldAddNewApp)
            list.add(new ListItemUpcomingRelease());
        if (streamItems != null) {
            for (final StreamItemV2 streamFeedItem : streamItems) {
                BaseListItem item = new ListItemStream(streamFeedItem);
                item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType type, View fromView) {
                        super.wasClicked(holder, type, fromView);
                        LightBulletin lightBulletin = streamFeedItem.getLightBulletin();
                        // A light bulletin, or getHasMoreElements being true, opens the detail
                        // screen; Boolean.TRUE.equals treats a null flag as false.
                        if (lightBulletin != null || Boolean.TRUE.equals(streamFeedItem.getHasMoreElements())) {
                            Intent intent = new Intent(baseActivity, ActivityDetailViewStream.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("stream_item_key", streamFeedItem);

                            Integer courseId = null;
                            // A course id is passed only for entries located in a course, under
                            // two keys, once as a long and once as an int.
                            if (streamFeedItem.getLocationType().equals(StreamItemV2.LocationType.Course)) {
                                courseId = streamFeedItem.getLocationId();
                            }

                            if (courseId != null) {
                                bundle.putLong("key_course_id", courseId);
                                bundle.putInt("key_course_visit_course_id", courseId);
                            }

                            intent.putExtras(bundle);
                            baseActivity.startActivity(intent);
                        } else if (!TextUtils.isNullOrEmpty(streamFeedItem.getUrl())) {
                            BaseActivity.sendActionEventAnalytics("Open-Stream-to-web");

                            String webUrl;
                            if (streamFeedItem.getContentUrl() != null)
                                webUrl = streamFeedItem.getContentUrl();
                            else
                                webUrl = streamFeedItem.getUrl();
                            // The course id comes from the clicked view's host activity extras,
                            // defaulting to -1, and is null when that context is not a
                            // BaseActivity.
                            ActivityWebView.openThisWithoutLoadingSpinner(baseActivity, webUrl, baseActivity.getString(R.string.open_in_web_page_title), fromView.getContext() instanceof BaseActivity ? ((BaseActivity) fromView.getContext()).getIntent().getExtras().getInt("key_course_visit_course_id", -1) : null);
                        } else {
                            Log.appError("Couldn't open stream detail view or web view.");
                        }
                        // The slide transition is applied after every branch, including the one
                        // that only logs an error.
                        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
                list.add(item);
            }
        }

        return list.toArray(new BaseListItem[list.size()]);
    }

    /**
     * The stream_load_failed text is passed twice, so both failure states show the same message.
     */
    public static void initListViewWithPagination(BaseActivity baseActivity, ListViewWithPagination listViewWithPagination, ListViewWithPagination.DataInterface dataInterface) {
        listViewWithPagination.init(baseActivity,
                false,
                baseActivity.getString(R.string.stream_no_items),
                baseActivity.getString(R.string.pagination_loading_more),
                baseActivity.getString(R.string.this_feature_is_disabled),
                baseActivity.getString(R.string.stream_load_failed),
                baseActivity.getString(R.string.stream_load_failed),
                dataInterface
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createThisViewAndBind(inflater, container, R.layout.fragment_stream);

        // Each page request from the list goes to getStreamItems with the list's current skip
        // offset.
        initListViewWithPagination((BaseActivity) getActivity(), listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override
            public void requestItems(int skip, ListViewWithPagination.DataResult dataResult) {
                super.requestItems(skip, dataResult);
                getStreamItems(skip, dataResult);
            }
        });

        // Equal top and bottom padding, together with setClipToPadding(false), lets rows scroll
        // through the padding instead of being cut off at it.
        listViewWithPagination.getBaseRecycleView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.stream_list_vertical_padding), 0, getResources().getDimensionPixelSize(R.dimen.stream_list_vertical_padding));
        listViewWithPagination.getBaseRecycleView().setClipToPadding(false);
        listViewWithPagination.getBaseRecycleView().setItemViewCacheSize(20);
        listViewWithPagination.getBaseRecycleView().setDrawingCacheEnabled(true);

        listViewWithPagination.setPullToRefreshDelegate(this);

        return view;
    }

    @Override
    public void onPullToRefresh() {
        // Sets the flag so the reloaded first page starts with the banner again.
        shouldAddNewAppBanner = true;
    }

    private void getStreamItems(final int skip, final ListViewWithPagination.DataResult dataResult) {
        ((BaseActivity) getActivity()).hideSoftKeyboard();
        // Fetches pageSize items starting at skip; success and failure both finish on the same
        // DataResult the list supplied.
        RetrofitSingleton.getAuth().create(StreamService.class)
                .getStreamItems(true, skip, listViewWithPagination.getPageSize())
                .subscribe(
                        streamItems -> this.handleStreamItemsLoaded(dataResult, streamItems),
                        throwable -> this.handleStreamItemsError(dataResult, skip, throwable));
    }

    private void gotStreamFeedFromAPI(EntityListOfStreamItemV2 streamItemObject, ListViewWithPagination.DataResult dataResult) {
        // A response that arrives after the fragment is detached is dropped, since getActivity
        // would no longer give a usable activity.
        if (!isAdded())
            return;

        dataResult.gotBaseListItems(convertStreamItemsToListItems((BaseActivity) getActivity(), streamItemObject.getEntityArray(), shouldAddNewAppBanner));
        // Cleared after delivery, so later pages are appended without another banner.
        shouldAddNewAppBanner = false;
    }

    private void handleStreamItemsLoaded(ListViewWithPagination.DataResult dataResult, EntityListOfStreamItemV2 streamItemObject) throws Exception {
        gotStreamFeedFromAPI(streamItemObject, dataResult);
    }

    private void handleStreamItemsError(ListViewWithPagination.DataResult dataResult, int skip, Throwable throwable) throws Exception {
        // An HTTP 403 is shown as the feature-disabled state, not as a load failure.
        if (RetrofitSingleton.isHttpForbidden(throwable)) {
            dataResult.featureDisabled();
            return;
        }
        // A connectivity error may carry cached data; that data is shown like a fresh response,
        // and the error snackbar appears only when the first page (skip 0) was requested.
        EntityListOfStreamItemV2 streamItems = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfStreamItemV2.class, throwable);
        if (streamItems != null) {
            gotStreamFeedFromAPI(streamItems, dataResult);
            if (skip == 0)
                dataResult.getListViewWithPagination().showErrorSnackBar();
        } else {
            // No cached copy is available, so the list shows its failure state.
            dataResult.failedToGetList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the list through requestItems(true) with the banner flag set again.
        shouldAddNewAppBanner = true;
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Same reload as onStart, triggered by an explicit refresh.
        shouldAddNewAppBanner = true;
        listViewWithPagination.requestItems(true);
    }
}
