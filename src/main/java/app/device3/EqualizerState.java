/*
 * Exposes the parent's four speaker values under front/rear names and under ordinal names, and
 * both sets of accessors read the same four values.
 */
package app.device3;

import com.draratro.songpal.ev.app.information.CalveZoDetailInformation;

/**
 * The four speaker levels of the listening position: front left (first), front right (second),
 * rear left (third), rear right (fourth).
 */
public class EqualizerState extends CalveZoDetailInformation {
    /**
     * Leaves the four values as the parent's no-argument constructor sets them.
     */
    public EqualizerState() {
    }

    /**
     * Arguments keep this order when passed to the parent, and DeviceInfoStore.load supplies the
     * four stored columns in it.
     */
    public EqualizerState(int frontLeft, int frontRight, int rearLeft, int rearRight) {
        super(frontLeft, frontRight, rearLeft, rearRight);
    }

    public int getFrontLeft() {
        return getFrontLeftValue();
    }

    public int getFrontRight() {
        return getFrontRightValue();
    }

    public int getRearLeft() {
        return getRearLeftValue();
    }

    public int getRearRight() {
        return getRearRightValue();
    }

    public void setFrontLeft(int value) {
        setFrontLeftValue(value);
    }

    public void setFrontRight(int value) {
        setFrontRightValue(value);
    }

    public void setRearLeft(int value) {
        setRearLeftValue(value);
    }

    public void setRearRight(int value) {
        setRearRightValue(value);
    }

    /**
     * First to fourth are aliases for front left, front right, rear left and rear right, in the
     * constructor's argument order.
     */
    public int getFirstValue() {
        return getFrontLeftValue();
    }

    public int getSecondValue() {
        return getFrontRightValue();
    }

    public int getThirdValue() {
        return getRearLeftValue();
    }

    public int getFourthValue() {
        return getRearRightValue();
    }
}
