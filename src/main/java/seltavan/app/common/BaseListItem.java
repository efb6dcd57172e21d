/*
 * Holds what a list row shares with the adapter and its view holder. The constructor fixes a view
 * type, which picks the registered layout and holder class. The adapter records the row's position
 * when it binds the row. Optional click and link listeners are attached by the holder when it
 * binds the item.
 */
package seltavan.app.common;

public abstract class BaseListItem {

    private  int viewHolderType;

    private Integer position;

    public int getViewHolderType(){
        return viewHolderType;
        }


    private BaseViewHolder.ViewClickListener viewClickListener = null;
    private  BaseViewHolder.OnLinkClickListener onLinkClickListener = null;

    public BaseListItem(int viewHolderType){
            this.viewHolderType = viewHolderType;
        }

    public BaseViewHolder.OnLinkClickListener getOnLinkClickListener() {
        return onLinkClickListener;
    }

    public Integer getPosition() {
        return position;
    }

    public BaseViewHolder.ViewClickListener getViewClickListener() {
        return viewClickListener;
    }


    @Override
        public int hashCode() {
            int result = position != null ? position.hashCode() : 0;
            result = 31 * result + viewHolderType;
            result = 31 * result + (viewClickListener != null ? viewClickListener.hashCode() : 0);
            result = 31 * result + (onLinkClickListener != null ? onLinkClickListener.hashCode() : 0);

            return result;
        }

    public void setClickListenerListItem(BaseViewHolder.ViewClickListener viewClickListener) {
            this.viewClickListener = viewClickListener;
        }

    public void setOnLinkClickListener(BaseViewHolder.OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setPosition(Integer position) {
            this.position = position;
        }

    /**
     * Stores the listener and hands it the ids of the child views that should react. An empty
     * array makes the holder use its whole row view.
     */
    public void setClickListenerListItem(BaseViewHolder.ViewClickListener viewClickListener, int[] viewIds) {
            this.viewClickListener = viewClickListener;
            this.viewClickListener.setViewIds(viewIds);
        }

}
