/*
 * Base row holder that binds a BaseListItem to its view and routes clicks on chosen views to the
 * item's ViewClickListener. setDataItem resets the view, drops the previous listener and stores
 * the item. If the item carries a listener, either the whole row or the listed child ids become
 * clickable. Short clicks and long presses both end in resolveClickListeners, which passes on the
 * holder, the click type and the clicked view, and does nothing while no listener is set.
 * Recycling clears the listener and switches clickability off again.
 */
package seltavan.app.common;

import android.content.Context;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected ViewClickListener viewClickListener;
    private View currentView;
    protected int currentPosition;
    protected BaseListItem currentBaseListItem;

    /**
     * Called from the adapter's onViewRecycled. The holder parameter is not used.
     */
    public void onRecycled(BaseViewHolder holder){
        viewClickListener = null;
        clearAllClickListeners();
    }

    /**
     * viewIds starts empty, which initListeners treats as the whole row view.
     */
    public abstract static class ViewClickListener{
        private int[] viewIds = {};

        public int[] getViewIds() {
            return viewIds;
        }

        public void setViewIds(int[] viewIds) {
            this.viewIds = viewIds;
        }

        public void wasClicked(BaseViewHolder baseViewHolder, ClickListenerType clickType, View view) {

        }
    }

    public static abstract class OnLinkClickListener{
        public void onClick(View view, String url) {}
    }

    public class CustomURLSpan extends URLSpan{

        public CustomURLSpan(String url) {
            super(url);
        }

        /**
         * A link click goes to the bound item's OnLinkClickListener when one is set, otherwise to
         * the default URLSpan handling. It reads getBaseItem, so the holder must already be bound.
         */
        @Override
        public void onClick(View view) {

            if (BaseViewHolder.this.getBaseItem().getOnLinkClickListener() != null) {
                BaseViewHolder.this.getBaseItem().getOnLinkClickListener().onClick(view, getURL());
            }
            else {
                super.onClick(view);
            }
        }

        Parcelable.Creator CREATOR;
    }

    public enum ClickListenerType {
        SHORT_CLICK,
        LONG_PRESS
    }

    public static void dispatchClick(BaseViewHolder baseViewHolder, BaseViewHolder caller, View view) {
        baseViewHolder.wasClicked(caller, view);
    }

    public static void dispatchLongClick(BaseViewHolder baseViewHolder, BaseViewHolder caller, View view) {
        baseViewHolder.wasLongClick(caller, view);
    }

    /**
     * Switches off only the root view and its direct children. Deeper descendants keep their
     * clickability, and the root keeps its long-click flag.
     */
    private void clearAllClickListeners() {
        currentView.setClickable(false);
        currentView.setFocusable(false);

        if (currentView instanceof ViewGroup) {

            ViewGroup parentView = (ViewGroup) currentView;

            for (int i = 0; i < parentView.getChildCount(); i++) {
                View v = parentView.getChildAt(i);
                v.setLongClickable(false);
                v.setClickable(false);
                v.setFocusable(false);
            }
        }
    }

    private void resolveClickListeners (BaseViewHolder caller, ClickListenerType clickType, View view) {
        if (viewClickListener != null) {
            viewClickListener.wasClicked(caller, clickType, view);
        }
    }

    /**
     * Both listeners forward to this holder. Returning true from the long click consumes it, so no
     * short click follows the long press.
     */
    private void setClickListeners(View view) {
        view.setClickable(true);
        view.setFocusable(true);
        view.setLongClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(
                        BaseViewHolder.this,
                        BaseViewHolder.this,
                        v);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dispatchLongClick(
                        BaseViewHolder.this,
                        BaseViewHolder.this,
                        v);
                return true;
            }
        });
    }

    private void wasClicked(BaseViewHolder caller, View view){
        resolveClickListeners(caller, ClickListenerType.SHORT_CLICK, view);
    }

    private void wasLongClick(BaseViewHolder caller, View view){
        resolveClickListeners(caller, ClickListenerType.LONG_PRESS, view);
    }


    /**
     * ButterKnife binds the subclass's annotated view fields to the row view, so they can be used
     * from the constructor on.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.currentView = itemView;
        ButterKnife.bind(this, itemView);
    }

    public BaseListItem getBaseItem(){
        return currentBaseListItem;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public View getCurrentView() {
        return currentView;
    }

    public ViewClickListener getViewClickListener() {
        return viewClickListener;
    }

    public void initListeners(int[] ids){
        // Cleared once, before any of the ids is set up, so each of them stays clickable.
        clearAllClickListeners();
        //All views

        if (ids.length == 0){
            // An empty id array makes the whole row the click target.
            setClickListeners(currentView);
        }
        else{
            // Ids not found in the row are skipped.
            for (int id : ids) {
                if (currentView.findViewById(id) != null)
                    setClickListeners(currentView.findViewById(id));
            }
        }
    }

    public void sendActionEventAnalytics(Context context, String screenName) {
        // Only a BaseActivity context sends the event, and only the screen name is passed on.
        if(context instanceof BaseActivity) {
            BaseActivity.sendActionEventAnalytics(screenName);
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    // Method to override per VieHolder
    public void setDataItem(BaseListItem item) {

        // Initialise view
        resetView();

        // Clears the listeners for view..
        this.viewClickListener = null;
        this.currentBaseListItem = item;
        // Resets the clicks event listener.
        if (item.getViewClickListener() != null) {
            setViewClickListener(item.getViewClickListener());
        }
    }

    /**
     * Payloads are ignored by default and the item is rebound in full. Subclasses can override
     * this to apply partial updates.
     */
    public void setDataItemWithPayloads(BaseViewHolder baseViewHolder, int position, List<Object> payloads, BaseListItem item) {
        setDataItem(item);
    }

    /**
     * Uses the ids already stored on the listener, then turns clicks back on for them.
     */
    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;

        this.viewClickListener.setViewIds(this.viewClickListener.getViewIds());
        this.initListeners(this.viewClickListener.getViewIds());
    }

    public void setViewClickListener(ViewClickListener viewClickListener, int[] viewIds) {
        this.viewClickListener = viewClickListener;
        this.viewClickListener.setViewIds(viewIds);
        this.initListeners(this.viewClickListener.getViewIds());
    }

    public void resetView() {
        // See as base mock method it just resets and does nothing.
    }
}
