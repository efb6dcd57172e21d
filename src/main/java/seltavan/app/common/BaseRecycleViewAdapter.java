/*
 * Keeps a RecyclerView's rows as an ordered list of BaseListItem and reports each change through
 * the matching notify call. The WithoutNotifying variants change the list silently and leave
 * notifying to the caller. Rows are created from a static registry, shared by all adapters, that
 * maps a view type to a layout and a BaseViewHolder class, so a type must be registered before a
 * row of it is shown. Binding hands the item to the holder and records its position on the item.
 * After bulk changes, an information row marked as the start is moved to the first place and one
 * for the end to the last.
 */
package seltavan.app.common;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import seltavan.app.messages.instant_messages.ListItemBaseThreadItem;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BaseRecycleViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<BaseListItem> items = new ArrayList<>();

    public BaseRecycleViewAdapter() {
        setItems(new BaseListItem[0]);
    }

    public static class ViewHolderViewTypeStorage {
        private int layout;
        private Class<? extends BaseViewHolder> classType;

        public ViewHolderViewTypeStorage(int layout, Class<? extends BaseViewHolder> classType){
            this.layout = layout;
            this.classType = classType;
        }

        public Class<? extends BaseViewHolder> getClassType() {
            return classType;
        }

        public int getLayout() {
            return layout;
        }
    }

    /**
     * Keyed by view type. The stored layout is the view type itself (see registerViewHolderType),
     * so a view type must be a layout resource id.
     */
    private static SparseArray<ViewHolderViewTypeStorage> viewHolderViewTypeStorageMap = new SparseArray<ViewHolderViewTypeStorage>();

    public void addItem(BaseListItem newItem) {
        items.add(newItem);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(BaseListItem[] newItems) {

        if (items == null) {
            items = new ArrayList<>();
        }
        Collections.addAll(items, newItems);

        // The inserted range is the tail. With 3 rows and 2 new ones, the size becomes 5 and
        // positions 3 and 4 are announced, before information rows are moved to their places.
        notifyItemRangeInserted(items.size() - newItems.length, newItems.length);

        sortListInformationItems();
    }

    public void addItemsWithoutNotifying(BaseListItem[] newItems) {
        if (items == null){
            items = new ArrayList<>();
        }
        Collections.addAll(items, newItems);
    }

    public void addLastItem(BaseListItem newItem) {
        items.add(newItem);
        notifyItemInserted(items.size() - 1);
    }

    public BaseListItem getFirstItem(){
        return items.get(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Counts content rows only, skipping temporary and information rows. For [temporary, a, b,
     * information] it gives 2.
     */
    public synchronized int getItemCountExcludingTemporaryItemsAndText(){
        int count = 0;
        for (BaseListItem item : items) {
            if (!(item instanceof TemporaryListItem) &&
                    !(item instanceof ListItemListInformation)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewHolderType();
    }

    /**
     * Returns a new array, so changing it leaves the adapter untouched, unlike getItemsArrayList,
     * which returns the live list.
     */
    public BaseListItem[] getItems() {
        return items.toArray(new BaseListItem[items.size()]);
    }

    public ArrayList<BaseListItem> getItemsArrayList() {
        return items;
    }

    public BaseListItem getLastItem(){
        return items.get(items.size() - 1);
    }

    /**
     * True if a pagination spinner is anywhere in the list. The first and last rows are checked
     * before the full scan.
     */
    public synchronized boolean hasPaginationItem() {

        if (items.size() == 0) {
            return false;
        }

        if (items.get(0) instanceof ListItemTemporaryPaginationSpinner) {
            return true;
        }

        if (!items.isEmpty() && (items.get(items.size() - 1) instanceof ListItemTemporaryPaginationSpinner)) {
            return true;
        }

        for (BaseListItem baseListItem : items) {
            if (baseListItem instanceof ListItemTemporaryPaginationSpinner) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches only thread-message rows, by message id, and returns the first matching position or
     * -1.
     */
    public int indexOf(long messageId){
        for (int i = 0; i < items.size(); i++) {
            BaseListItem item = items.get(i);
            if (item instanceof ListItemBaseThreadItem &&
                   ((ListItemBaseThreadItem) item).getInstantMessage().getMessageId() == messageId) {
                return i;
            }
        }

        return -1;
    }

    public void insertItem(BaseListItem item, int position){
        items.add(position, item);
        notifyItemInserted(position);
    }

    private void addListInformationItem(String text, boolean top){
        ListItemListInformation listInformationItem = new ListItemListInformation(text, top);
        int position = getPlaceListInformationItemShouldBe(top);
        items.add(position, listInformationItem);
        notifyItemInserted(position);
    }

    /**
     * The position is set on the holder before setDataItem, so binding code can read it. The item
     * then records the same position, which also changes its hashCode.
     */
    private void configureCell(BaseViewHolder holder, int currentViewPosition){
        holder.setCurrentPosition(currentViewPosition);

        // Sets the current viewholders item
        holder.setDataItem(items.get(currentViewPosition));
        items.get(currentViewPosition).setPosition(currentViewPosition);
    }

    /**
     * Unlike configureCell, payload binding does not record the position on the item, and the
     * holder decides what to do with the payloads.
     */
    private void configureCellWithPayloads(BaseViewHolder holder, int currentViewPosition, List<Object> payloads){
        // Sets the current viewholders item
        holder.setDataItemWithPayloads(holder, currentViewPosition, payloads,items.get(currentViewPosition));
    }

    /**
     * Returns the index of the first information row whose isStart matches top, or -1 if there is
     * none.
     */
    private int getListInformationPos(boolean top){
        int populatedPos = 0;
        for (int i = 0; i < items.size(); i++) {
            BaseListItem item = items.get(i);
            if (item instanceof ListItemListInformation &&
                    ((ListItemListInformation) item).isStart() == top) {
                populatedPos = i;
                return populatedPos;
            }
        }

        return -1;
    }

    /**
     * Start rows go to index 0. End rows go after the last row, or to 0 in an empty list. When
     * used for a move, the row has already been removed, so size is the end position.
     */
    private int getPlaceListInformationItemShouldBe(boolean top){
        if (!top && !items.isEmpty()){
            return items.size();
        }

        return 0;
    }

    /**
     * Stores viewType both as the key and as the layout to inflate, and returns it so it can be
     * assigned to a constant. A later call with the same type replaces the earlier class.
     */
    public static int registerViewHolderType(int viewType, Class<? extends BaseViewHolder> classType){
        viewHolderViewTypeStorageMap.put(viewType, new ViewHolderViewTypeStorage(viewType, classType));

        return viewType;
    }

    private void removeListInformationItem(boolean top){
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ListItemListInformation &&
                    ((ListItemListInformation) items.get(i)).isStart() == top) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void replaceItem(BaseListItem newItem, int position){
        items.set(position, newItem);
        notifyItemChanged(position);
    }

    /**
     * The view is told about the new item at once, together with the change to the list.
     */
    public void pushFirstItem(BaseListItem item) {
        items.add(0, item);

        notifyItemInserted(0);
    }

    /**
     * New items go in front in the given order. For example, pushing [a,b] onto [c] gives [a,b,c].
     * Information items are then moved back to their places, as after addItems.
     */
    public void pushItems(BaseListItem[] newItems) {
        ArrayList<BaseListItem> _items = new ArrayList<>();

        Collections.addAll(_items, newItems);
        _items.addAll(items);
        items = _items;

        // The new rows take positions 0 to newItems.length - 1, and every earlier row shifts by
        // that count.
        notifyItemRangeInserted(0, newItems.length);

        sortListInformationItems();
    }

    public void pushItemsWithoutNotifiying(BaseListItem[] items) {
        // Inserts at the front in array order, like pushItems, but neither notifies nor moves
        // information rows.
        this.items.addAll(0, Arrays.asList(items));
    }


    public synchronized void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * After the removal, size equals the old last index: 4 rows become 3, and position 3 is
     * announced.
     */
    public void removeLast(){
        if (items.size() > 0) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    /**
     * The counter advances only for kept rows, so each notified index is the row's current adapter
     * position. For [T, a, T] it notifies 0, then 1.
     */
    public void removeTemporaryListItems(){
        int itemPostition = 0;
        Iterator<BaseListItem> iter = items.iterator();

        while (iter.hasNext()) {
            BaseListItem listItem = iter.next();

            if (listItem instanceof TemporaryListItem) {
                iter.remove();
                notifyItemRemoved(itemPostition);
            } else {
                itemPostition++;
            }
        }
    }

    public void setItem(int position, BaseListItem newItem) {
        this.items.set(position, newItem);
        notifyItemChanged(position);
    }

    public void setItemWithoutNotifying(int position, BaseListItem newItem) {
        this.items.set(position, newItem);
    }

    public void setItems(BaseListItem[] newItems) {
        if (newItems == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>();
            Collections.addAll(this.items, newItems);
        }

        // Runs before notifyDataSetChanged, so its move notifications come before the full
        // refresh.
        sortListInformationItems();

        notifyDataSetChanged();
    }

    public void setItemsWithoutNotifying(BaseListItem[] newItems) {
        if (newItems == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>();
            Collections.addAll(this.items, newItems);
        }
    }

    public synchronized void setListInformationItem(String text, boolean top){
        // Null or non-empty text updates the row for that side or creates it. Empty text removes
        // the row instead.
        if (text == null || !text.isEmpty()) {
            int pos = getListInformationPos(top);
            if (pos != -1){
                ((ListItemListInformation) items.get(pos)).setText(text);
                notifyItemChanged(pos);
            } else {
                addListInformationItem(text, top);
            }

            sortListInformationItems();
        }
        else {
            removeListInformationItem(top);
        }
    }

    private void moveListInformationItemIfIncorrectPlace(boolean top){
        int pos = getListInformationPos(top);
        if (pos == -1){
            return;
        }

        // The start row belongs at 0 and the end row at the last index. For [end, a, b], pos is 0;
        // removing it gives [a, b], reinserting at 2 gives [a, b, end], and a move from 0 to 2 is
        // announced.
        if ((top && pos != 0) || (!top && pos != items.size() - 1)){
            ListItemListInformation listInformationItem = ((ListItemListInformation) items.get(pos));
            items.remove(pos);
            int designatedPos = getPlaceListInformationItemShouldBe(top);
            items.add(designatedPos, listInformationItem);
            notifyItemMoved(pos, designatedPos);
        }
    }

    /**
     * The start row is moved first, then the end row. Moving the end row removes it from a later
     * index and appends it, so a start row already at index 0 stays there.
     */
    private void sortListInformationItems(){
        moveListInformationItemIfIncorrectPlace(true);
        moveListInformationItemIfIncorrectPlace(false);
    }

    /**
     * Both bind overrides cast and forward to the BaseViewHolder overloads, so every holder
     * created here must be a BaseViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            onBindViewHolder((BaseViewHolder)holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((BaseViewHolder)holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
            onViewRecycled((BaseViewHolder)holder);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout registered for the view type and creates the registered view holder class for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewHolderViewTypeStorageMap.get(viewType).getLayout(), parent, false);
        try {
            // Reflection needs the registered class to declare a constructor taking a single View.
            // On failure the error is logged and null is returned.
            return viewHolderViewTypeStorageMap.get(viewType).getClassType().getDeclaredConstructor(new Class[] {View.class}).newInstance(view);
        } catch (Exception e) {
            Log.appError("onCreateViewHolder unable to create new view holder. ViewType.no:" +
                    viewType + ", classType:" +
                    viewHolderViewTypeStorageMap.get(viewType).getClassType().getSimpleName() +
                    ", error message: " + e.getMessage());
            Log.appStackTrace(e);

            return null;
        }
    }

    public void onViewRecycled(BaseViewHolder holder) {
        holder.onRecycled(holder);
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        configureCell(holder, position);
    }

    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, the same as the two-argument overload.
        if (payloads.isEmpty()){
            configureCell(holder, position);
        } else {
            configureCellWithPayloads(holder, position, payloads);
        }
    }
}
