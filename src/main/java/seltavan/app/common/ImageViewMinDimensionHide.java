/*
 * Hides an image view once its width or height falls below thresholds read from XML attributes,
 * and caps its measured size at the view's max width and height. onMeasure and onSizeChanged both
 * run the same threshold check, and nothing here makes the view visible again after it is set
 * GONE.
 */
package seltavan.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import seltavan.app.R;

public class ImageViewMinDimensionHide extends AppCompatImageView {

    /**
     * Pixel thresholds. Float.MIN_VALUE, the smallest positive float, marks a threshold as not
     * set, so the check skips it.
     */
    private float minWidthBeforeHide = Float.MIN_VALUE;
    private float minHeightBeforeHide = Float.MIN_VALUE;

    public ImageViewMinDimensionHide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }

    public ImageViewMinDimensionHide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Either dimension below its set threshold is enough to hide the view. For example, a minimum
     * height of 96px and a height of 80 gives GONE.
     */
    private void checkMinAndMaxHeightAreNotReached(int width, int height) {
        if(minHeightBeforeHide != Float.MIN_VALUE && height < minHeightBeforeHide) {
            setVisibility(GONE);
        }
        if(minWidthBeforeHide != Float.MIN_VALUE && width < minWidthBeforeHide) {
            setVisibility(GONE);
        }
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewMinHideDimension);
        // The thresholds are read only when at least one of the attributes is present. Without
        // either, both keep the "not set" sentinel.
        if (a.hasValue(R.styleable.ImageViewMinHideDimension_imageViewMinDimensionMinHeight)
                || a.hasValue(R.styleable.ImageViewMinHideDimension_imageViewMinDimensionMinWidth)) {
            // getDimension converts the attribute to pixels. An attribute left out while the other
            // one is present falls back to the sentinel.
            minWidthBeforeHide = a.getDimension(R.styleable.ImageViewMinHideDimension_imageViewMinDimensionMinWidth, Float.MIN_VALUE);
            minHeightBeforeHide = a.getDimension(R.styleable.ImageViewMinHideDimension_imageViewMinDimensionMinHeight, Float.MIN_VALUE);
        }
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Compares against the spec size, not the measured size. The width clamp below reads the
        // height already clamped here.
        if (getMaxHeight() < MeasureSpec.getSize(heightMeasureSpec)) {
            setMeasuredDimension(getMeasuredWidth(), getMaxHeight());
        }
        if (getMaxWidth() < MeasureSpec.getSize(widthMeasureSpec)) {
            setMeasuredDimension(getMaxWidth(), getMeasuredHeight());
        }
        checkMinAndMaxHeightAreNotReached(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkMinAndMaxHeightAreNotReached(w, h);
    }
}
