/*
 * Extends RecyclerView with a vertical linear layout over a BaseRecycleViewAdapter, helpers to
 * jump to either end or append a pagination spinner, and an optional RecyclerViewListener.
 * Callbacks arrive only after setListener, which installs the scroll listener that reports
 * movement and reaching an end. The touch handler reports when a lifted finger finds nothing to
 * scroll. An init method has to run before the helpers, since they read items through getAdapter.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.utility.PauseImageLoaderOnScrollListener;

public class BaseRecycleView extends RecyclerView {

    private RecyclerViewListener recyclerViewListener;

    /**
     * Every callback does nothing by default, so subclasses override only what they need.
     * getScrollCounter returns -1 unless overridden.
     */
    public static abstract class RecyclerViewListener {

        public void scrolling(int deltaY) {

        }

        public void couldNotScroll() {

        }

        public void reachedTop() {

        }

        public void reachedBottom() {

        }

        public int getScrollCounter() {
            return -1;
        }

        public void setScrollCounter(int scrollCounter) {

        }
    }

    public BaseRecycleView(Context context) {
        super(context,null);
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends a temporary spinner row at the end and scrolls to it, so the spinner is the last row
     * shown.
     */
    public void addEndPagination(){
        ListItemTemporaryPaginationSpinner spinnerItem = new ListItemTemporaryPaginationSpinner();
        getAdapter().addLastItem(spinnerItem);
        scrollToBottomOfList();
    }

    /**
     * Casts the adapter, so the one passed to init or initStackFromBottom has to be a
     * BaseRecycleViewAdapter.
     */
    @Override
    public BaseRecycleViewAdapter getAdapter() {
        return (BaseRecycleViewAdapter)super.getAdapter();
    }

    public RecyclerViewListener getRecyclerViewListener() {
        return recyclerViewListener;
    }

    public static RecyclerViewListener listenerOf(BaseRecycleView bav) {
        return bav.recyclerViewListener;
    }

    public void init(Activity activity, BaseRecycleViewAdapter baseRecycleViewAdapter) {

        setAdapter(baseRecycleViewAdapter);

        setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
            }});
        }

    public void initStackFromBottom(Activity activity, BaseRecycleViewAdapter baseRecycleViewAdapter) {

        setAdapter(baseRecycleViewAdapter);
        LinearLayoutManager llm;

        llm = new LinearLayoutManager(activity) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
            }};

        // Lays rows out from the bottom edge, so a short list sits at the bottom of the view.
        llm.setStackFromEnd(true);

        setLayoutManager(llm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(recyclerViewListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Checked when the finger is lifted: couldNotScroll fires only when the list can
                // scroll in neither direction.
                if (canScrollVertically(1) || canScrollVertically(-1)){
                    // The recyclerview can scroll
                }
                else {
                    recyclerViewListener.couldNotScroll();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void scrollToBottomOfList(){
        scrollToPosition(getAdapter().getItems().length - 1);
    }

    public void scrollToTopOfList(){
        scrollToPosition(0);
    }

    public void setListener(RecyclerViewListener listener) {
        this.recyclerViewListener = listener;

        // Removes every scroll listener, including an image-loader pause listener from an earlier
        // call, so repeated calls do not stack duplicates.
        clearOnScrollListeners();

        this.addOnScrollListener(new OnScrollListener() {
            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(BaseRecycleView.listenerOf(BaseRecycleView.this) == null) {
                    return;
                }

                // Movement with no vertical change reaches no callback.
                if(dy == 0)return;

                BaseRecycleView.listenerOf(BaseRecycleView.this).scrolling(dy);

                // Bottom is checked first, so a list that cannot scroll either way reports
                // reachedBottom and never reachedTop.
                if(!canScrollVertically(1)) {
                    BaseRecycleView.listenerOf(BaseRecycleView.this).reachedBottom();
                } else if(!canScrollVertically(-1)) {
                    BaseRecycleView.listenerOf(BaseRecycleView.this).reachedTop();
                }
            }
        });

        // Added after the forwarding listener, and removed again by the next setListener call.
        addOnScrollListener(new PauseImageLoaderOnScrollListener(ImageLoader.getInstance(), true, true));
    }
}
