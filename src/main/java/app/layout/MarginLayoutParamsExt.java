/*
 * Margin layout params with two extra boolean flags, both false until a caller sets them.
 */
package app.layout;

import android.view.ViewGroup;

public final class MarginLayoutParamsExt extends ViewGroup.MarginLayoutParams {

    public boolean checkedFlag;

    public boolean expandedFlag;

    public MarginLayoutParamsExt(int width, int height) {
        super(width, height);
    }
}
