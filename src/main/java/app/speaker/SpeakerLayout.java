/*
 * Immutable speaker configuration: speaker positions with their step range, and subwoofer states
 * with a subwoofer position and step range. It can only be created through Builder, whose build
 * copies the lists into unmodifiable ones. CalveZoDb builds it on load and reads it back through
 * the getters on save.
 */
package app.speaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeakerLayout extends SettingValue {
    private final List<SpeakerPosition> speakers;
    private final StepRange speakerStep;
    private final List<FilterState> subwoofers;
    private final StepRange subwooferStep;
    private int subwooferPosition;

    /**
     * Lists left unset default to empty, the subwoofer position to 0 and the subwoofer step to
     * null; only the speaker step is required.
     */
    public static class Builder {
        private StepRange speakerStep;
        private ArrayList<SpeakerPosition> speakers = new ArrayList<>();
        private ArrayList<FilterState> subwoofers = new ArrayList<>();
        private StepRange subwooferStep;
        private int subwooferPosition;

        public Builder setSpeakers(List<SpeakerPosition> list) {
            // The setter copies the list, so later changes to the caller's list do not reach the
            // builder.
            this.speakers = new ArrayList<>(list);
            return this;
        }

        public Builder setSpeakerStep(StepRange stepRange) {
            this.speakerStep = stepRange;
            return this;
        }

        public Builder setSubwoofers(List<FilterState> list) {
            this.subwoofers = new ArrayList<>(list);
            return this;
        }

        public Builder setSubwooferPosition(int position) {
            this.subwooferPosition = position;
            return this;
        }

        public Builder setSubwooferStep(StepRange stepRange) {
            this.subwooferStep = stepRange;
            return this;
        }

        public SpeakerLayout build() {
            // A missing speaker step is rejected here rather than when a getter is first used.
            if (this.speakerStep != null) {
                // Copies, so a later build on the same builder does not change this layout's lists.
                return new SpeakerLayout(Collections.unmodifiableList(new ArrayList<>(this.speakers)), this.speakerStep, Collections.unmodifiableList(new ArrayList<>(this.subwoofers)), this.subwooferPosition, this.subwooferStep);
            }
            throw new IllegalStateException("speakerStep is not set");
        }
    }

    private SpeakerLayout(List<SpeakerPosition> list, StepRange stepRange, List<FilterState> list2, int pos, StepRange stepRange2) {
        this.speakers = list;
        this.speakerStep = stepRange;
        this.subwoofers = list2;
        this.subwooferPosition = pos;
        this.subwooferStep = stepRange2;
    }

    /**
     * Returns the unmodifiable list from build, so calls that add or remove items throw
     * UnsupportedOperationException.
     */
    public List<SpeakerPosition> getSpeakers() {
        return this.speakers;
    }

    public StepRange getSpeakerStep() {
        return this.speakerStep;
    }

    public List<FilterState> getSubwoofers() {
        return this.subwoofers;
    }

    public int getSubwooferPosition() {
        return this.subwooferPosition;
    }

    /**
     * May be null when the builder never received a subwoofer step.
     */
    public StepRange getSubwooferStep() {
        return this.subwooferStep;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<speakerPositionTypeList=" + this.speakers + ", speakerStep=" + this.speakerStep + ", subWooferPositionTypeList=" + this.subwoofers + ", mSubWooferPositionType=" + this.subwooferPosition + ", mSubWooferStep=" + this.subwooferStep + ">";
    }
}
