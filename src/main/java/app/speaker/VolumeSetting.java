/*
 * Immutable pair of a volume type code and a StepRange, stored and loaded by VolumeDatabase as one
 * table row.
 */
package app.speaker;

/** ボリューム設定 */
public class VolumeSetting extends SettingValue {
	
	private final int volumeType;

    private final StepRange volumeRange;

	public VolumeSetting(int volumeType, StepRange volumeRange) {
		this.volumeType = volumeType;
        this.volumeRange = volumeRange;
	}

    public StepRange getVolumeRange() {
        return this.volumeRange;
    }

	public int getVolumeType() { return volumeType; }

	@Override
	public String toString() {
		// The range is printed under the label volumeStep, using StepRange's own toString.
		return this.getClass().getSimpleName() + "<volumeType=" + this.volumeType + ", volumeStep="
            + this.volumeRange + ">";
	}

}
