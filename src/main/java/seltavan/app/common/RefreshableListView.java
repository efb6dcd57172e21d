/*
 * Wraps a recycler view in pull-to-refresh and shows a placeholder text in place of the list when
 * the list is empty. init must be called first: it inflates the layout, binds the views, installs
 * the adapter and picks the error message. After init, callers switch between list and placeholder
 * through showEmptyListView. After a failed refresh, showErrorSnackBar stops the spinner and
 * offers a retry through the activity.
 */
package seltavan.app.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import seltavan.app.R;

public class RefreshableListView extends RelativeLayout {
    /**
     * No setter is shown, so getPageSize returns 40 unless this field is changed.
     */
    private int pageSize = 40;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.base_recycler_view)
    BaseRecycleView baseRecycleView;

    @BindView(R.id.empty_state_placeholder_container)
    RelativeLayout emptyStatePlaceholderContainer;

    @BindView(R.id.empty_state_placeholder_text_view)
    TextView emptyStatePlaceholderTextView;

    private BaseActivity activity;
    /**
     * Starts as an empty string, so the emptiness check in showErrorSnackBar never sees null
     * before init runs.
     */
    String onRefreshListErrorMessage="";

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The result comes only from getLocalVisibleRect, which is true when some part of this view is
     * visible. The rect filled by getHitRect is overwritten by that call.
     */
    private boolean isOnScreen()
    {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        Rect rect = new Rect();
        this.getHitRect(rect);
        return this.getLocalVisibleRect(rect);
    }

    /**
     * Runs the empty check once, after the next layout, posted to the UI thread. A list with zero
     * items, not counting temporary items and text, shows the placeholder. Call it after init,
     * because it reads the bound recycler view and its adapter.
     */
    public void addShowPlaceholderOnEmptyListener(BaseActivity activity)
    {
        getBaseRecycleView().getViewTreeObserver().addOnGlobalLayoutListener
                (
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override public void run() {
                                        showEmptyListView(getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() == 0, false);
                                    }
                                });
                            }
                        }
                );
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public BaseRecycleView getBaseRecycleView() {
        return baseRecycleView;
    }

    public int getPageSize() {
        return pageSize;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Must run before any other method: the bound view fields are null until ButterKnife.bind. A
     * null or empty error message falls back to the unable_to_refresh_list string.
     */
    public void init(BaseActivity activity, String emtpyString, String onRefreshListErrorMessage)
    {
        inflate(getContext(), R.layout.refreshable_list_view, this);
        ButterKnife.bind(this,this);
        this.activity = activity;
        this.onRefreshListErrorMessage = (TextUtils.isNullOrEmpty(onRefreshListErrorMessage) ? activity.getString(R.string.unable_to_refresh_list)
            : onRefreshListErrorMessage);

        baseRecycleView.init(activity, new BaseRecycleViewAdapter());
        emptyStatePlaceholderTextView.setText(emtpyString);
        // The default refresh listener only stops the spinner, so a pull loads nothing unless a
        // caller replaces it.
        this.swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
    }

    /**
     * show picks which view is visible. isLoadError replaces the placeholder text with the error
     * message, and that text stays until init sets it again.
     */
    public void showEmptyListView(boolean show, boolean isLoadError) {
        if (show) {
            this.baseRecycleView.setVisibility(GONE);
            this.emptyStatePlaceholderContainer.setVisibility(VISIBLE);
        } else {
            this.emptyStatePlaceholderContainer.setVisibility(GONE);
            this.baseRecycleView.setVisibility(VISIBLE);
        }

        if(isLoadError)
        {
            this.emptyStatePlaceholderTextView.setText(this.onRefreshListErrorMessage);
        }
    }

    /**
     * Always stops the spinner. The snackbar appears only when init has set an activity, the view
     * is at least partly visible and the message is non-empty. Retry goes to the activity's
     * listener.
     */
    public void showErrorSnackBar()
    {
        this.swipeRefreshLayout.setRefreshing(false);
        if(activity!= null && isOnScreen() && !TextUtils.isNullOrEmpty(this.onRefreshListErrorMessage)) activity.showActionSnackBar(this.onRefreshListErrorMessage, activity.getString(R.string.retry), activity.onRetryRefreshListListener);
    }
}
