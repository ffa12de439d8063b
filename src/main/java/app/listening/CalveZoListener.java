/*
 * Callbacks through which CalveZoManager reports speaker position, equalizer detail, subwoofer
 * preset and enable-state changes, plus onCleared after an undo snapshot is saved.
 */
package app.listening;

import app.device3.EnableMessage;
import app.device3.EqualizerState;
import app.device3.GainState;
import app.device3.SubWooferPreset;

public interface CalveZoListener {
    public void onCleared();

    public void onDeviceChanged(EnableMessage message);

    public void onDetailChanged(EnableMessage message);

    public void onDetailUpdated(EnableMessage message);

    public void onLoaded(EnableMessage message);

    public void onPositionUpdated(GainState state);

    public void onSubWooferUpdated(SubWooferPreset preset);

    public void onDetailSaved(EqualizerState list);

}
