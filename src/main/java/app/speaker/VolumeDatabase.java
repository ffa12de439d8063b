/*
 * Stores one volume setting per device in a single SQLite table, keyed by the device id's string
 * form. saveVolume inserts or updates a row, readVolume rebuilds a VolumeSetting or returns null,
 * and deleteVolume removes the row. Each method opens the database, does its work and closes it in
 * a finally block, so no connection is kept between calls.
 */
package app.speaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device2.UniqueId;

/**
 * Volume範囲の保管ラッパー
 */
public class VolumeDatabase extends SQLiteOpenHelper {

	public VolumeDatabase(Context context) {
		// Database name and schema version 1 are fixed here; because onUpgrade is empty, raising
		// the version would not change the table.
		super(context, "subwoofer_db", null, 1);
	}

	public void saveVolume(UniqueId deviceId, VolumeSetting volume) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();

		Cursor cursor = null;
		try {
			// The lookup and the following insert or update run in one transaction, so they are
			// committed together.
			database.beginTransaction();
			
			cursor = database.query("subwoofer", null, "unique_id = ?", 
					new String[] { deviceId.toString() }, null, null, null);
			
			values.put("unique_id", deviceId.toString());
			values.put("volume_type", volume.getVolumeType());
			values.put("volume_max", volume.getVolumeRange().getMaxValue());
			values.put("volume_min", volume.getVolumeRange().getMinValue());
			values.put("volume_step", volume.getVolumeRange().getStepValue());
			
			// An existing row for this id is updated in place; otherwise a new row is inserted, so
			// unique_id never repeats.
			if (cursor != null && cursor.moveToFirst()) {
				database.update("subwoofer", values, "unique_id = ?",
					new String[] { deviceId.toString() });
			} else {
				database.insert("subwoofer", null, values);
			}
			
			database.setTransactionSuccessful();
			
		} finally {
			if (cursor != null) cursor.close();
			// Without setTransactionSuccessful, for example when a call above throws,
			// endTransaction rolls back both the lookup-based insert and update.
			database.endTransaction();
			database.close();
		}


	}

	/**
	 * 対象のデバイスのVolume設定を取得する 該当しなければnullが戻る
	 */
	public VolumeSetting readVolume(UniqueId deviceId) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null; 
		VolumeSetting setting = null;
        try {
			cursor = database.query("subwoofer", null, "unique_id = ?",
					new String[] { deviceId.toString() }, null, null, null);
			// Only the first matching row is read. When no row matches, setting stays null and
			// null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				int volumeMax = cursor.getInt(cursor.getColumnIndexOrThrow("volume_max"));
				int volumeMin = cursor.getInt(cursor.getColumnIndexOrThrow("volume_min"));
				int volumeStep = cursor.getInt(cursor.getColumnIndexOrThrow("volume_step"));
				int volumeType = cursor.getInt(cursor.getColumnIndexOrThrow("volume_type"));
				StepRange range = new StepRange(volumeMax, volumeMin, volumeStep);
				setting = new VolumeSetting(volumeType, range);
			}
		} catch (IllegalArgumentException e) {
			// 列が無い場合は該当なしとして扱う
		} finally {
			if (cursor != null) cursor.close();
			database.close();
		}
		return setting;
	}

	/**
	 * 指定したdeviceIdに対してのVolumeを削除する。
	 */
	public void deleteVolume(UniqueId deviceId) {
		SQLiteDatabase database = getWritableDatabase();
		try {
			// Deleting an id that has no row removes nothing and does not throw.
			database.delete("subwoofer", "unique_id = ?", 
					new String[] { deviceId.toString() });
		} finally {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// unique_id is the primary key, which backs the one-row-per-device rule that saveVolume
		// relies on.
		db.execSQL("create table subwoofer("
			+ "unique_id text primary key, volume_type integer, volume_max integer, volume_min integer, volume_step integer "
			+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
	
	

}
