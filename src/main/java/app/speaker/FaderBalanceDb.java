/*
 * Stores one fader step count and one balance step count per device unique id in a single SQLite
 * table. save updates the existing row or inserts one inside a transaction, load rebuilds a
 * FaderBalanceInfo or returns null, and delete removes the row. Each call opens the database and
 * closes it before returning.
 */
package app.speaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device2.UniqueId;

public class FaderBalanceDb extends SQLiteOpenHelper {
    public FaderBalanceDb(Context context) {
        super(context, "fader_balance_db", (SQLiteDatabase.CursorFactory) null, 1);
    }

    public void delete(UniqueId uniqueId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            // Deleting an id that has no row changes nothing.
            writableDatabase.delete("fader_balance", "unique_id = ?", new String[]{uniqueId.toString()});
        } finally {
            writableDatabase.close();
        }
    }

    public FaderBalanceInfo load(UniqueId uniqueId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = null;
        FaderBalanceInfo faderBalance = null;
        try {
            cursor = readableDatabase.query("fader_balance", null, "unique_id = ?", new String[]{uniqueId.toString()}, null, null, null);
            // Only the first matching row is read; with no row the result stays null.
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getInt(cursor.getColumnIndexOrThrow("fader_step"));
                int i2 = cursor.getInt(cursor.getColumnIndexOrThrow("balance_step"));
                StepCount stepCount = new StepCount(i);
                faderBalance = new FaderBalanceInfo(stepCount, new StepCount(i2));
            }
        } catch (IllegalArgumentException unused) {
            // A missing column or an invalid step leaves the result empty.
        } catch (Throwable th) {
            // Other failures close the cursor and the database before rethrowing, the same cleanup
            // as the normal exit below.
            if (cursor != null) {
                cursor.close();
            }
            readableDatabase.close();
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
        return faderBalance;
    }

    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("create table fader_balance(unique_id text primary key, fader_step integer, balance_step integer )");
    }

    /**
     * Version 1 is the only schema, so there is nothing to migrate.
     */
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    public void save(UniqueId uniqueId, FaderBalanceInfo faderBalance) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor cursor = null;
        try {
            writableDatabase.beginTransaction();
            // The query runs inside the transaction, so the existence check and the write that
            // follows see the same state.
            cursor = writableDatabase.query("fader_balance", null, "unique_id = ?", new String[]{uniqueId.toString()}, null, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("unique_id", uniqueId.toString());
            // Only each StepCount's total step is stored; load passes that number back to the
            // StepCount constructor.
            contentValues.put("fader_step", Integer.valueOf(faderBalance.getFaderStep().getTotalStep()));
            contentValues.put("balance_step", Integer.valueOf(faderBalance.getBalanceStep().getTotalStep()));
            // A row that exists is updated and otherwise one is inserted, because the primary key
            // on unique_id would make a second insert fail.
            if (cursor == null || !cursor.moveToFirst()) {
                writableDatabase.insert("fader_balance", null, contentValues);
            } else {
                writableDatabase.update("fader_balance", contentValues, "unique_id = ?", new String[]{uniqueId.toString()});
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }
}
