package lang;

public final class Tuples {
    /**
     * <p>Creates a {@link Pair} from the two values.</p>
     */
    public static final <A, B> Pair<A, B> to(A a, B b) {
        // Every call builds a new Pair; no instance is shared or cached.
        return new Pair<>(a, b);
    }
}
