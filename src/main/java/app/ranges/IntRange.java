package app.ranges;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

    /**
     * Creates a range from the specified [start] and [endInclusive] values.
     */
    public IntRange(int start, int endInclusive) {
        // Step 1, so every int from start to endInclusive belongs to the range.
        super(start, endInclusive, 1);
    }

    /**
     * Checks if the specified value belongs to the range.
     */
    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..2.
            if (isEmpty() && ((IntRange) other).isEmpty())
                return true;
            else
                return (getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast());
        }
        else
        return false;
    }

    @Override
    public int hashCode() {
        // All empty ranges share one hash, to agree with equals. Otherwise, e.g. 2..5 hashes to 31
        // * 2 + 5 = 67.
        if (isEmpty()) return -1;
        return 31 * getFirst() + getLast();
    }

    @Override
    public String toString() {
        // An empty range prints its raw bounds, e.g. "1..0".
        return getFirst() + ".." + getLast();
    }

    /** Companion object for [IntRange] */
    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /** An empty range of values of type Int. */
    private static final IntRange EMPTY = new IntRange(1, 0);
}
