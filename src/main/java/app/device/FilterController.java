/*
 * Sends filter commands through the shared DeviceSession for a FilterListener, which it registers
 * with a FilterCommand registry when built. disconnect unregisters that listener and clears the
 * field. Each send builds a fresh protocol message and ignores the boolean that sendPacket
 * returns.
 */
package app.device;

import app.device3.FilterConfig;
import app.protocol.ModeMessage;
import app.protocol.ParamMessage;
import app.protocol.ToggleMessage;

public class FilterController {
	private FilterListener listener;

	public FilterController(FilterListener listener) {
        this.listener = listener;
        FilterCommand reg = new FilterCommand();
        DeviceSession.getInstance().register(this.listener, reg);
	}

	/**
	 * 接続しているかを確認する。 
	 */
	public boolean isConnected() {
		return DeviceSession.getInstance().isConnected();
	}

	/**
	 * 接続を解除する
	 */
	public void disconnect() {
        DeviceSession.getInstance().unregister(listener);
        listener = null;
    }

    public void sendEnable() {
        // Enable and disable use different message classes, ModeMessage here and ToggleMessage
        // below, but both carry mode 1.
        ModeMessage query = new ModeMessage();
        query.setMode(1);
        DeviceSession.getInstance().sendPacket(query);
    }

    public void sendDisable() {
        ToggleMessage query = new ToggleMessage();
        query.setMode(1);
        DeviceSession.getInstance().sendPacket(query);
    }

    public void sendConfig(FilterConfig config) {
        ParamMessage query = new ParamMessage();
        query.setState(1);
        query.setValue(config.getValue());
        // The config's boolean flag is sent as 1 when set and 0 otherwise.
        if (config.isFlagSet()) {
            query.setFlag(1);
        }else
            query.setFlag(0);
        DeviceSession.getInstance().sendPacket(query);
    }
}
