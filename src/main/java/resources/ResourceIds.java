/*
 * Holds four resource ids as compile-time int constants, inlined where used.
 */
package resources;

public final class ResourceIds {
    public static final int fourthResId = 2131755356;
    public static final int firstResId = 2131755013;
    public static final int secondResId = 2131755167;
    public static final int thirdResId = 2131755344;
}
