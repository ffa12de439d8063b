/*
 * Immutable integer range with a step, validated on construction. The get* and get*Value accessors
 * return the same fields.
 */
package app.speaker;

public class StepRange {
    private final int maxValue;
    private final int minValue;
    private final int stepValue;

    public StepRange(int maxValue, int minValue, int stepValue) {
        // Equal bounds are allowed, and the range is checked before the step. Example: (10, 0, 2)
        // is accepted, (0, 10, 1) throws the range error and (10, 0, 0) throws the step error.
        if (maxValue >= minValue) {
            if (stepValue >= 1) {
                this.maxValue = maxValue;
                this.minValue = minValue;
                this.stepValue = stepValue;
                return;
            }
            throw new IllegalArgumentException("stepInterval must be greater than 0: " + stepValue);
        }
        throw new IllegalArgumentException("illegal value range: [" + minValue + ", " + maxValue + "]");
    }

    public int getMax() {
        return getMaxValue();
    }

    public int getMin() {
        return getMinValue();
    }

    public int getStep() {
        return getStepValue();
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getStepValue() {
        return this.stepValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<maxValue=" + this.maxValue + ", minValue=" + this.minValue + ", stepInterval=" + this.stepValue + ">";
    }
}
