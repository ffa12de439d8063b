/*
 * Holds one device's description: identifier, name, model, protocol version, capability count and
 * Bluetooth address. Fields are set only in the constructor and read through getters; the history
 * database maps each one to a table column and rebuilds instances from rows.
 */
package app.device2;

public class DeviceInfo {
	private UniqueId uniqueId;
	/**
	 * A plain String, unlike the wrapped text fields, so it may be null or empty.
	 */
	private String deviceName;
	private ModelType modelType;
	private ProtocolVersion protocolVersion;
	private int capabilityCounter;
	private NonEmptyString bluetoothAddress;

	public DeviceInfo(
			UniqueId uniqueId,
			String deviceName,
			ModelType modelType,
			ProtocolVersion protocolVersion,
			int capabilityCounter,
			NonEmptyString bluetoothAddress
			) {
		this.uniqueId = uniqueId;
		this.deviceName = deviceName;
		this.modelType = modelType;
		this.protocolVersion = protocolVersion;
		this.capabilityCounter = capabilityCounter;
		this.bluetoothAddress = bluetoothAddress;
	}

	public NonEmptyString getBluetoothAddress() {
		return bluetoothAddress;
	}

	public int getCapabilityCounter() {
		return capabilityCounter;
	}

	public ModelType getModelType() {
		return modelType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public ProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public UniqueId getUniqueId() {
		return uniqueId;
	}

	@Override
	public String toString() {
		// Defers to Object.toString, giving class name and identity hash rather than field values.
		return super.toString();
	}

}
