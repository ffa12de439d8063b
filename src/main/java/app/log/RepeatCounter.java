/*
 * Counts scheduler ticks toward a period and reports when it is reached, either once or
 * repeatedly. It is Parcelable, writing its key, count and period, then the repeat flag.
 */
package app.log;

import android.os.Parcel;
import android.os.Parcelable;

public class RepeatCounter implements Parcelable {
    private int key;
    private int count;
    private int period;
    private boolean repeat;

    public RepeatCounter(int key_, int period_, boolean repeat_) {
        count = 0;
        period = 0;
        repeat = false;
        key = key_;
        count = 0;
        // The period becomes a tick count by integer division by 200. For example, 1000 ms gives 5
        // ticks, and anything under 200 ms gives 0, which fires on the first tick.
        period = period_ / MessageScheduler.INTERVAL;
        repeat = repeat_;
    }

    /**
     * Empty hook that the scheduler's handler calls when tick returns true; subclasses override
     * it.
     */
    public void onTick() {
    }

    public boolean tick() {
        boolean result;
        // A repeating counter returns to 0 each time it fires. A one-shot counter keeps counting,
        // so it stays finished and keeps returning true.
        count++;
        result = count >= period;
        if (result && repeat)
            count = 0;
        return result;
    }

    public int getKey() {
        return key;
    }

    public boolean isFinished() {
        return !repeat && (count >= period);
    }

    private RepeatCounter(Parcel parcel) {
        key = 0;
        count = 0;
        period = 0;
        repeat = false;

        // The values are read in the order writeToParcel wrote them: three ints, then a boolean
        // array of length 1.
        int[] ints = new int[3];
        parcel.readIntArray(ints);

        key = ints[0];
        count = ints[1];
        period = ints[2];

        boolean myRepeat[] = new boolean[1];
        parcel.readBooleanArray(myRepeat);
        repeat = myRepeat[0];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray( new int[] {key, count, period});
        dest.writeBooleanArray( new boolean[] { repeat });
    }

    public static final Creator<RepeatCounter> CREATOR = new Creator<RepeatCounter>() {
        @Override
        public RepeatCounter createFromParcel(Parcel source) {
            // Always rebuilds a plain RepeatCounter, so a subclass's onTick is not restored from a
            // parcel.
            return new RepeatCounter(source);
        }

        @Override
        public RepeatCounter[] newArray(int size) {
            return new RepeatCounter[size];
        }
    };
}
