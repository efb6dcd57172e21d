/*
 * A VideoView that, once it knows the video's pixel size, measures itself to the largest box at
 * the video's aspect ratio that fits the space offered. Before setVideoSize, or while either
 * dimension is zero, it keeps the default sizes.
 */
package seltavan.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class AspectRatioVideo extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    public AspectRatioVideo(Context context) {
        super(context);
    }

    public AspectRatioVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            // The sides are cross-multiplied to avoid division. Example: a 1920x1080 video in
            // 1000x1000 gives 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 = 562 by
            // integer division and width stays 1000.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }
}
