/*
 * Stores a listening-position capability per device unique ID in a three-table SQLite database and
 * rebuilds it on read. insert replaces every row for the ID inside one transaction. Step limits go
 * to listening_position. Speaker and subwoofer presets share speaker_type_table, told apart by a
 * tag column. Subwoofer position and step limits go to subwoofer_type_table. getCapability reads
 * the same three tables back and returns null unless both the step row and the subwoofer row
 * exist. Each public method opens and closes its own connection. The convert methods check preset
 * values on both write and read, and mDbUpdated records whether a schema upgrade ran.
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

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Schema version 2 adds subwoofer_type_table. onCreate builds all three tables at once, while a
 * version 1 database only gains the new table in onUpgrade.
 */
public class CalveZoCapabilityOpenHelper extends SQLiteOpenHelper {

    private static final int LISTENING_POSITION_CAPABILITY_DB_VERSION = 1;
    /**
     * Evaluates to 1 + 1 = 2 and is the version handed to SQLiteOpenHelper. Raising it makes the
     * framework call onUpgrade with the stored version on the next open, so each increase needs a
     * matching branch there.
     */
    private static final int DB_VER = LISTENING_POSITION_CAPABILITY_DB_VERSION + 1;

    private static final String LISTENING_POSITION_CAPABILITY_DB_NAME = "listening_position_db";
    /**
     * Column shared by all three tables; its values come from UniqueID.toString(), so reads must
     * use the same string form to match rows written by insert.
     */
    private static final String LISTENING_POSITION_CAPABILITY_UNIQUEID = "unique_id";
    private static final String LISTENING_POSITION_TABLE = "listening_position";
    private static final String LISTENING_POSITION_SPEAKER_STEP_MAX_VALUE = "max_value";
    private static final String LISTENING_POSITION_SPEAKER_STEP_MIN_VALUE = "min_value";
    private static final String LISTENING_POSITION_SPEAKER_STEP_VALUE = "step_value";

    // calveZoSpeakerTable
    private static final String LISTENING_POSITION_SPEAKER_TYPE = "speaker_type";
    /**
     * Holds any number of rows per unique ID, one per preset, because this table has no primary
     * key; insert clears old rows first so presets do not pile up across writes.
     */
    private static final String LISTENING_POSITION_SPEAKER_TYPE_TABLE = "speaker_type_table";
    private static final String LISTENING_POSITION_POSITION_TYPE = "speaker_position";

    // calveZoSWTypeTable
    private static final String LISTENING_POSITION_SUBWOOFER_STEP_MAX_VALUE = "subwoofer_max_value";
    private static final String LISTENING_POSITION_SUBWOOFER_STEP_MIN_VALUE = "subwoofer_min_value";
    private static final String LISTENING_POSITION_SUBWOOFER_STEP_VALUE = "subwoofer_step_value";
    private static final String LISTENING_POSITION_SUBWOOFER_POSITION_TYPE = "subwoofer_position";
    /**
     * One row per unique ID, since unique_id is this table's primary key.
     */
    private static final String LISTENING_POSITION_SUBWOOFER_TYPE_TABLE = "subwoofer_type_table";

    // Speaker Preset
    private static final int LISTENING_POSITION_PRESET_TYPE_NEAR = 0;
    private static final int LISTENING_POSITION_PRESET_TYPE_NORMAL = 1;
    private static final int LISTENING_POSITION_PRESET_TYPE_FAR = 2;
    private static final int LISTENING_POSITION_PRESET_TYPE_ALL = 4;
    private static final int LISTENING_POSITION_PRESET_TYPE_FRONT_LEFT = 1;
    private static final int LISTENING_POSITION_PRESET_TYPE_FRONT_RIGHT = 2;
    private static final int LISTENING_POSITION_PRESET_TYPE_FRONT = 3;
    private static final int LISTENING_POSITION_PRESET_TYPE_DISTANCE = 4;
    private static final int LISTENING_POSITION_PRESET_TYPE_CUSTOM = 5;
    private static final int LISTENING_POSITION_PRESET_TYPE_OFF = 0;
    /**
     * Tag values for the speaker_type column of speaker_type_table. 0 marks a speaker preset row
     * and 1 a subwoofer preset row, so both preset lists share one table.
     */
    private static final int LISTENING_POSITION_SPEAKER_PRESET = 0;
    private static final int LISTENING_POSITION_SUBWOOFER_PRESET = 1;

