/*
 * Stores plugin device history in a single SQLite table keyed by unique ID, and reads one device
 * back by unique ID or by Bluetooth address. insertHistoryDevice, inside one transaction, updates
 * the row when the ID already exists and inserts it otherwise. Reads map the first matching row
 * through the value-type constructors. Each public operation opens the database, does its work and
 * closes it again.
 */
package com.draratro.songpal.ev.app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *  Help open a database.
 *
 * This class is called in the life cycle of a database.
 */
public class HistoryDeviceInformationOpenHelper extends SQLiteOpenHelper{

    private static final String HISTORY_DEVICE_INFORMATION_DB = "history_device_information_database";

    private static final String HISTORY_DEVICE_INFORMATION_TABLE = "history_device_information_table";

    /**
     * Schema version 1; onUpgrade is empty, so raising this number would leave existing tables as
     * they are.
     */
    private static final int HISTORY_DEVICE_INFORMATION_VERSION = 1;

    private static final String UNIQUE_ID = "unique_id";

    private static final String DEVICE_NAME = "device_name";

    private static final String MODEL_TYPE = "model_type";

    private static final String PROTOCOL_VERSION = "protocol_version";

    private static final String CAPABILITY_COUNTER = "capability_counter";

    private static final String BLUETOOTH_ADDRESS = "bluetooth_address";

