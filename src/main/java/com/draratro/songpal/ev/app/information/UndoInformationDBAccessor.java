/*
 * Saves and loads one undo row per unique ID in the listening-position undo table, mapping an
 * UndoInformation to columns and back. Each public method opens the database through the helper,
 * works inside try/finally and closes it before returning, so no connection is held between calls.
 * insert replaces any earlier row for the same ID. The read method rebuilds only the parts whose
 * stored flag means supported, and delete removes the row.
 */
package com.draratro.songpal.ev.app.information;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.capability.SpeakerPreset;
import com.draratro.songpal.ev.app.capability.SubWooferPreset;
import com.draratro.songpal.ev.app.history.UniqueID;

/**
 *  復旧に必要なリスニングポジションの情報を保持するデータベースアクセッサクラス
 */
public class UndoInformationDBAccessor {
    /**
     * Selection shared by all three methods. The ID is passed as a bound argument, not spliced
     * into the SQL.
     */
    private final String where = InformationOpenHelper.COLUMN_UNIQUE_ID + " = ?";

    private InformationOpenHelper mOpenHelper;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public UndoInformationDBAccessor(Context context) {
        // The helper creates or upgrades the schema when a database is first opened, not in this
        // constructor.
        mOpenHelper = new InformationOpenHelper(context);
    }

