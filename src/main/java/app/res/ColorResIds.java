/*
 * Three fixed int constants for color resource ids, referenced by name.
 */
package app.res;

public final class ColorResIds
{
    public static final int ITEM_FIRST = 2131034243;
    public static final int ITEM_SECOND = 2131034248;
    public static final int ITEM_THIRD = 2131034253;
}
