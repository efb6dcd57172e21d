/*
 * RelativeLayout layout params that also carry a LayoutRules object through LayoutRulesHolder.
 * They read width and height from a TypedArray, defaulting to zero.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class ExtendedRelativeLayoutParams extends RelativeLayout.LayoutParams implements LayoutRulesHolder {

    /**
     * Null until a caller assigns it, because neither constructor sets it.
     */
    public LayoutRules rules;

    /*------------------------------ constructors -----------------------------*/

    public ExtendedRelativeLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedRelativeLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setBaseAttributes(final TypedArray array,
                                        final int widthAttr,
                                        final int heightAttr) {
        // A missing width or height attribute becomes 0 rather than an error. MATCH_PARENT and
        // WRAP_CONTENT come through as their negative constants.
        width = array.getLayoutDimension(widthAttr, 0);
        height = array.getLayoutDimension(heightAttr, 0);
    }
}
