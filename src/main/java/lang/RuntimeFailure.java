package lang;

/**
 * <p>A runtime exception with an optional detail message.</p>
 */
public final class RuntimeFailure extends RuntimeException {
    /**
     * This form leaves the detail message null.
     */
    public RuntimeFailure() {
    }

    /**
     * <p>Constructs an instance of {@code RuntimeFailure} with the specified detail message.</p>
     */
    public RuntimeFailure(String message) {
        super(message);
    }
}
