/*
 * Holds an immutable count of steps; getMax returns the same value as getTotalStep.
 */
package app.speaker;

public class StepCount {

	private final int totalStep;
	
	public StepCount(int steps) {
		// Zero or negative counts throw, so 1 is the smallest accepted value.
		if (steps < 1) throw new IllegalArgumentException("step must be greater than 1 but: " + steps);
		totalStep = steps;
	}

	public int getMax() {
		return getTotalStep();
	}

	public int getTotalStep() {
		return totalStep;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "<totalStep=" + this.totalStep + ">";
	}
	
}
