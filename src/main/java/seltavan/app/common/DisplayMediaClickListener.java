/*
 * A click listener on a media view that forwards the click to a video handler or an audio handler
 * of the owning activity, chosen by a fixed index.
 */
package seltavan.app.common;

import android.view.View;

public final class DisplayMediaClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final ActivityDisplayMedia activity;

    public DisplayMediaClickListener(ActivityDisplayMedia activityDisplayMedia, int actionIndex) {
        this.actionIndex = actionIndex;
        this.activity = activityDisplayMedia;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 selects the video handler; any other value selects the audio handler.
        switch (this.actionIndex) {
            case 0:
                ActivityDisplayMedia.onVideoViewClick(this.activity, view);
                return;
            default:
                ActivityDisplayMedia.onAudioViewClick(this.activity, view);
                return;
        }
    }
}
