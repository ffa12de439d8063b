/*
 * Carries a command-12 message made of a mode byte, three 16-bit values (min, max, period) and a
 * kind byte. Only for ADDITIVE, the kind byte is followed by three more 16-bit values (start,
 * stop, step). encode writes every 16-bit value high byte first. decode reads the same positions
 * from data[5] through data[12], or through data[18] for ADDITIVE. Unknown mode or kind bytes
 * decode to CONSTANT or CONTINUOUS, and a zero period or step is rejected.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class RangeConfig extends Message {

    public int getKind() {
        return kind;
    }

    public int getStartValue() {
        return startValue;
    }

    public int getMode() {
        return mode;
    }

    public int getPeriod() {
        return period;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getStopValue() {
        return stopValue;
    }

    private int mode;

    private int minValue;

    private int maxValue;

    private int period;

    private int kind;

    private int startValue;

    private int stopValue;

    private int stepValue;

    /**
     * The mode constants share the values 0 to 2 with the kind constants below, but the two sets
     * fill separate fields.
     */
    public static final int CONSTANT = 0;
    public static final int SINE = 1;
    public static final int SAWTOOTH = 2;

    public static final int CONTINUOUS= 0;
    public static final int OVERWRITE = 1;
    public static final int ADDITIVE = 2;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(mode){
            case CONSTANT: {
                stream.write(0x00);
                break;
            }
            case SINE: {
                stream.write(0x01);
                break;
            }
            case SAWTOOTH: {
                stream.write(0x02);
                break;
            }
            default: stream.write(toByte(mode));
        }
        // Writing the high byte and then the low byte keeps the lower 16 bits in big-endian order:
        // 300 (0x012C) gives 0x01, 0x2C, and 70000 (0x11170) gives 0x11, 0x70.
        stream.write((minValue & 0xFF00) >> 8);
        stream.write( minValue & 0x00FF);

        stream.write( (maxValue & 0xFF00) >> 8);
        stream.write( maxValue & 0x00FF);

        stream.write( (period & 0xFF00) >> 8);
        stream.write( period & 0x00FF);

        // Only ADDITIVE appends start, stop and step; for other kinds those fields are neither
        // written nor changed on decode.
        switch(kind){
            case CONTINUOUS:{
                stream.write(0x00);
                break;
            }
            case OVERWRITE:{
                stream.write(0x01);
                break;
            }
            case ADDITIVE:{
                stream.write(0x02);
                stream.write((startValue & 0xFF00) >> 8);
                stream.write( startValue & 0x00FF);

                stream.write( (stopValue & 0xFF00) >> 8);
                stream.write( stopValue & 0x00FF);

                stream.write( (stepValue & 0xFF00) >> 8);
                stream.write( stepValue & 0x00FF);
                break;
            }
            default: {
                stream.write(toByte(kind));
            }
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case 0x00:{
                mode = CONSTANT;
                break;
            }
            case 0x01:{
                mode = SINE;
                break;
            }
            case 0x02:{
                mode = SAWTOOTH;
                break;
            }
            default: mode = CONSTANT;
        }
        minValue = combineBytes(data[6], data[7]);
        maxValue = combineBytes(data[8], data[9]);
        period = combineBytes(data[10], data[11]);
        // A zero period throws IllegalArgumentException after mode, min and max are already
        // replaced, leaving the object partly decoded.
        if(period == 0) throw new IllegalArgumentException();
        switch(data[12]){
            case 0x00:{
                kind = CONTINUOUS;
                break;
            }
            case 0x01:{
                kind = OVERWRITE;
                break;
            }
            case 0x02:{
                kind = ADDITIVE;
                startValue = combineBytes(data[13], data[14]);
                stopValue = combineBytes(data[15], data[16]);
                stepValue = combineBytes(data[17], data[18]);
                // Step is checked only for ADDITIVE, and a zero step throws after start and stop
                // are already stored.
                if(stepValue == 0) throw new IllegalArgumentException();
                break;
            }
            default: kind = CONTINUOUS;
        }
    }

    /**
     * Defaults of period 1 and step 1 keep a fresh object clear of the zero values that decode
     * rejects.
     */
    public RangeConfig(){
        this.command = 12;
        mode = CONSTANT;
        minValue = 0;
        maxValue = 0;
        period = 1;
        kind = CONTINUOUS;
        startValue = 0;
        stopValue = 0;
        stepValue = 1;
    }
}
