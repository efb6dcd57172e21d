package seltavan.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import seltavan.app.R;

/**
 * A RelativeLayout whose measured width is limited to a maximum width.
 */

public class MaxWidthRelativeLayout extends RelativeLayout {

    private int maxWidth;

    /**
     * 0 means no limit, because onMeasure leaves the spec unchanged for values of 0 or less.
     */
    public MaxWidthRelativeLayout(Context context) {
        super(context);
        this.maxWidth = 0;
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.MaxWidthRelativeLayout);
        // Without the attribute, Integer.MAX_VALUE is never smaller than the available width, so
        // no limit applies.
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthRelativeLayout_maxItemWidth, Integer.MAX_VALUE);
        a.recycle();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measurementWidth = MeasureSpec.getSize(widthMeasureSpec);
        // if the max width is not set, or is not smaller than the available width, the spec is left unchanged.
        if (maxWidth <= 0 || maxWidth >= measurementWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // The mode is kept. For example, EXACTLY 1080 with maxWidth 600 becomes EXACTLY 600, and
        // AT_MOST 1080 becomes AT_MOST 600. An UNSPECIFIED spec usually has size 0 and is left
        // unchanged.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }

    /**
     * No relayout is requested here, so the new width applies from the next measure pass.
     */
    public void setMaxWidth(int newMaxWidth) {
        maxWidth = newMaxWidth;
    }
}
