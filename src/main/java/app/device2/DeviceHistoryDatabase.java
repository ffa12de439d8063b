package app.device2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceHistoryDatabase extends SQLiteOpenHelper {

	public DeviceHistoryDatabase(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising this number leaves the existing
		// table as it is.
		super(context, "history_device_information_database", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String SQL_CREATE_ENTRIES = new StringBuilder()
			.append("create table ").append("history_device_information_table")
			.append("( unique_id text primary key")
			.append(", device_name text")
			.append(", model_type text")
			.append(", protocol_version integer")
			.append(", capability_counter integer")
			.append(", bluetooth_address text )")
			.toString();
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	private boolean hasRecord(SQLiteDatabase db, String uniqueId) {
		Cursor c = null;
		try {
			c = db.query(
					"history_device_information_table",  // The table to query
					null,               // The array of columns to return (pass null to get all)
					"unique_id = ?",    // The columns for the WHERE clause
					new String[]{uniqueId}, // The values for the WHERE clause
					null,               // don't group the rows
					null,               // don't filter by row groups
					null                // The sort order
					);
			if (c != null && c.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private ContentValues toContentValues(DeviceInfo deviceInfo) {
		ContentValues values = new ContentValues();
		values.put("unique_id", deviceInfo.getUniqueId().toString());
		values.put("device_name", deviceInfo.getDeviceName());
		values.put("model_type", deviceInfo.getModelType().getName());
		values.put("protocol_version", deviceInfo.getProtocolVersion().getVersion());
		values.put("capability_counter", deviceInfo.getCapabilityCounter());
		values.put("bluetooth_address", deviceInfo.getBluetoothAddress().toString());
		return values;
	}

	private boolean updateRow(SQLiteDatabase db, String uniqueId, ContentValues values) {
		int record =
				db.update(
						"history_device_information_table",
						values, // ContentValues instance
						"unique_id = ?", // comparison column(s)
						new String[]{uniqueId} // value(s) for comparison
				);
		// update returns the number of rows changed. Zero means no row matched, so the write
		// counts as failed.
		return 1 <= record;
	}

	private boolean insertRow(SQLiteDatabase db, ContentValues values) {
		long newRowId;
		// Insert the new row, returning the row ID of the new row (-1 on error)
		newRowId = db.insert(
				"history_device_information_table",
				null, // nullable column
				values);
		// insert returns -1 on error. Any row id of 0 or more counts as success.
		return 0 <= newRowId;
	}

	/**
	 * The existence check and the write run in one transaction. It is marked successful only when
	 * the write succeeds; otherwise endTransaction rolls it back. The database is closed after
	 * every save.
	 */
	public void save(DeviceInfo deviceInfo) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = toContentValues(deviceInfo);
			final String uniqueId = deviceInfo.getUniqueId().toString();
			final boolean success;
			if (hasRecord(db, uniqueId)) {
				success = updateRow(db, uniqueId, values);
			} else {
				success = insertRow(db, values);
			}
			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Returns null when a stored value is rejected, for example an empty bluetooth_address or a
	 * negative protocol_version. It also returns null when a column is missing, since
	 * getColumnIndexOrThrow throws IllegalArgumentException too.
	 */
	private DeviceInfo readDeviceInfo(Cursor c) {
		try {
			String uniqueId = c.getString(c.getColumnIndexOrThrow("unique_id"));
			String deviceName = c.getString(c.getColumnIndexOrThrow("device_name"));
			String modelType = c.getString(c.getColumnIndexOrThrow("model_type"));
			int protocolVersion = c.getInt(c.getColumnIndexOrThrow("protocol_version"));
			int capabilityCounter = c.getInt(c.getColumnIndexOrThrow("capability_counter"));
			String bluetoothAddress = c.getString(c.getColumnIndexOrThrow("bluetooth_address"));
			DeviceInfo deviceInfo = new DeviceInfo(
					new UniqueId(uniqueId),
					deviceName,
					new ModelType(modelType),
					new ProtocolVersion(protocolVersion),
					capabilityCounter,
					new NonEmptyString(bluetoothAddress));
			return deviceInfo;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * column is concatenated into the WHERE clause, so pass only fixed column names; value is
	 * bound as a parameter. Only the first matching row is read, and null means no usable row.
	 */
	private DeviceInfo findBy(String column, String value) {
		SQLiteDatabase db = getReadableDatabase();
		DeviceInfo deviceInfo = null;
		Cursor c = null;
		try {
			c = db.query(
					"history_device_information_table",  // The table to query
					null,               // The array of columns to return (pass null to get all)
					column + " = ?",    // The columns for the WHERE clause
					new String[]{value}, // The values for the WHERE clause
					null,               // don't group the rows
					null,               // don't filter by row groups
					null                // The sort order
					);
			if (c != null && c.moveToFirst()) {
				deviceInfo = readDeviceInfo(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return deviceInfo;
	}

	public DeviceInfo findByUniqueId(UniqueId uniqueId) {
		return findBy("unique_id", uniqueId.toString());
	}

}
