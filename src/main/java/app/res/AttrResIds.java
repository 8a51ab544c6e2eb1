/*
 * Two fixed three-element int arrays of attribute resource ids, plus two index constants for
 * positions 0 and 1.
 */
package app.res;

public final class AttrResIds
{
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;

    public static final int[] ATTRS_PRIMARY = new int[]{
            2130903163,
            2130903311,
            2130903312
    };

    public static final int[] ATTRS_SECONDARY = new int[]{
            2130903126,
            2130903186,
            2130903453
    };
}
