package lang;

/** <p>A type with a single value: a unit, which doesn't carry any meaningful information.</p>
 *  <p>Can be used as a return type of a function to indicate that it simply doesn't have any result.</p>
 */
public final class Unit {
    /**
     * The private constructor makes this the only instance, so comparing with == is enough.
     */
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
