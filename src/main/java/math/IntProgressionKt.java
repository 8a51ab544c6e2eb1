package math;

public final class IntProgressionKt {
    /**
     * Non-negative remainder for a positive divisor, e.g. modulo(-7, 3) is 2, not -1.
     */
    private static final int modulo(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    private static final int differenceModulo(int a, int b, int c) {
        return modulo(modulo(a, c) - modulo(b, c), c);
    }

    /**
     * Last value actually reached stepping from start toward end by step, e.g. (1, 10, 4) gives 9
     * and (10, 1, -4) gives 2. An empty range returns end unchanged. Step zero throws.
     */
    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            return start < end ? end - differenceModulo(end, start, step) : end;
        }
        if (step < 0) {
            return start > end ? end + differenceModulo(start, end, -step) : end;
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}
