/*
 * Holds one static array of twelve attribute ids, whose fixed order sets each entry's index.
 */
package app.styles;

public abstract class StyleableIds {

    public static final int[] attrIds =
        new int[] {
            16842948, 16842987, 16842993, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968889,
            2130969025, 2130969047, 2130969053
        };
}
