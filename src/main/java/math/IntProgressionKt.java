package math;

public final class IntProgressionKt {
    /**
     * Non-negative remainder for a positive divisor, e.g. modulo(-7, 3) is 2, not -1.
     */
    private static final int modulo(int i, int i2) {
        int i3 = i % i2;
        return i3 >= 0 ? i3 : i3 + i2;
    }

    private static final int differenceModulo(int i, int i2, int i3) {
        return modulo(modulo(i, i3) - modulo(i2, i3), i3);
    }

    /**
     * Last value actually reached stepping from i toward i2 by i3, e.g. (1, 10, 4) gives 9 and
     * (10, 1, -4) gives 2. An empty range returns i2 unchanged. Step zero throws.
     */
    public static final int getProgressionLastElement(int i, int i2, int i3) {
        if (i3 > 0) {
            return i < i2 ? i2 - differenceModulo(i2, i, i3) : i2;
        }
        if (i3 < 0) {
            return i > i2 ? i2 + differenceModulo(i, i2, -i3) : i2;
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}
