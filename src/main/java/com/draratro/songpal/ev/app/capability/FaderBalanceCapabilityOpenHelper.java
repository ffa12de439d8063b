/*
 * Stores one row of fader and balance total step counts per device unique ID in a single-table
 * SQLite database at version 1. insert updates the row when the ID is present and inserts it
 * otherwise. getCapability rebuilds the capability from that row or returns null, and delete
 * removes the row. Each method opens the database and closes it before returning.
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

public class FaderBalanceCapabilityOpenHelper extends SQLiteOpenHelper {
    private static final int FADER_BALANCE_CAPABILITY_DB_VERSION = 1;
    private static final String FADER_BALANCE_CAPABILITY_TABLE = "fader_balance";
    private static final String FADER_BALANCE_CAPABILITY_DB_NAME =
            "fader_balance_db";
    /**
     * Primary key, so at most one row exists per ID; the values are UniqueID.toString().
     */
    private static final String FADER_BALANCE_CAPABILITY_UNIQUE_ID = "unique_id";
    private static final String FADER_BALANCE_CAPABILITY_FADER_STEP = "fader_step";
    private static final String FADER_BALANCE_CAPABILITY_BALANCE_STEP = "balance_step";

    public FaderBalanceCapabilityOpenHelper(Context context) {
        super(context, FADER_BALANCE_CAPABILITY_DB_NAME, null, FADER_BALANCE_CAPABILITY_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + FADER_BALANCE_CAPABILITY_TABLE + "("
                + FADER_BALANCE_CAPABILITY_UNIQUE_ID + " text primary key, "
                + FADER_BALANCE_CAPABILITY_FADER_STEP + " integer, "
                + FADER_BALANCE_CAPABILITY_BALANCE_STEP + " integer "
                + ")");
    }

    /**
     * Empty because version 1 is the only schema; raising FADER_BALANCE_CAPABILITY_DB_VERSION
     * needs migration code here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Upsert that persists only the total step count of each step capability.
     */
    public void insert(@NonNull UniqueID uniqueID,
                       @NonNull FaderBalanceFunctionCapability capability) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The transaction wraps the existence check and the write so they run as one unit.
            db.beginTransaction();

            cursor = db.query(FADER_BALANCE_CAPABILITY_TABLE, null,
                    FADER_BALANCE_CAPABILITY_UNIQUE_ID + " = ?",
                    new String[]{uniqueID.toString()}, null, null, null);

            ContentValues values = new ContentValues();
            values.put(FADER_BALANCE_CAPABILITY_UNIQUE_ID, uniqueID.toString());
            values.put(FADER_BALANCE_CAPABILITY_FADER_STEP, capability.getFaderStep().getTotalStep());
            values.put(FADER_BALANCE_CAPABILITY_BALANCE_STEP, capability.getBalanceStep().getTotalStep());

            // An existing row is overwritten in place, including the unchanged unique_id;
            // otherwise a new row is inserted. Both branches mark the transaction successful.
            if (cursor != null && cursor.moveToFirst()) {
                db.update(FADER_BALANCE_CAPABILITY_TABLE, values,
                         FADER_BALANCE_CAPABILITY_UNIQUE_ID + " = ?",
                        new String[]{uniqueID.toString()});
                db.setTransactionSuccessful();
            } else {
                db.insert(FADER_BALANCE_CAPABILITY_TABLE, null, values);
                db.setTransactionSuccessful();
            }
        } finally {
            // The cursor is closed before the transaction ends and the database closes.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns null when no row matches. Otherwise it wraps each stored count in a new
     * TotalStepCapability, so a row with fader_step 14 and balance_step 20 yields step
     * capabilities of 14 and 20.
     */
    @Nullable
    public FaderBalanceFunctionCapability getCapability(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getReadableDatabase();

        FaderBalanceFunctionCapability capability = null;
        Cursor cursor = null;
        try {
            cursor = db.query(FADER_BALANCE_CAPABILITY_TABLE, null,
                        FADER_BALANCE_CAPABILITY_UNIQUE_ID + " = ?",
                        new String[]{uniqueID.toString()}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int faderStep = cursor.getInt(cursor.getColumnIndex(FADER_BALANCE_CAPABILITY_FADER_STEP));
                int balanceStep = cursor.getInt(cursor.getColumnIndex(FADER_BALANCE_CAPABILITY_BALANCE_STEP));

                TotalStepCapability faderStepCapability = new TotalStepCapability(faderStep);
                TotalStepCapability balanceStepCapability = new TotalStepCapability(balanceStep);
                capability = new FaderBalanceFunctionCapability(faderStepCapability, balanceStepCapability);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return capability;
    }

    /**
     * A single statement run without an explicit transaction; deleting an absent ID removes
     * nothing.
     */
    public void delete(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(FADER_BALANCE_CAPABILITY_TABLE,FADER_BALANCE_CAPABILITY_UNIQUE_ID + " = ?",
                    new String[]{uniqueID.toString()});
        } finally {
            db.close();
        }

    }
}
