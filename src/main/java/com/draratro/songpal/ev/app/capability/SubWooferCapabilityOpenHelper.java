/*
 * Stores one subwoofer capability per device identifier in a local SQLite table so it can be read
 * back later. insert writes or overwrites the row for an identifier, getCapability rebuilds a
 * SubWooferFunctionCapability and its StepCapability from the stored columns, and delete removes
 * the row. Each of these three methods opens the database itself and closes it before returning,
 * so callers never manage the connection.
 */
package com.draratro.songpal.ev.app.capability;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.history.UniqueID;

public class SubWooferCapabilityOpenHelper extends SQLiteOpenHelper {
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_DB_NAME = "subwoofer_db";
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_TABLE = "subwoofer";
    private static final int SUBWOOFER_FUNCTION_CAPABILITY_DB_VERSION = 1;

    private static final String SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID = "unique_id";
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_TYPE = "volume_type";
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MAX = "volume_max";
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MIN = "volume_min";
    private static final String SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_STEP = "volume_step";

    /**
     * The database file name and schema version are fixed here; SQLiteOpenHelper calls onCreate
     * the first time the file is opened.
     */
    public SubWooferCapabilityOpenHelper(Context context) {
        super(context, SUBWOOFER_FUNCTION_CAPABILITY_DB_NAME, null, SUBWOOFER_FUNCTION_CAPABILITY_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The identifier column is the primary key, so the table holds at most one row per
        // identifier; the step range is flattened into three integer columns.
        db.execSQL("create table " + SUBWOOFER_FUNCTION_CAPABILITY_TABLE +
                "(" +
                SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID + " text primary key, " +
                SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_TYPE + " integer, " +
                SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MAX + " integer, " +
                SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MIN + " integer, " +
                SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_STEP + " integer " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Works as an upsert keyed by uniqueID.toString(): an existing row is updated in place,
     * otherwise a new row is inserted.
     */
    public void insert(@NonNull UniqueID uniqueID, @NonNull SubWooferFunctionCapability subWooferFunctionCapability) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            // The lookup and the write share one transaction; if anything throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls the change back.
            db.beginTransaction();

            cursor = db.query(SUBWOOFER_FUNCTION_CAPABILITY_TABLE, null,
                    SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID + " = ?",
                    new String[]{uniqueID.toString()}, null, null, null);
            
            values.put(SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID, uniqueID.toString());
            values.put(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_TYPE, subWooferFunctionCapability.getVolumeType());
            values.put(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MAX, subWooferFunctionCapability.getVolumeStep().getMaxValue());
            values.put(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MIN, subWooferFunctionCapability.getVolumeStep().getMinValue());
            values.put(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_STEP, subWooferFunctionCapability.getVolumeStep().getStepInterval());

            // moveToFirst is false on an empty result, which sends an identifier not yet stored to
            // the insert branch.
            if (cursor != null && cursor.moveToFirst()) {
                db.update(SUBWOOFER_FUNCTION_CAPABILITY_TABLE, values, SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID + " = ?", new String[]{uniqueID.toString()});
                db.setTransactionSuccessful();
            } else {
                db.insert(SUBWOOFER_FUNCTION_CAPABILITY_TABLE, null, values);
                db.setTransactionSuccessful();
            }
        } finally {
            // The cursor is closed first, then the transaction is ended and the database closed,
            // whether or not the write succeeded.
            if (cursor != null) cursor.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns null when no row matches the identifier.
     */
    @Nullable
    public SubWooferFunctionCapability getCapability(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getReadableDatabase();
        SubWooferFunctionCapability result = null;
        Cursor cursor = null;
        try {
            cursor = db.query(SUBWOOFER_FUNCTION_CAPABILITY_TABLE, null,
                    SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID + " = ?",
                    new String[]{uniqueID.toString()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are found by name, so their position in the table does not matter here.
                int maxValue = cursor.getInt(cursor.getColumnIndex(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MAX));
                int minValue = cursor.getInt(cursor.getColumnIndex(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_MIN));
                int stepInterval = cursor.getInt(cursor.getColumnIndex(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_STEP));
                int volumeType = cursor.getInt(cursor.getColumnIndex(SUBWOOFER_FUNCTION_CAPABILITY_VOLUME_TYPE));
                // Arguments go in max, min, step order; the constructor throws
                // IllegalArgumentException if the stored min exceeds max or the stored step is
                // below 1.
                StepCapability stepCapability = new StepCapability(maxValue, minValue, stepInterval);
                result = new SubWooferFunctionCapability(volumeType, stepCapability);
            }
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Deleting an identifier that has no row is not an error; nothing is removed.
     */
    public void delete(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(SUBWOOFER_FUNCTION_CAPABILITY_TABLE,
                    SUBWOOFER_FUNCTION_CAPABILITY_UNIQUE_ID + " = ?", new String[]{uniqueID.toString()});
        } finally {
            db.close();
        }
    }
}
