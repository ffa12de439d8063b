/*
 * Holds one FilterState that getFilter and getSetting both return; the no-argument form starts at
 * preset 0.
 */
package app.device3;

import app.speaker.FilterState;

/**
 * The sub-woofer position (preset or distance) the device has selected.
 */
public class SubWooferPreset {
    private FilterState filter;

    public SubWooferPreset() {
        this(new FilterState(0));
    }

    public SubWooferPreset(FilterState filter) {
        this.filter = filter;
    }

    public FilterState getFilter() {
        return filter;
    }

    public FilterState getSetting() {
        return filter;
    }

    /**
     * Replaces the held reference for both getters.
     */
    public void setFilter(FilterState filter) {
        this.filter = filter;
    }
}
