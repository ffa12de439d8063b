/*
 * Thin wrapper over the device history database: saving inserts or updates by unique id, and
 * lookup returns the matching device or null.
 */
package app.device2;

import android.content.Context;

public class DeviceInfoRepository {
	Context context;
	DeviceHistoryDatabase database; 

	public DeviceInfoRepository(Context context) {
		this.context = context;
		database = new DeviceHistoryDatabase(context);
	}

	public void save(DeviceInfo deviceInfo) {
		database.save(deviceInfo);
	}

	public DeviceInfo findByUniqueId(UniqueId uniqueId) {
		return database.findByUniqueId(uniqueId);
	}

}