    /**
     * Schema version that introduced subwoofer_type_table; onUpgrade creates that table for any
     * stored version below it.
     */
    private static final int SUBWOOFER_PRESET_TYPE_DB_VERSION = 2;

    /**
     * Starts false and is set only by onUpgrade, which the framework runs inside the first
     * getReadableDatabase or getWritableDatabase call after a version bump. It is never reset, so
     * it stays true for the rest of this helper's life.
     */
    private AtomicBoolean mDbUpdated = new AtomicBoolean();

    public CalveZoCapabilityOpenHelper(Context context) {
        super(context, LISTENING_POSITION_CAPABILITY_DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Step limits for the speaker, one row per device because unique_id is the primary key.
        db.execSQL("create table " + LISTENING_POSITION_TABLE + "("
                + LISTENING_POSITION_CAPABILITY_UNIQUEID + " text primary key, "
                + LISTENING_POSITION_SPEAKER_STEP_MAX_VALUE + " integer, "
                + LISTENING_POSITION_SPEAKER_STEP_MIN_VALUE + " integer, "
                + LISTENING_POSITION_SPEAKER_STEP_VALUE + " integer "
                + ")");
        db.execSQL("create table " + LISTENING_POSITION_SPEAKER_TYPE_TABLE + "("
                + LISTENING_POSITION_CAPABILITY_UNIQUEID + " text, "
                + LISTENING_POSITION_SPEAKER_TYPE + " integer, "
                + LISTENING_POSITION_POSITION_TYPE + " integer "
                + ")");

        // db ver2.
        createCalveZoSWTypeTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // True for version 1 and older, meaning databases created before the subwoofer table
        // existed. The new table starts empty, so getCapability returns null for devices stored
        // earlier until insert writes them again.
        if (oldVersion <= SUBWOOFER_PRESET_TYPE_DB_VERSION - 1) {
            createCalveZoSWTypeTable(db);
        }
        // Set on every upgrade path, whether or not the table was created here; read back through
        // dbUpdated.
        mDbUpdated.set(true);
    }

    /**
     * Replaces everything stored for uniqueID with the given capability in one transaction. An
     * exception from any getter or convert method leaves the previous rows in place, because
     * setTransactionSuccessful is never reached.
     */
    public void insert(@NonNull UniqueID uniqueID,
                       @NonNull CalveZoFunctionCapability capability) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            // Deleting first turns the inserts below into a full replace. Without it
            // speaker_type_table would keep the old presets, and the primary-key tables would not
            // take the new rows.
            db.delete(LISTENING_POSITION_TABLE, LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});
            db.delete(LISTENING_POSITION_SPEAKER_TYPE_TABLE,
                    LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});
            // db ver2.
            db.delete(LISTENING_POSITION_SUBWOOFER_TYPE_TABLE,
                    LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});

            ContentValues listeningValues = new ContentValues();
            ContentValues speakerTypeValues = new ContentValues();
            ContentValues subwooferTypeValues = new ContentValues();

            // CalveZo Speaker Table
            for (SpeakerPreset speakerPresetType : capability.getSpeakerPositionType()) {
                // Each speaker preset becomes one row tagged 0. convertDBSpeakerPresetType throws
                // on an unsupported type and aborts the whole write; a preset of type 4, for
                // example, is stored as 4.
                speakerTypeValues.put(LISTENING_POSITION_CAPABILITY_UNIQUEID, uniqueID.toString());
                speakerTypeValues.put(LISTENING_POSITION_SPEAKER_TYPE, LISTENING_POSITION_SPEAKER_PRESET);
                speakerTypeValues.put(LISTENING_POSITION_POSITION_TYPE,
                        convertDBSpeakerPresetType(speakerPresetType.getType()));
                db.insert(LISTENING_POSITION_SPEAKER_TYPE_TABLE, null, speakerTypeValues);
            }
            // Subwoofer presets go into the same table as speaker presets and are told apart only
            // by the tag 1 in speaker_type.
            for (SubWooferPreset subWooferPresetType
                    : capability.getSubWooferPositionPresets()) {
                // Reusing speakerTypeValues works because all three keys are overwritten before
                // each insert, so no value carries over from the speaker loop.
                speakerTypeValues.put(LISTENING_POSITION_CAPABILITY_UNIQUEID, uniqueID.toString());
                speakerTypeValues.put(LISTENING_POSITION_SPEAKER_TYPE, LISTENING_POSITION_SUBWOOFER_PRESET);
                speakerTypeValues.put(LISTENING_POSITION_POSITION_TYPE,
                        convertDBSubWooferPresetType(subWooferPresetType.getType()));
                db.insert(LISTENING_POSITION_SPEAKER_TYPE_TABLE, null, speakerTypeValues);
            }

            // CalveZoStep
            listeningValues.put(LISTENING_POSITION_CAPABILITY_UNIQUEID, uniqueID.toString());
            // The step interval is stored in the step_value column, and getCapability passes it
            // back as the third StepCapability argument.
            listeningValues.put(LISTENING_POSITION_SPEAKER_STEP_MAX_VALUE,
                    capability.getSpeakerStep().getMaxValue());
            listeningValues.put(LISTENING_POSITION_SPEAKER_STEP_MIN_VALUE,
                    capability.getSpeakerStep().getMinValue());
            listeningValues.put(LISTENING_POSITION_SPEAKER_STEP_VALUE,
                    capability.getSpeakerStep().getStepInterval());
            db.insert(LISTENING_POSITION_TABLE, null, listeningValues);

            // CalveZoSubwooferCapability
            subwooferTypeValues.put(LISTENING_POSITION_CAPABILITY_UNIQUEID, uniqueID.toString());
            // The subwoofer position type is stored as given, without the switch check the preset
            // lists go through.
            subwooferTypeValues.put(LISTENING_POSITION_SUBWOOFER_POSITION_TYPE,
                    capability.getSubWooferPositionType());
            subwooferTypeValues.put(LISTENING_POSITION_SUBWOOFER_STEP_MAX_VALUE,
                    capability.getSubWooferStep().getMaxValue());
            subwooferTypeValues.put(LISTENING_POSITION_SUBWOOFER_STEP_MIN_VALUE,
                    capability.getSubWooferStep().getMinValue());
            subwooferTypeValues.put(LISTENING_POSITION_SUBWOOFER_STEP_VALUE,
                    capability.getSubWooferStep().getStepInterval());
            db.insert(LISTENING_POSITION_SUBWOOFER_TYPE_TABLE, null, subwooferTypeValues);

            // Reached only when every statement above ran without throwing; endTransaction then
            // commits, and otherwise it rolls back the deletes too.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The connection is closed after every call, so each public method reopens the
            // database.
            db.close();
        }
    }

    /**
     * Rebuilds the capability saved by insert, or returns null when the ID has no
     * listening_position row or no subwoofer_type_table row. An unsupported stored preset value
     * makes it throw IllegalArgumentException after the finally block has closed everything.
     */
    @Nullable
    public CalveZoFunctionCapability getCapability(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getReadableDatabase();
        CalveZoFunctionCapability capability = null;
        Cursor calveZoCursor = null;
        Cursor positionCursor = null;
        Cursor subwooferTypeCursor = null;
        ArrayList<SpeakerPreset> pluginSpeakerList = new ArrayList<>();
        ArrayList<SubWooferPreset> pluginSubWooferList = new ArrayList<>();

        try {
            calveZoCursor = db.query(LISTENING_POSITION_TABLE, null,
                        LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                        new String[]{uniqueID.toString()}, null, null, null);
            positionCursor = db.query(LISTENING_POSITION_SPEAKER_TYPE_TABLE, null,
                        LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                        new String[]{uniqueID.toString()}, null, null, null);

            // db ver2.
            subwooferTypeCursor = db.query(LISTENING_POSITION_SUBWOOFER_TYPE_TABLE, null,
                    LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()}, null, null, null);
            // CalveZo Speaker
            if (calveZoCursor == null || positionCursor == null
                    || subwooferTypeCursor == null) {
                // capability is still null here, so this gives the same null result as the check
                // below.
                return capability;
            }
            // Without a step row the ID counts as having no stored capability, even if preset rows
            // exist for it.
            if (!calveZoCursor.moveToFirst()) {
                return null;
            }

            // CalveZoStepCapability
            int calveZoStepMaxValue = calveZoCursor.getInt
                    (calveZoCursor.getColumnIndex(LISTENING_POSITION_SPEAKER_STEP_MAX_VALUE));
            int calveZoStepMinValue = calveZoCursor.getInt
                    (calveZoCursor.getColumnIndex(LISTENING_POSITION_SPEAKER_STEP_MIN_VALUE));
            int calveZoStepValue = calveZoCursor.getInt
                    (calveZoCursor.getColumnIndex(LISTENING_POSITION_SPEAKER_STEP_VALUE));
            // Argument order is max, min, interval, matching the columns written by insert.
            StepCapability calveZoStepCapability = new StepCapability(calveZoStepMaxValue,
                        calveZoStepMinValue, calveZoStepValue);

            // Every preset row is visited; a row whose speaker_type is neither 0 nor 1 fails both
            // checks below and is skipped.
            if (positionCursor.moveToFirst()) {
                do {
                    // CalveZoSpeakerCapability
                    int speakerPresetType = positionCursor.getInt
                            (positionCursor.getColumnIndex(LISTENING_POSITION_POSITION_TYPE));
                    int presetType = positionCursor.getInt
                            (positionCursor.getColumnIndex(LISTENING_POSITION_SPEAKER_TYPE));
                    if (presetType == LISTENING_POSITION_SPEAKER_PRESET) {
                        // The stored value goes through convertSpeakerPresetType: a stored 5 comes
                        // back as CUSTOM's value 5, while a stored 7 throws.
                        SpeakerPreset speakerPreset = new SpeakerPreset(convertSpeakerPresetType(speakerPresetType));
                        pluginSpeakerList.add(speakerPreset);
                    }
                    // db ver2.
                    if (presetType == LISTENING_POSITION_SUBWOOFER_PRESET) {
                        // Subwoofer presets accept only 0, 1, 2 and 4, so a stored 3 throws here
                        // even though it is a valid speaker preset.
                        SubWooferPreset subWooferPreset = new SubWooferPreset(
                                convertSubWooferPresetType(speakerPresetType));
                        pluginSubWooferList.add(subWooferPreset);
                    }
                } while (positionCursor.moveToNext());
            }

            // db ver2.
            if (subwooferTypeCursor.moveToFirst()) {
                // calveZoSwTypeTable
                int subWooferPositionType = subwooferTypeCursor.getInt
                        (subwooferTypeCursor.getColumnIndex(LISTENING_POSITION_SUBWOOFER_POSITION_TYPE));
                int subWooferPositionStepMaxValue = subwooferTypeCursor.getInt
                        (subwooferTypeCursor.getColumnIndex(LISTENING_POSITION_SUBWOOFER_STEP_MAX_VALUE));
                int subWooferPositionStepMinValue = subwooferTypeCursor.getInt
                        (subwooferTypeCursor.getColumnIndex(LISTENING_POSITION_SUBWOOFER_STEP_MIN_VALUE));
                int subWooferPositionStepValue = subwooferTypeCursor.getInt
                        (subwooferTypeCursor.getColumnIndex(LISTENING_POSITION_SUBWOOFER_STEP_VALUE));

                StepCapability subWooferPosStepCapability =
                        new StepCapability(subWooferPositionStepMaxValue,
                        subWooferPositionStepMinValue, subWooferPositionStepValue);

                CalveZoFunctionCapability.Builder builder =
                        new CalveZoFunctionCapability.Builder();

                // The capability is built only inside this branch, so a missing subwoofer row
                // yields null even though the step row and the presets were read.
                capability = builder
                        .setSpeakerStep(calveZoStepCapability)
                        .setSpeakerPositionType(pluginSpeakerList)
                        .setSubWooferPositionType(subWooferPositionType)
                        .setSubWooferStep(subWooferPosStepCapability)
                        .setSubWooferPositionPresets(pluginSubWooferList)
                        .build();
            }
        } finally {
            // Runs for the early returns as well, closing all three cursors before the database.
            if (subwooferTypeCursor != null) {
                subwooferTypeCursor.close();
            }
            if (positionCursor != null) {
                positionCursor.close();
            }
            if (calveZoCursor != null) {
                calveZoCursor.close();
            }
            db.close();
        }
        return capability;
    }

    /**
     * Removes the ID from all three tables together; if any delete fails, the transaction rolls
     * back the others.
     */
    public void delete(@NonNull UniqueID uniqueID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(LISTENING_POSITION_TABLE, LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});
            db.delete(LISTENING_POSITION_SPEAKER_TYPE_TABLE,
                    LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});
            db.delete(LISTENING_POSITION_SUBWOOFER_TYPE_TABLE,
                    LISTENING_POSITION_CAPABILITY_UNIQUEID + " = ?",
                    new String[]{uniqueID.toString()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Shared by onCreate and onUpgrade, so fresh and upgraded databases end up with the same
     * subwoofer table schema.
     */
    private void createCalveZoSWTypeTable(@NonNull SQLiteDatabase db) {
        db.execSQL("create table " + LISTENING_POSITION_SUBWOOFER_TYPE_TABLE + "("
                + LISTENING_POSITION_CAPABILITY_UNIQUEID + " text primary key, "
                + LISTENING_POSITION_SUBWOOFER_POSITION_TYPE + " integer,"
                + LISTENING_POSITION_SUBWOOFER_STEP_MAX_VALUE + " integer, "
                + LISTENING_POSITION_SUBWOOFER_STEP_MIN_VALUE + " integer, "
                + LISTENING_POSITION_SUBWOOFER_STEP_VALUE + " integer "
                + ")");
    }

    /**
     * Maps a stored speaker preset to the same value, so it acts as a check. Accepted values are
     * 0, 1, 2, 3, 4 and 5, and anything else throws.
     */
    private int convertSpeakerPresetType(int presetType) {
        int convertedPresetType;
        switch (presetType) {
            case LISTENING_POSITION_PRESET_TYPE_NEAR:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_NEAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_NORMAL:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_NORMAL;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FAR:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_FAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_DISTANCE:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_DISTANCE;
                break;
            case LISTENING_POSITION_PRESET_TYPE_CUSTOM:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_CUSTOM;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FRONT:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_FRONT;
                break;
            default:
                throw new IllegalArgumentException("IllegalArgument : " + presetType);
        }
        return convertedPresetType;
    }

    /**
     * Identity mapping limited to 0, 1, 2 and 4; any other value throws IllegalArgumentException.
     */
    private int convertSubWooferPresetType(int presetType) {
        int convertedPresetType;
        switch (presetType) {
            case LISTENING_POSITION_PRESET_TYPE_NEAR:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_NEAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_NORMAL:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_NORMAL;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FAR:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_FAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_ALL:
                convertedPresetType = LISTENING_POSITION_PRESET_TYPE_ALL;
                break;
            default:
                throw new IllegalArgumentException("IllegalArgument : " + presetType);
        }
        return convertedPresetType;
    }

    /**
     * Write-side counterpart of convertSpeakerPresetType with the same accepted set, so any value
     * insert stores can be read back.
     */
    private int convertDBSpeakerPresetType(int presetType) {
        int dbSpeakerPresetType;
        switch (presetType) {
            case LISTENING_POSITION_PRESET_TYPE_NEAR:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_NEAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_NORMAL:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_NORMAL;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FAR:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_FAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_DISTANCE:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_DISTANCE;
                break;
            case LISTENING_POSITION_PRESET_TYPE_CUSTOM:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_CUSTOM;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FRONT:
                dbSpeakerPresetType = LISTENING_POSITION_PRESET_TYPE_FRONT;
                break;
            default:
                throw new IllegalArgumentException("IllegalArgument : " + presetType);
        }
        return dbSpeakerPresetType;
    }

    /**
     * Write-side counterpart of convertSubWooferPresetType; keeping both accepted sets equal lets
     * every stored subwoofer preset be read back.
     */
    private int convertDBSubWooferPresetType(int presetType) {
        int dbSubWooferPresetType;
        switch (presetType) {
            case LISTENING_POSITION_PRESET_TYPE_NEAR:
                dbSubWooferPresetType = LISTENING_POSITION_PRESET_TYPE_NEAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_NORMAL:
                dbSubWooferPresetType = LISTENING_POSITION_PRESET_TYPE_NORMAL;
                break;
            case LISTENING_POSITION_PRESET_TYPE_FAR:
                dbSubWooferPresetType = LISTENING_POSITION_PRESET_TYPE_FAR;
                break;
            case LISTENING_POSITION_PRESET_TYPE_ALL:
                dbSubWooferPresetType = LISTENING_POSITION_PRESET_TYPE_ALL;
                break;
            default:
                throw new IllegalArgumentException("IllegalArgument : " + presetType);
        }
        return dbSubWooferPresetType;
    }

    /**
     * Reports whether onUpgrade has run since this helper was created; it turns true only after a
     * database open triggers an upgrade.
     */
    public boolean dbUpdated() {
        return mDbUpdated.get();
    }
}
