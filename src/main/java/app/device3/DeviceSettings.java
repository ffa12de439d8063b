package app.device3;

/**
 * The listening-position settings a tab opened with, kept to undo later changes. Position and
 * detail are kept when the device has speaker positions, the sub-woofer when it has sub-woofer
 * positions.
 */
public class DeviceSettings {
    private final boolean hasPosition;
    private final boolean hasSubWoofer;
    private GainState position;
    private EqualizerState positionDetail;
    private SubWooferPreset subWoofer;

    public DeviceSettings(boolean hasPosition, boolean hasSubWoofer) {
        this.hasPosition = hasPosition;
        this.hasSubWoofer = hasSubWoofer;
    }

    public boolean hasPosition() {
        return hasPosition;
    }

    public boolean hasSubWoofer() {
        return hasSubWoofer;
    }

    public GainState getPosition() {
        return position;
    }

    public void setPosition(GainState position) {
        this.position = position;
    }

    public EqualizerState getPositionDetail() {
        return positionDetail;
    }

    public void setPositionDetail(EqualizerState positionDetail) {
        this.positionDetail = positionDetail;
    }

    public SubWooferPreset getSubWoofer() {
        return subWoofer;
    }

    public void setSubWoofer(SubWooferPreset subWoofer) {
        this.subWoofer = subWoofer;
    }

    /** Whether every part the device has is kept. */
    public boolean isComplete() {
        return !(hasPosition && (position == null || positionDetail == null)) && !(hasSubWoofer && subWoofer == null);
    }
}
