/*
 * Defines the SQLite schema for stored feature information: five tables, each keyed by a text
 * unique ID, with column names exposed as constants for the accessors. onCreate builds every table
 * at the current version, which already includes the subwoofer distance columns. onUpgrade brings
 * older files to the same shape step by step. Each create method assembles one create-table
 * statement from the constants and runs it directly.
 */
package com.draratro.songpal.ev.app.information;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.annotation.NonNull;

/**
 * 情報を保持するデータベースヘルパクラス
 */
public class InformationOpenHelper extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the app open a new, empty database
     * instead of upgrading the existing one.
     */
    private static final String DATABASE_NAME = "information_db";
    /**
     * Version steps used by onUpgrade; each names the schema change introduced at that version.
     */
    private static final int DATABASE_VERSION_FIRST_EDITION = 1;
    private static final int DATABASE_VERSION_IMPLEMENT_UNDO = 2;
    private static final int DATABASE_VERSION_ADD_SUBWOOFER_DISTANCE = 3;
    /**
     * Current schema version. Raising it makes SQLiteOpenHelper call onUpgrade for existing files,
     * so a new step needs a matching branch there and matching columns in the create methods.
     */
    private static final int DATABASE_VERSION = DATABASE_VERSION_ADD_SUBWOOFER_DISTANCE;

    /**
     * Public so that accessors can name the tables in their queries.
     */
    public static final String FADER_BALANCE_INFORMATION_TABLE = "fader_balance_information_table";
    public static final String SUBWOOFER_INFORMATION_TABLE = "subwoofer_information_table";
    public static final String LISTENING_POSITION_INFORMATION_TABLE = "listening_position_information_table";
    public static final String LISTENING_POSITION_UNDO_INFORMATION_TABLE = "listening_position_undo_information_table";
    public static final String SUBWOOFER_PRESET_INFORMATION_TABLE = "subwoofer_preset_information_table";

    // common columns
    public static final String COLUMN_UNIQUE_ID = "unique_id";
    /**
     * Every table has this column except the undo table, which stores two undo-support flags
     * instead.
     */
    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_FADER_VALUE = "fader_value";
    public static final String COLUMN_BALANCE_VALUE = "balance_value";

    public static final String COLUMN_SUBWOOFER_VOLUME = "subwoofer_volume";
    public static final String COLUMN_ATTENUATING = "attenuating";

    /**
     * The stored column name differs from the constant's name. Queries must use the constant, and
     * changing the string would break existing files, since onUpgrade has no step that renames
     * columns.
     */
    public static final String COLUMN_SPEAKER_POSITION_PRESET_TYPE = "speaker_position_speaker_type";
    public static final String COLUMN_FRONT_LEFT_VALUE = "front_left_value";
    public static final String COLUMN_FRONT_RIGHT_VALUE = "front_right_value";
    public static final String COLUMN_REAR_LEFT_VALUE = "rear_left_value";
    public static final String COLUMN_REAR_RIGHT_VALUE = "rear_right_value";

    /**
     * Undo-support flags. The undo accessor writes 0 for supported and 1 for not supported.
     */
    public static final String COLUMN_UNDO_SUPPORT_SPEAKER_POSITION = "undo_support_speaker_position";
    public static final String COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET = "undo_support_subwoofer_preset";
    public static final String COLUMN_SUBWOOFER_POSITION_PRESET_TYPE = "subwoofer_position_preset_type";
    /**
     * Added at version 3. It is in the create statements for both the subwoofer preset table and
     * the undo table, and onUpgrade adds it to older files.
     */
    public static final String COLUMN_SUBWOOFER_DISTANCE_VALUE = "subwoofer_distance_value";


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public InformationOpenHelper(@NonNull Context context) {
        // A null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet. Every table is built with its newest
        // columns, so no upgrade step applies afterwards.
        createFadarBalanceTable(db);
        createSubWooferTable(db);
        createCalveZoTable(db);
        createCalveZoUndoTable(db);
        createSubWooferPresetTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1, the undo table is dropped and rebuilt. Old undo rows are lost, but the
        // table gets the full current column set, including distance, so the later branch does not
        // alter it. Example: upgrading from 1 to 3 runs this branch and then alters only the
        // preset table.
        if (oldVersion == DATABASE_VERSION_FIRST_EDITION && newVersion >= DATABASE_VERSION_IMPLEMENT_UNDO) {
            dropTableIfExist(db, LISTENING_POSITION_UNDO_INFORMATION_TABLE);
            createCalveZoUndoTable(db);
        }
        // Adds the distance column to the preset table, and to the undo table when it was not
        // rebuilt above. Rows that already exist get null in the new column.
        if (oldVersion <= DATABASE_VERSION_IMPLEMENT_UNDO) {
            String sql = "alter table " + SUBWOOFER_PRESET_INFORMATION_TABLE + " add column " + COLUMN_SUBWOOFER_DISTANCE_VALUE + " integer";
            db.execSQL(sql);
            // Example: upgrading from 2 to 3 skips the first branch and adds the distance column
            // to both the preset table and the undo table.
            if (oldVersion == DATABASE_VERSION_IMPLEMENT_UNDO) {
                db.execSQL("alter table " + LISTENING_POSITION_UNDO_INFORMATION_TABLE + " add column " + COLUMN_SUBWOOFER_DISTANCE_VALUE + " integer");
            }
        }
    }

    /**
     * The unique ID is a text primary key, so each ID has at most one row in this table.
     */
    private void createFadarBalanceTable(@NonNull final SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(FADER_BALANCE_INFORMATION_TABLE);
        createSql.append("( ");
        createSql.append(COLUMN_UNIQUE_ID);
        createSql.append(" text primary key");
        createSql.append(", ");
        createSql.append(COLUMN_STATUS);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_FADER_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_BALANCE_VALUE);
        createSql.append(" integer");
        createSql.append(" )");

        db.execSQL(createSql.toString());
    }

    private void createSubWooferTable(@NonNull final SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(SUBWOOFER_INFORMATION_TABLE);
        createSql.append("( ");
        createSql.append(COLUMN_UNIQUE_ID);
        createSql.append(" text primary key");
        createSql.append(", ");
        createSql.append(COLUMN_STATUS);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SUBWOOFER_VOLUME);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_ATTENUATING);
        createSql.append(" integer");
        createSql.append(" )");

        db.execSQL(createSql.toString());
    }

    /**
     * Stores the preset type plus the same four front and rear values that
     * CalveZoDetailInformation carries.
     */
    private void createCalveZoTable(@NonNull final SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(LISTENING_POSITION_INFORMATION_TABLE);
        createSql.append("( ");
        createSql.append(COLUMN_UNIQUE_ID);
        createSql.append(" text primary key");
        createSql.append(", ");
        createSql.append(COLUMN_STATUS);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SPEAKER_POSITION_PRESET_TYPE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_FRONT_LEFT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_FRONT_RIGHT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_REAR_LEFT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_REAR_RIGHT_VALUE);
        createSql.append(" integer");
        createSql.append(" )");

        db.execSQL(createSql.toString());
    }

    /**
     * Has no status column. Its columns must match what UndoInformationDBAccessor writes and
     * reads, and the version-2 step in onUpgrade must stay in step with it.
     */
    private void createCalveZoUndoTable(@NonNull final SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(LISTENING_POSITION_UNDO_INFORMATION_TABLE);
        createSql.append("( ");
        createSql.append(COLUMN_UNIQUE_ID);
        createSql.append(" text primary key");
        createSql.append(", ");
        createSql.append(COLUMN_UNDO_SUPPORT_SPEAKER_POSITION);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SPEAKER_POSITION_PRESET_TYPE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_FRONT_LEFT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_FRONT_RIGHT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_REAR_LEFT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_REAR_RIGHT_VALUE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SUBWOOFER_POSITION_PRESET_TYPE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SUBWOOFER_DISTANCE_VALUE);
        createSql.append(" integer");
        createSql.append(" )");

        db.execSQL(createSql.toString());
    }

    /**
     * Any column added here also needs an alter statement in onUpgrade so that older files get it.
     */
    private void createSubWooferPresetTable(@NonNull final SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(SUBWOOFER_PRESET_INFORMATION_TABLE);
        createSql.append("( ");
        createSql.append(COLUMN_UNIQUE_ID);
        createSql.append(" text primary key");
        createSql.append(", ");
        createSql.append(COLUMN_STATUS);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SUBWOOFER_POSITION_PRESET_TYPE);
        createSql.append(" integer");
        createSql.append(", ");
        createSql.append(COLUMN_SUBWOOFER_DISTANCE_VALUE);
        createSql.append(" integer");
        createSql.append(" )");

        db.execSQL(createSql.toString());
    }

    /**
     * "if exists" lets the version-1 upgrade run whether or not the undo table was ever created.
     */
    private void dropTableIfExist(@NonNull final SQLiteDatabase db, @NonNull final String table) {
        String dropSql = "drop table if exists " + table;
        db.execSQL(dropSql);
    }
}
