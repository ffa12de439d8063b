/*
 * Registers a ModeListener with a StateCommand registry and sends start, stop and schedule
 * messages through the shared DeviceSession. unregisterSelf removes the listener from the session
 * but leaves the field set. No send checks the connection or the result of sendPacket.
 */
package app.device;

import app.protocol.ScheduleHolder;
import app.protocol.ToggleMode;
import app.protocol.ToggleState;

public class VolumeController {

	private ModeListener deviceId;

	public VolumeController(ModeListener deviceId) {
		this.deviceId = deviceId;
        StateCommand statusNames = new StateCommand();
        DeviceSession.getInstance().register(this.deviceId, statusNames);
	}
    

    public boolean isConnected() {
        return DeviceSession.getInstance().isConnected();
    }

    public void unregisterSelf() {
        DeviceSession.getInstance().unregister(deviceId);
    }


    public void sendStart() {
        ToggleMode volume = new ToggleMode();
        // Start and stop both use type 1, carried on different message classes: ToggleMode here
        // and ToggleState below.
        volume.setType(1);
        DeviceSession.getInstance().sendPacket(volume);
    }

    public void sendStop() {
        ToggleState volume = new ToggleState();
        volume.setType(1);
        DeviceSession.getInstance().sendPacket(volume);
    }

    public void sendVolume(int start, int step) {
        ScheduleHolder volume = new ScheduleHolder();
        // ScheduleOffsets is an inner class created from this holder; start goes into X and step
        // into Y before it becomes the payload.
        ScheduleHolder.ScheduleOffsets start_step = volume.new ScheduleOffsets();
        start_step.setX(start);
        start_step.setY(step);
        volume.setPayload(start_step);
        DeviceSession.getInstance().sendPacket(volume);
    }
}
