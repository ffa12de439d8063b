/*
 * Immutable pair of step counts for fader and balance. The constructor takes the fader count first
 * and the balance count second, which is the order FaderBalanceDb's load uses.
 */
package app.speaker;

public class FaderBalanceInfo extends SettingValue {
	private final StepCount balanceStep;
	private final StepCount faderStep;

	public FaderBalanceInfo(StepCount stepCount, StepCount stepCount2) {
		this.faderStep = stepCount;
		this.balanceStep = stepCount2;
	}

	public StepCount getBalanceStep() {
		return this.balanceStep;
	}

	public StepCount getFaderStep() {
		return this.faderStep;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "<faderStep=" + this.faderStep + ", balanceStep=" + this.balanceStep + ">";
	}
}