    public HistoryDeviceInformationOpenHelper(Context context) {
        super(context, HISTORY_DEVICE_INFORMATION_DB, null, HISTORY_DEVICE_INFORMATION_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("create table " + HISTORY_DEVICE_INFORMATION_TABLE);
        // unique_id is the primary key, so there is at most one row per device ID, while
        // bluetooth_address has no uniqueness constraint.
        createTableSql.append( "( " + UNIQUE_ID + " text primary key");
        createTableSql.append(", " + DEVICE_NAME + " text");
        createTableSql.append(", " + MODEL_TYPE + " text");
        createTableSql.append(", " + PROTOCOL_VERSION + " integer");
        createTableSql.append(", " + CAPABILITY_COUNTER + " integer");
        createTableSql.append(", " + BLUETOOTH_ADDRESS + " text )");
        sqLiteDatabase.execSQL(createTableSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     *  Entry to a database.
     */
    public void insertHistoryDevice(EvPluginDevice evPluginDevice) {
        // The existence check, the write and the commit share one transaction, so the row is
        // checked and written as one unit.
        SQLiteDatabase db =getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = createContentValuesFromDeviceInfo(evPluginDevice);
            String uniqueId = evPluginDevice.getUniqueID().toString();
            boolean success = false;
            // Example: the first call for ID "A" finds no row and inserts one; a later call with
            // ID "A" updates that row's other columns instead of failing on the primary key.
            if (alreadyAddedDevice(db, uniqueId)) {
                success = updateData(db, uniqueId, contentValues);
            } else {
                success =insertData(db, contentValues);
            }

            // Without setTransactionSuccessful, endTransaction rolls the write back, so a failed
            // insert or an update of zero rows leaves the table unchanged.
            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
            // The database is closed after every call; the next operation reopens it through
            // getWritableDatabase or getReadableDatabase.
            db.close();
        }
    }

    @Nullable
    public EvPluginDevice readHistoryDeviceWithUniqueId(UniqueID uniqueID) {
        // Returns null when no row has this unique ID.
        return readHistoryDeviceWithTarget(UNIQUE_ID, uniqueID.toString());
    }

    @Nullable
    public EvPluginDevice readHistoryDeviceWithBluetoothAddress(BluetoothAddress bluetoothAddress) {
        // Several rows may share an address, and only the first row the query returns is used.
        return readHistoryDeviceWithTarget(BLUETOOTH_ADDRESS, bluetoothAddress.toString());
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where clause deletes every row; the table itself remains.
            db.delete(HISTORY_DEVICE_INFORMATION_TABLE, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * whereField is concatenated into the SQL, so it must be a column name; callers here pass only
     * the UNIQUE_ID or BLUETOOTH_ADDRESS constants. The value is passed as a bound argument.
     */
    private EvPluginDevice readHistoryDeviceWithTarget(@NonNull String whereField,
                                                       @NonNull String whereClause) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        EvPluginDevice evPluginDevice = null;
        try {
            cursor = db.query(HISTORY_DEVICE_INFORMATION_TABLE,
                    null,
                    (whereField + " = ?"),
                    new String[]{whereClause},
                    null,
                    null,
                    null);

            // moveToFirst returns false for an empty result, which leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                evPluginDevice = createEvPluginDeviceWithCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return evPluginDevice;
    }

    private EvPluginDevice createEvPluginDeviceWithCursor(Cursor cursor) {
        String uniqueId = cursor.getString(cursor.getColumnIndex(UNIQUE_ID));
        String deviceName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
        String modelTypeString = cursor.getString(cursor.getColumnIndex(MODEL_TYPE));
        int protocolVersion = cursor.getInt(cursor.getColumnIndex(PROTOCOL_VERSION));
        int capabilityCounter = cursor.getInt(cursor.getColumnIndex(CAPABILITY_COUNTER));
        String bluetoothAddressString = cursor.getString(cursor.getColumnIndex(BLUETOOTH_ADDRESS));
        // The wrapper constructors throw IllegalArgumentException for a null or empty unique ID,
        // model name or Bluetooth address, or for a negative protocol version. Such a row makes
        // the read throw instead of returning null.
        return new EvPluginDevice(new UniqueID(uniqueId),
                                      deviceName,
                                      new ModelType(modelTypeString),
                                      new ProtocolVersion(protocolVersion),
                                      capabilityCounter,
                                      new BluetoothAddress(bluetoothAddressString));
    }

    private boolean insertData(@NonNull SQLiteDatabase db, @NonNull ContentValues values) {
        boolean success = false;
        long result = db.insert(HISTORY_DEVICE_INFORMATION_TABLE, null, values);
        // SQLiteDatabase.insert returns the new row ID, or -1 on error, so any non-negative result
        // counts as success.
        if (result >= 0) {
            success = true;
        }
        return success;
    }

    private boolean updateData(@NonNull SQLiteDatabase db, @NonNull String whereClause, @NonNull ContentValues values) {
        boolean success = false;
        int result = db.update(HISTORY_DEVICE_INFORMATION_TABLE, values, (UNIQUE_ID + " = ?"), new String[]{whereClause});
        // update returns the number of rows changed; zero means no row had this unique ID.
        if (result >= 1) {
            success = true;
        }
        return success;
    }

    /**
     * Works on the caller's open database and leaves it open, closing only its own cursor.
     */
    private boolean alreadyAddedDevice(@NonNull SQLiteDatabase db, @NonNull String uniqueId) {
        Cursor cursor = null;
        boolean alreadyAdded = false;
        try {
            cursor = db.query(HISTORY_DEVICE_INFORMATION_TABLE,
                              null,
                              (UNIQUE_ID + " = ?"),
                              new String[]{uniqueId},
                              null,
                              null,
                              null);

            if(cursor != null && cursor.moveToFirst()) {
                alreadyAdded = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alreadyAdded;
    }

    private ContentValues createContentValuesFromDeviceInfo(EvPluginDevice evPluginDevice) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UNIQUE_ID, evPluginDevice.getUniqueID().toString());
        contentValues.put(DEVICE_NAME, evPluginDevice.getName());
        // The model is stored by its raw name rather than by toString, which adds a label, so
        // reading it back with new ModelType gives the same name.
        contentValues.put(MODEL_TYPE, evPluginDevice.getModelType().getModelName());
        contentValues.put(PROTOCOL_VERSION, evPluginDevice.getProtocolVersion().getProtocolVersion());
        contentValues.put(CAPABILITY_COUNTER, evPluginDevice.getCapabilityCounter());
        contentValues.put(BLUETOOTH_ADDRESS, evPluginDevice.getBluetoothAddress().toString());
        return contentValues;
    }
}