    /**
     * データベースに情報を新規登録、または既存の情報を更新(上書き)する
     * @param uniqueID ユニークID
     * @param undoInformation リスニングポジションの復旧情報
     */
    public void insert(@NonNull UniqueID uniqueID, @NonNull UndoInformation undoInformation) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            // Deleting the old row and inserting the new one in one transaction gives replace
            // semantics. If anything throws before setTransactionSuccessful, endTransaction rolls
            // back and the earlier row remains.
            db.beginTransaction();
            //既存のデータを削除
            {
                String whereArgs = uniqueID.toString();
                db.delete(InformationOpenHelper.LISTENING_POSITION_UNDO_INFORMATION_TABLE, where, new String[]{whereArgs});
            }
            ContentValues values = new ContentValues();
            values.put(InformationOpenHelper.COLUMN_UNIQUE_ID, uniqueID.toString());
            if (undoInformation.isSupportCalveZo()) {
                // Support flags are stored inverted: 0 means supported and 1 means not supported.
                // The read method treats only 0 as supported, so both sides must change together.
                values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SPEAKER_POSITION, 0); // SUPPORT_ENABLE
                // When this flag is set, the preset and detail objects must both be present, as
                // hasNecessaryUndoInformation checks. If either is null, this code throws and the
                // transaction rolls back.
                values.put(InformationOpenHelper.COLUMN_SPEAKER_POSITION_PRESET_TYPE, undoInformation.getUndoCalveZoInformation().getSpeakerPositionPreset().getType());
                CalveZoDetailInformation calveZoDetailInformation = undoInformation.getUndoCalveZoDetailInformation();
                values.put(InformationOpenHelper.COLUMN_FRONT_LEFT_VALUE, calveZoDetailInformation.getFrontLeftValue());
                values.put(InformationOpenHelper.COLUMN_FRONT_RIGHT_VALUE, calveZoDetailInformation.getFrontRightValue());
                values.put(InformationOpenHelper.COLUMN_REAR_LEFT_VALUE, calveZoDetailInformation.getRearLeftValue());
                values.put(InformationOpenHelper.COLUMN_REAR_RIGHT_VALUE, calveZoDetailInformation.getRearRightValue());
            } else {
                values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SPEAKER_POSITION, 1); // SUPPORT_DISABLE
            }
            if(undoInformation.isSupportSubWooferPreset()) {
                SubWooferPresetInformation subWooferPresetInformation = undoInformation.getUndoSubWooferPresetInformation();
                values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET, 0); // SUPPORT_ENABLE
                values.put(InformationOpenHelper.COLUMN_SUBWOOFER_POSITION_PRESET_TYPE, subWooferPresetInformation.getSubWooferPositionPreset().getType());
                // The distance column is written only for distance-type presets. For any other
                // type it is left out and stays null in the new row.
                if(subWooferPresetInformation.getSubWooferPositionPreset().isTypeDistance()) {
                    values.put(InformationOpenHelper.COLUMN_SUBWOOFER_DISTANCE_VALUE, subWooferPresetInformation.getSubWooferPositionPreset().getDistance());
                }
            } else {
                values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET, 1); // SUPPORT_DISABLE
            }
            // Columns of an unsupported part are omitted from the values, so they are stored as
            // null.
            db.insert(InformationOpenHelper.LISTENING_POSITION_UNDO_INFORMATION_TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closing here means the next call reopens the database through the helper.
            db.close();
        }
    }

    /**
     * 復旧用リスニングポジションの情報を取得する
     * @param uniqueID ユニークＩＤ
     * @return リスニングポジションの復旧情報
     */
    @Nullable
    public UndoInformation calveZoUndoInformationOfDatabase(@NonNull UniqueID uniqueID) {
        // Opening through the helper may run onCreate or onUpgrade before the query runs.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Cursor c = null;
        try {
            String[] args = new String[]{uniqueID.toString()};
            c = db.query(InformationOpenHelper.LISTENING_POSITION_UNDO_INFORMATION_TABLE, null, where, args, null, null, null);

            // If no row exists for the ID, the method returns null, which is why it is marked
            // Nullable. The finally block still closes the cursor and the database.
            if(c == null || ! c.moveToFirst()) {
                return null;
            }

            // Reading 0 as true mirrors insert's encoding; any other stored value, such as 1,
            // disables that part.
            boolean undoSupportSpeakerPosition = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SPEAKER_POSITION)) == 0;
            boolean undoSupportSubWooferPreset = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET)) == 0;
            UndoInformation information = new UndoInformation(undoSupportSpeakerPosition, undoSupportSubWooferPreset);

            if(information.isSupportCalveZo()) {
                int presetType = c.getInt(c.getColumnIndex(InformationOpenHelper.COLUMN_SPEAKER_POSITION_PRESET_TYPE));
                CalveZoInformation calveZoInformation = new CalveZoInformation();
                calveZoInformation.setSpeakerPositionPresetType(new SpeakerPreset(presetType));
                information.setUndoCalveZoInformation(calveZoInformation);

                int frontLeftValue = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_FRONT_LEFT_VALUE));
                int frontRightValue = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_FRONT_RIGHT_VALUE));
                int rearLeftValue = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_REAR_LEFT_VALUE));
                int rearRightValue = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_REAR_RIGHT_VALUE));
                CalveZoDetailInformation calveZoDetailInformation = new CalveZoDetailInformation();
                calveZoDetailInformation.setFrontLeftValue(frontLeftValue);
                calveZoDetailInformation.setFrontRightValue(frontRightValue);
                calveZoDetailInformation.setRearLeftValue(rearLeftValue);
                calveZoDetailInformation.setRearRightValue(rearRightValue);
                information.setUndoCalveZoDetailInformation(calveZoDetailInformation);
            }

            if(information.isSupportSubWooferPreset()) {
                SubWooferPresetInformation subWooferPresetInformation = new SubWooferPresetInformation();
                int type = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_SUBWOOFER_POSITION_PRESET_TYPE));
                SubWooferPreset subWooferPreset = new SubWooferPreset(type);
                // Reads the distance only for a distance-type preset, matching insert, which
                // writes that column only in that case.
                if(subWooferPreset.isTypeDistance()) {
                    int distance = c.getInt(c.getColumnIndexOrThrow(InformationOpenHelper.COLUMN_SUBWOOFER_DISTANCE_VALUE));
                    subWooferPreset.setDistance(distance);
                }
                subWooferPresetInformation.setSubWooferPositionPreset(subWooferPreset);
                information.setUndoSubWooferPresetInformation(subWooferPresetInformation);
            }
            return information;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    /**
     * データベースの情報を削除する
     * @param uniqueID ユニークID
     */
    public void delete(@NonNull UniqueID uniqueID) {
        // A null ID is skipped without opening the database.
        if (uniqueID != null) {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                String whereArgs = uniqueID.toString();
                db.delete(InformationOpenHelper.LISTENING_POSITION_UNDO_INFORMATION_TABLE, where, new String[]{whereArgs});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }
}
