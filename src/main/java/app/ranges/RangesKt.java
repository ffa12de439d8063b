package app.ranges;

class RangesKt extends RangesBase {

    /**
     * Returns the greatest value among the given values.
     */
    public static int maxOfInt(int a, int b) {
        // On a tie the first argument is returned.
        return a >= b ? a : b;
    }

    /**
     * Returns the greatest value among the given values.
     */
    public static long maxOfLong(long a, long b) {
        return a >= b ? a : b;
    }

    /**
     * Returns the smallest value among the given values.
     */
    public static int minOfInt(int a, int b) {
        return a <= b ? a : b;
    }

    /**
     * Returns the smallest value among the given values.
     */
    public static long minOfLong(long a, long b) {
        return a <= b ? a : b;
    }

    public static IntProgression intDownTo(int inFirst, int to ) {
        // Step -1 makes the progression descend. Per the step check in IntProgressionIterator,
        // inFirst below to yields no values.
        return IntProgression.Companion.fromClosedRange(inFirst, to, -1);
    }
}
