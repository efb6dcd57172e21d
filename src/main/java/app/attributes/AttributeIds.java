package app.attributes;

public abstract class AttributeIds {

    /**
     * Entries are in ascending numeric order. Keep that order when adding ids.
     */
    public static final int[] attrIds =
        new int[] {
            2130968892, 2130968946, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955,
            2130968961
        };
}
