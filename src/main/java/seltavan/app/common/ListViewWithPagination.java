/*
 * Wraps a BaseRecycleView in a SwipeRefreshLayout and loads its items page by page through a
 * caller-supplied DataInterface. After init, pull-to-refresh requests page 0 again and reaching
 * the bottom requests the next page. Both go through requestItems, which hands a DataResult
 * callback to the DataInterface. The callbacks update the adapter, advance currentPageIndex, stop
 * the refresh spinner, clear the in-flight flag and report the item count. isMakingRequest and
 * currentPageIndex are shared by every path, so one request runs at a time and each success moves
 * on to the following page.
 */
package seltavan.app.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import seltavan.app.R;
import seltavan.app.utility.Log;

/**
 * The disabled text is meant for situations when the pagination request won't work.
 * A custom refresh listener can be added also.
 */

public class ListViewWithPagination extends RelativeLayout {

    @BindView(R.id.swipeRefreshLayoutId)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.baseRecycleViewId)
    BaseRecycleView baseRecycleView;
    private long lastRequest = 0;

    /**
     * Set while a request is out. requestItems drops new calls until a DataResult callback or
     * showErrorFeedback clears it.
     */
    private boolean isMakingRequest = false;
    private DataInterface dataInterface;
    private Action<Integer> dataSetChangedListener;
    private boolean isListInformationAtStart = false;
    private BaseActivity activity;
    private PullToRefreshDelegate pullToRefreshDelegate;
    private String noItemsText;
    private String moreItemsText;
    private String disabledText;
    private String failedNotificationText;
    private String failedListItemText;
    private int pageSize = 40;
    private boolean paginationDisabled = false;
    /**
     * Index of the next page to request. At 0, the next result replaces the list instead of
     * appending to it.
     */
    private int currentPageIndex = 0;

    private static final long MAX_REQUESTS_PER_MS = 500;


    public BaseRecycleView getBaseRecycleView() {
        return baseRecycleView;
    }

    /**
     * The default requestItems does nothing. An implementation must end each request by calling
     * one DataResult method, otherwise isMakingRequest stays true and every later request is
     * dropped.
     */
    public abstract static class DataInterface {
        public void requestItems(int page, DataResult dataResult) {
        }
    }

    /**
     * Outcomes of one page request. requestItems creates a fresh instance for each call.
     */
    public interface DataResult {
        void gotBaseListItems(BaseListItem[] baseListItems);

        void failedToGetList();

        void featureDisabled();

        ListViewWithPagination getListViewWithPagination();
    }

    public void setDataSetChangedListener(Action<Integer> dataSetChangedListener) {
        this.dataSetChangedListener = dataSetChangedListener;
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new RefreshListener();

    public ListViewWithPagination(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListViewWithPagination(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * MUST BE CALLED FOR ANY OTHER METHOD TO WORK ON THIS CLASS
     *
     * @param baseActivity - the activity from which a snack may be displayed.
     */
    public void init(BaseActivity baseActivity, boolean isListInformationAtStart, String noItemsText, String moreItemsText, String disabledText, String failedNotificationText, String failedListItemText, DataInterface dataInterface) {
        // Inflation must come before ButterKnife.bind, since binding looks up the swipe layout and
        // recycler view by id in the inflated layout and fails if either is absent.
        View.inflate(getContext(), R.layout.base_recycle_view_with_swipe_layout, this);
        ButterKnife.bind(this);
        this.activity = baseActivity;
        this.dataInterface = dataInterface;
        this.isListInformationAtStart = isListInformationAtStart;
        this.noItemsText = noItemsText;
        this.moreItemsText = moreItemsText;
        this.disabledText = disabledText;
        this.failedNotificationText = failedNotificationText;
        this.failedListItemText = failedListItemText;
        // The new adapter starts empty and shows the more-items text as its information row until
        // the first page arrives.
        baseRecycleView.init(baseActivity, new BaseRecycleViewAdapter());
        ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem(moreItemsText, this.isListInformationAtStart);
        baseRecycleView.setListener(new BaseRecycleView.RecyclerViewListener() {
            @Override
            public void reachedBottom() {
                super.reachedBottom();
                // Stops any fling before deciding. The next page is requested only when pagination
                // is enabled and the list is idle.
                baseRecycleView.stopScroll();
                if (paginationDisabled) {
                    return;
                }
                if (baseRecycleView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                requestItems(false);
            }

            @Override
            public void reachedTop() {
                super.reachedTop();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        baseRecycleView.clearFocus();
        swipeRefreshLayout.clearFocus();
    }

    public void manuallySetSwipeRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        if (swipeRefreshLayout == null) {
            Log.appError("swipeRefreshLayout was null while trying to set layout listener.");
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        } else {
            swipeRefreshLayout.setOnRefreshListener(this.onRefreshListener);
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            onRefreshRequested();
        }
    }

    /**
     * When pagination is disabled, the spinner is turned off at once because no request will clear
     * it. Otherwise the delegate is told before page 0 is requested again. If a request is already
     * out, the spinner stays until that request finishes.
     */
    private void onRefreshRequested() {
        if (!paginationDisabled) {
            if (pullToRefreshDelegate != null) {
                pullToRefreshDelegate.onPullToRefresh();
            }
            requestItems(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Resets to page 0 with the more-items row. isMakingRequest is left as it is, so a request
     * already out is not cancelled.
     */
    public void clear() {
        baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
        currentPageIndex = 0;
        ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem(moreItemsText, this.isListInformationAtStart);
    }

    private void callDataSetChangedListeners() {
        if (this.dataSetChangedListener != null) {
            // Passes the item count without temporary items or the information row.
            this.dataSetChangedListener.invoke(getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText());
        }
    }

    /**
     * @param reset should the currentPageIndex be reset to page index 0.
     */
    public void requestItems(boolean reset) {
        // The request time is recorded even when the call is dropped below.
        setLastRequestNow();
        if (isMakingRequest) {
            Log.appDev("Pagination item was already making request; cancelling this request.");
            return;
        }
        isMakingRequest = true;
        if (dataInterface == null) {
            Log.appError("DataInterface is null, failed to initialize ListViewWithPagination.");
            return;
        }
        if (reset) {
            currentPageIndex = 0;
        }
        if (currentPageIndex > 0) {
            // Pages after the first call addEndPagination while loading. Every callback starts by
            // removing temporary list items.
            baseRecycleView.addEndPagination();
        }
        dataInterface.requestItems(currentPageIndex, new DataResult() {
            @Override
            public void gotBaseListItems(BaseListItem[] baseListItems) {
                baseRecycleView.getAdapter().removeTemporaryListItems();
                // An empty first page clears the list and shows the no-items text, a later page
                // appends, and a non-empty first page replaces the list. An empty later page
                // changes nothing but still advances the index; for example, an empty page 2 makes
                // the next request ask for page 3.
                if (baseListItems.length == 0 && getCurrentPageIndex() == 0) {
                    baseRecycleView.getAdapter().setItems((BaseListItem[]) null);
                    ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem(noItemsText, isListInformationAtStart);
                } else if (baseListItems.length > 0 && getCurrentPageIndex() > 0) {
                    baseRecycleView.getAdapter().addItems(baseListItems);
                } else if (baseListItems.length > 0) {
                    baseRecycleView.getAdapter().setItems(baseListItems);
                }
                currentPageIndex = getCurrentPageIndex() + 1;
                swipeRefreshLayout.setRefreshing(false);
                resetMakingRequest();
                callDataSetChangedListeners();
            }

            @Override
            public void failedToGetList() {
                // The page index is not advanced, so a retry asks for the same page again.
                showErrorFeedback(true);
            }

            @Override
            public void featureDisabled() {
                // A disabled feature empties the list and shows the disabled text without changing
                // the page index.
                baseRecycleView.getAdapter().removeTemporaryListItems();
                baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
                ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem(disabledText, isListInformationAtStart);
                swipeRefreshLayout.setRefreshing(false);
                resetMakingRequest();
                callDataSetChangedListeners();
            }

            @Override
            public ListViewWithPagination getListViewWithPagination() {
                return ListViewWithPagination.this;
            }
        });
    }

    /**
     * Call this with true if retrieving the list failed (i.e., was not Empty)
     *
     * @param shouldRemoveTemporaryListItems whether or not to remove the temporary list items.
     */
    public void showErrorFeedback(boolean shouldRemoveTemporaryListItems) {
        // With true, the loading rows give way to the failed-item text. Clearing isMakingRequest
        // here is what lets the retry action start a new request.
        if (shouldRemoveTemporaryListItems) {
            baseRecycleView.getAdapter().removeTemporaryListItems();
            ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem(failedListItemText, isListInformationAtStart);
        }
        showErrorSnackBar();
        swipeRefreshLayout.setRefreshing(false);
        isMakingRequest = false;
        callDataSetChangedListeners();
    }

    public void showErrorSnackBar() {
        swipeRefreshLayout.setRefreshing(false);
        // The snackbar appears only when there is an activity from init, some part of this view is
        // visible and the message is non-empty. Its retry action calls requestItems(false) for the
        // current page.
        if (activity == null || !isOnScreen()  || TextUtils.isNullOrEmpty(failedNotificationText)) {
            return;
        }
        activity.showActionSnackBar(failedNotificationText, activity.getString(R.string.retry), new ActionClickListener());
    }

    private class ActionClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            onRetryClicked(view);
        }
    }

    private void onRetryClicked(View view) {
        requestItems(false);
    }

    private void resetMakingRequest() {
        isMakingRequest = false;
    }

    private boolean isOnScreen() {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        Rect rect = new Rect();
        this.getHitRect(rect);
        // The result comes only from getLocalVisibleRect, which overwrites rect and returns
        // whether any part of the view is visible.
        return this.getLocalVisibleRect(rect);
    }

    public void setLastRequestNow() {
        lastRequest = System.currentTimeMillis();
    }

    public void setPaginationDisabled(boolean paginationDisabled) {
        this.paginationDisabled = paginationDisabled;
        // Disabling removes the loading rows and blanks the information text. Enabling again
        // restores neither.
        if (paginationDisabled) {
            baseRecycleView.getAdapter().removeTemporaryListItems();
            ((BaseRecycleViewAdapter) baseRecycleView.getAdapter()).setListInformationItem("", isListInformationAtStart);
        }
    }

    public void setPullToRefreshDelegate(PullToRefreshDelegate pullToRefreshDelegate) {
        this.pullToRefreshDelegate = pullToRefreshDelegate;
    }


    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
