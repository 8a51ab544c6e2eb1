package lang;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Serializing a Pair also requires both components to be serializable.
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    /**
     * Creates a new instance of {@code Pair}.
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns first component of the pair.
     */
    public final A getFirst() {
        return this.first;
    }

    /**
     * Returns second component of the pair.
     */
    public final B getSecond() {
        return this.second;
    }

    /**
     * Returns first component.
     */
    public final A component1() {
        return this.first;
    }

    /**
     * Returns second component.
     */
    public final B component2() {
        return this.second;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Pair)) {
            return false;
        } else {
            Pair other = (Pair)o;
            if (!Intrinsics.areEqual(this.first, other.first)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.second, other.second);
            }
        }
    }

    /**
     * Computes 31 * hash(first) + hash(second), counting null as 0. For example, hashes 2 and 5
     * give 67.
     */
    public int hashCode() {
        Object value = this.first;
        int secondHash = 0;
        int result;
        if (value != null) {
            result = value.hashCode();
        } else {
            result = 0;
        }
        result *= 31;
        value = this.second;
        if (value != null) {
            secondHash = value.hashCode();
        }
        return result + secondHash;
    }

    /**
     * Returns string representation of the {@code Pair} including its {@link #getFirst() first} and {@link #getSecond() second} values.
     */
    public String toString() {
        // Null components print as "null", for example "(1, null)".
        return "(" + this.first + ", " + this.second + ")";
    }
}
