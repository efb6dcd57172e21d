/*
 * Android click listener that forwards a click, with the clicked view, to a static
 * ActivityDetailViewStream handler chosen by a selector id. The item captured at construction is
 * cast in each branch, so its type must match the id.
 */
package seltavan.app.stream;

import android.view.View;

import seltavan.app.model.jsonclasses.StreamItemV2;

public final class StreamClickListener implements View.OnClickListener  {
    public final int id;
    public final ActivityDetailViewStream activity;
    public final Object item;

    public StreamClickListener(ActivityDetailViewStream activityDetailViewStream, Object obj, int i) {
        this.id = i;
        this.activity = activityDetailViewStream;
        this.item = obj;
    }
    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ActivityDetailViewStream.onViewMoreCommentsClicked(this.activity, (StreamItemV2) this.item, view);
                return;
            // Any id other than 0 lands here, so item must then be a ViewComment.
            default:
                ActivityDetailViewStream.onEditCommentClicked(this.activity, (ViewComment) this.item, view);
                return;
        }
    }
}
