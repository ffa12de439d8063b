/*
 * Registers a PresetListener with a PresetCommand registry when built, then sends mode, level and
 * frame messages through the shared DeviceSession. Two private helpers limit codes to a fixed set
 * and map anything else to 0. The three FrameMessage senders create an inner body from the message
 * and attach it as the payload.
 */
package app.device;

import app.device3.EqualizerState;
import app.device3.GainState;
import app.protocol.FrameMessage;
import app.protocol.TriggerLevel;
import app.protocol.TriggerMode;
import app.speaker.FilterState;

public class PresetController {
	private PresetListener listener;

    public PresetController(PresetListener listener) {
        this.listener = listener;
        PresetCommand reg = new PresetCommand();
        DeviceSession.getInstance().register(this.listener, reg);
    }

    /**
     * Passes 1 to 5 through unchanged and turns any other value into 0; for example, 3 stays 3 and
     * 9 becomes 0.
     */
    private int toModeCode(int mode) {
		int code;
		switch (mode) {
		case 0x01:
			code = 0x01;
			break;
		case 0x02:
			code = 0x02;
			break;
		case 0x03:
			code = 0x03;
			break;
		case 0x04:
			code = 0x04;
			break;
		case 0x05:
			code = 0x05;
			break;
		default:
			code = 0x00;
			break;
		}
		return code;
	}
	
	/**
	 * Only 1, 2 and 4 pass through; 3, 0 and all other values map to 0, so preset 3 is sent as 0.
	 */
	private int toPresetCode(int preset) {
		int code;
		switch (preset) {
		case 0x01:
			code = 0x01;
			break;
		case 0x02:
			code = 0x02;
			break;
		case 0x04:
			code = 0x04;
			break;
		default:
			code = 0x00;
			break;
		}
		return code;
	}
	
	/**
	 * 接続しているかを確認する。 
	 */
	public boolean isConnected() {
		return DeviceSession.getInstance().isConnected();
	}

	public void disconnect() {
        DeviceSession.getInstance().unregister(listener);
        listener = null;
	}

    public void sendMode(int mode) {
        TriggerMode query = new TriggerMode();
        // Only values 0 to 2 are copied into the message; any other value skips setMode, but the
        // message is still sent.
        switch (mode) {
            case 0:
                query.setMode(0);
                break;
            case 1:
                query.setMode(1);
                break;
            case 2:
                query.setMode(2);
                break;
        }
        DeviceSession.getInstance().sendPacket(query);
    }

    public void sendPreset(int level) {
        TriggerLevel query = new TriggerLevel();
        // Same pattern as sendMode: setLevel runs only for 0 to 2, yet the message is sent for any
        // level.
        switch (level) {
            case 0:
                query.setLevel(0);
                break;
            case 1:
                query.setLevel(1);
                break;
            case 2:
                query.setLevel(2);
                break;
        }
        DeviceSession.getInstance().sendPacket(query);
    }

    /**
     * イコライザをセットする
     */
    public void sendEqualizer(EqualizerState state) {
        FrameMessage query = new FrameMessage();
        FrameMessage.FourValueBody body = query.new FourValueBody();
        // The mode code is fixed at 5, which toModeCode passes through unchanged.
        body.setMode(toModeCode(5));
        body.setFirstValue(state.getFirstValue());
        body.setSecondValue(state.getSecondValue());
        body.setThirdValue(state.getThirdValue());
        body.setFourthValue(state.getFourthValue());
        query.setPayload(body);
        DeviceSession.getInstance().sendPacket(query);
    }

    /**
     * ゲインをセットする
     */
    public void sendGain(GainState state) {
        FrameMessage query = new FrameMessage();
        FrameMessage.ModeBody body = query.new ModeCodeBody();
        // The state's mode id goes through toModeCode, so ids outside 1 to 5 are sent as 0.
        body.setMode(toModeCode(state.getMode().getId()));
        query.setPayload(body);
        DeviceSession.getInstance().sendPacket(query);
    }


    /**
     *  filterをセットする
     */
    public void sendFilter(FilterState state) {
        FrameMessage query = new FrameMessage();
        FrameMessage.LevelBody body = query.new LevelBody();
        body.setMode(toPresetCode(state.getPreset()));
        // setLevel is called only when the level is enabled.
        if (state.isLevelEnabled())
            body.setLevel(state.getLevel());
        query.setPayload(body);
        DeviceSession.getInstance().sendPacket(query);
    }


}
