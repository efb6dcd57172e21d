/*
 * Counts of 0 and 1 pick the singular id; every other count, negatives included, picks the plural
 * id.
 */
package seltavan.app.common;

public final class TextUtilsKt {
    public static final int getPluralResourceId(int count, int singularResourceId, int pluralResourceId) {
        return (count == 0 || count == 1) ? singularResourceId : pluralResourceId;
    }
}
