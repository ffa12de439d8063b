package app.ranges;

import b1.v_2;

import java.util.NoSuchElementException;

/**
 * Yields start, start + step, ... up to and including finalElement. finalElement must be reachable
 * from start in whole steps, or no value ever equals it and the iteration does not stop there.
 */
public final class IntProgressionIterator extends v_2 {

    // value returned by the next call
    private int nextValue;

    // whether another value remains to be returned
    private boolean hasMore;

    // arithmetic data
    private final int finalElement;
    private final int step;

    public IntProgressionIterator(int start, final int finalElement, int inStep) {

        step = inStep;

        this.finalElement = finalElement;

        // The sign of step picks the direction, e.g. start 5, finalElement 3, step 1 gives no
        // values.
        hasMore = (step > 0)
                ? start <= finalElement
                : start >= finalElement;

        // An empty progression parks on finalElement so that a() takes the last-element branch and
        // throws.
        nextValue = (!hasMore)
                ? finalElement
                : start;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int a() {

        int value = nextValue;

        // the last element ends the iteration instead of stepping past it
        if (value == finalElement) {
            // Reached only when the progression was empty or the last element was already
            // returned.
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            // not the last element: advance
            nextValue += step;
        }
        return value;
    }
}
