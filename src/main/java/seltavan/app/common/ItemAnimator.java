/*
 * Forms a RecyclerView.ItemAnimator base in which each hook either delegates to RecyclerView's
 * default or does nothing. The inherited record methods fill plain ItemHolderInfo objects from
 * obtainHolderInfo, and the animate methods end each holder right away instead of queuing work.
 * Changed items reuse their existing holder because canReuseUpdatedViewHolder always returns true.
 */
package seltavan.app.common;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A base animator that never animates. Every animate* call reports its holders finished at once
 * and returns false, so RecyclerView applies changes immediately, lets go of the holders and never
 * waits for runPendingAnimations. A subclass that does start
 * animations must also override isRunning, endAnimation and endAnimations, and dispatch finish
 * events. Otherwise RecyclerView treats the item as already settled.
 */
public abstract class ItemAnimator extends RecyclerView.ItemAnimator {

    /**
     * The duration setters and getters only delegate to the base class, and no code here reads the
     * stored values.
     */
    @Override
    public void setAddDuration(long addDuration) {
        super.setAddDuration(addDuration);
    }

    @Override
    public void setRemoveDuration(long removeDuration) {
        super.setRemoveDuration(removeDuration);
    }

    @Override
    public void setMoveDuration(long moveDuration) {
        super.setMoveDuration(moveDuration);
    }

    @Override
    public void setChangeDuration(long changeDuration) {
        super.setChangeDuration(changeDuration);
    }

    @Override
    public long getRemoveDuration() {
        return super.getRemoveDuration();
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }


    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }


    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        // When canReuseUpdatedViewHolder returns true, RecyclerView may pass the same holder as
        // old and new. This check keeps that holder from being finished twice.
        dispatchAnimationFinished(oldHolder);
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    /**
     * Left empty because no animate method returns true, so nothing is ever queued for this call.
     */
    @Override
    public void runPendingAnimations() {

    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {

    }

    @Override
    public void endAnimations() {

    }

    /**
     * Reporting false lets the base isRunning(listener) call its listener at once.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public long getAddDuration() {
        return super.getAddDuration();
    }

    @Override
    public long getMoveDuration() {
        return super.getMoveDuration();
    }

    @Override
    public long getChangeDuration() {
        return super.getChangeDuration();
    }

    /**
     * Returning true regardless of payloads lets a changed item be rebound in its existing holder.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        // Delegates so that overriding the single-argument version also decides the payload case.
        return canReuseUpdatedViewHolder(viewHolder);
    }

    @NonNull
    @Override
    public ItemHolderInfo obtainHolderInfo() {
        // A plain ItemHolderInfo records only bounds and change flags, so a subclass that needs
        // more data must override this.
        return new ItemHolderInfo();
    }

    @NonNull
    @Override
    @SuppressLint("UnknownNullness")
    public ItemHolderInfo recordPreLayoutInformation(@NonNull RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, @NonNull List<Object> payloads) {
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @NonNull
    @Override
    @SuppressLint("UnknownNullness")
    public ItemHolderInfo recordPostLayoutInformation(@NonNull RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
        return super.recordPostLayoutInformation(state, viewHolder);
    }

    /**
     * Empty hooks. dispatchAnimationFinished calls onAnimationFinished for each holder finished
     * above.
     */
    @Override
    public void onAnimationFinished(@NonNull RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onAnimationStarted(@NonNull RecyclerView.ViewHolder viewHolder) {

    }
}
