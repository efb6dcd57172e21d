/*
 * Holds one static array of ten attribute resource ids from the app's R class, where each entry's
 * index is set by its fixed position.
 */
package app.attributes;

import seltavan.app.R;

public abstract class AttributeIds {

    public static final int[] attrIds =
        new int[] {
            R.attr.customStringValue, R.attr.endIconCheckable, R.attr.endIconMode, R.attr.endIconTint, R.attr.endIconTintMode, R.attr.enforceMaterialTheme, R.attr.enforceTextAppearance, R.attr.ensureMinTouchTargetSize, R.attr.errorContentDescription,
            R.attr.errorTextColor
        };
}
