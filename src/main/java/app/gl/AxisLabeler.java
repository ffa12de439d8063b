/*
 * Turns a tick index into an axis label by splitting the range from minValue to maxValue evenly
 * over tickCount ticks; setRange must be called first, because every field starts at 0.
 */
package app.gl;

import android.content.Context;

public class AxisLabeler {
    public int tickCount;
    public int maxValue;
    public int minValue;
    private int offset;
    protected int axisId;

    public AxisLabeler(Context context, int id) {

        this.axisId = id;
        this.tickCount = 0;
        this.maxValue = 0;
        this.minValue = 0;
        this.offset = 0;

    }

    public int getTickCount() {
        return this.tickCount;
    }

    public String getLabel(int i) {
        // The step is (max - min) / (ticks - 1), so the first tick is min and the last is max.
        // Adding 0.5 before the int cast rounds half up for non-negative products, and min is
        // added after rounding. For example, min 0, max 100 and 5 ticks give a step of 25, so i =
        // 2 gives "50".
        return String.valueOf((int) (0.5 + i * ((float) (this.maxValue - this.minValue) / (float) (this.tickCount - 1))) + this.minValue);

    }

    public void setRange(int min, int max, int ticks) {
        this.tickCount = ticks;
        this.minValue = min;
        this.maxValue = max;
    }



}
