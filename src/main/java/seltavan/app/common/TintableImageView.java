/*
 * An ImageView that tints itself with a colour filter. The colour comes from a tint
 * ColorStateList, read from XML or set in code, or from a fixed colour int. The filter is
 * re-applied whenever the drawable state changes or the view is attached, so pressed and focused
 * states pick their own colour. When both are set, the colour int wins, because it is applied
 * second. The constructor that takes only a Context skips init, so no XML tint is read.
 */
package seltavan.app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import seltavan.app.R;

public class TintableImageView extends AppCompatImageView {
    private ColorStateList tintImage;
    /**
     * Nullable: when non-null, it overrides the state list on every update, because it is applied
     * last.
     */
    private Integer colorInt;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * A source drawable, if one is set, is mutated here.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        this.tintImage = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle();

        // Mutating the tint will affect all images with the same tint, so this is needed to
        // change a tint without affecting other images.
        if (getDrawable() != null) {
            setImageDrawable(getDrawable().mutate());
        }

        updateTintColor();
    }

    private void updateTintColor() {
        if (this.tintImage != null) {
            // 0 is the fallback when the list has no colour for the current state.
            setColorFilter(this.tintImage.getColorForState(getDrawableState(), 0));
        }
        if (this.colorInt != null) {
            setColorFilter(this.colorInt);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateTintColor();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTintColor();
    }

    /**
     * Applies the list's colour directly, without consulting colorInt. A set colorInt takes over
     * again on the next state change or attach.
     */
    public void setColorFilter(ColorStateList colorFilter) {
        this.tintImage = colorFilter;
        if (this.tintImage != null) {
            super.setColorFilter(this.tintImage.getColorForState(getDrawableState(), 0));
        }
    }

    /**
     * Passing null clears the override. If no tint list exists, the filter already set stays in
     * place.
     */
    public void setColorInt(Integer color) {
        this.colorInt = color;
        updateTintColor();
    }
}
