/*
 * Stores one undo snapshot per device and reads it back. save flattens a DeviceSettings into one
 * row, writing a part's values only when its flag says the device has that part, and replaces any
 * earlier row for the same id. load rebuilds the snapshot from those flags, so a part whose flag
 * is 1 stays null in the result. delete removes the row. Each method gets a database from the
 * helper and closes it before returning.
 */
package app.device3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.device2.UniqueId;
import app.speaker.FilterState;
import app.speaker.SpeakerPosition;
import com.draratro.songpal.ev.app.information.InformationOpenHelper;

/**
 * Keeps the undo snapshot (DeviceSettings) of each device in the undo table of the information
 * database, one row per unique id. In the support columns 0 means the part is kept.
 */
public class DeviceInfoStore {
    private static final String TABLE = InformationOpenHelper.LISTENING_POSITION_UNDO_INFORMATION_TABLE;
    /**
     * save, load and delete all match rows on device.toString(), so the id's string form is the
     * key.
     */
    private static final String WHERE = InformationOpenHelper.COLUMN_UNIQUE_ID + " = ?";
    private final InformationOpenHelper helper;

    public DeviceInfoStore(Context context) {
        helper = new InformationOpenHelper(context);
    }

    public void save(UniqueId device, DeviceSettings settings) {
        ContentValues values = new ContentValues();
        values.put(InformationOpenHelper.COLUMN_UNIQUE_ID, device.toString());
        // The stored flag is inverted: 0 when the part is kept and 1 when it is not, which load
        // reads back with == 0.
        values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SPEAKER_POSITION, settings.hasPosition() ? 0 : 1);
        // When no position is kept, the preset and the four level columns are not written, and
        // load never reads them.
        if (settings.hasPosition()) {
            EqualizerState levels = settings.getPositionDetail();
            // The stored preset number is read back in load through new SpeakerPosition(int).
            values.put(InformationOpenHelper.COLUMN_SPEAKER_POSITION_PRESET_TYPE, settings.getPosition().getMode().getPosition());
            values.put(InformationOpenHelper.COLUMN_FRONT_LEFT_VALUE, levels.getFrontLeft());
            values.put(InformationOpenHelper.COLUMN_FRONT_RIGHT_VALUE, levels.getFrontRight());
            values.put(InformationOpenHelper.COLUMN_REAR_LEFT_VALUE, levels.getRearLeft());
            values.put(InformationOpenHelper.COLUMN_REAR_RIGHT_VALUE, levels.getRearRight());
        }
        values.put(InformationOpenHelper.COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET, settings.hasSubWoofer() ? 0 : 1);
        if (settings.hasSubWoofer()) {
            FilterState filter = settings.getSubWoofer().getFilter();
            // The distance is written for every preset, though load reads it back only for preset
            // 4.
            values.put(InformationOpenHelper.COLUMN_SUBWOOFER_POSITION_PRESET_TYPE, filter.getPreset());
            values.put(InformationOpenHelper.COLUMN_SUBWOOFER_DISTANCE_VALUE, filter.getLevel());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deleting before inserting keeps at most one row per device. Both run in one
            // transaction.
            db.delete(TABLE, WHERE, new String[] {device.toString()});
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise the delete is
            // rolled back as well.
            db.endTransaction();
            db.close();
        }
    }

    /** The snapshot kept for the device, or null. */
    public DeviceSettings load(UniqueId device) {
        if (device == null) {
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.query(TABLE, null, WHERE, new String[] {device.toString()}, null, null, null)) {
            // A device with no stored row gives null, the same as a null device.
            if (!c.moveToFirst()) {
                return null;
            }
            // The == 0 tests undo the inversion done in save. setPosition and setPositionDetail
            // below fill the parts these flags announce.
            DeviceSettings settings = new DeviceSettings(
                    intAt(c, InformationOpenHelper.COLUMN_UNDO_SUPPORT_SPEAKER_POSITION) == 0,
                    intAt(c, InformationOpenHelper.COLUMN_UNDO_SUPPORT_SUBWOOFER_PRESET) == 0);
            if (settings.hasPosition()) {
                settings.setPosition(new GainState(new SpeakerPosition(intAt(c, InformationOpenHelper.COLUMN_SPEAKER_POSITION_PRESET_TYPE))));
                settings.setPositionDetail(new EqualizerState(
                        intAt(c, InformationOpenHelper.COLUMN_FRONT_LEFT_VALUE),
                        intAt(c, InformationOpenHelper.COLUMN_FRONT_RIGHT_VALUE),
                        intAt(c, InformationOpenHelper.COLUMN_REAR_LEFT_VALUE),
                        intAt(c, InformationOpenHelper.COLUMN_REAR_RIGHT_VALUE)));
            }
            if (settings.hasSubWoofer()) {
                int preset = intAt(c, InformationOpenHelper.COLUMN_SUBWOOFER_POSITION_PRESET_TYPE);
                // Only preset 4 keeps a distance. For example, preset 4 with distance 3 gives
                // FilterState(4, 3), while preset 2 gives FilterState(2) and its stored distance
                // is ignored.
                settings.setSubWoofer(new SubWooferPreset(preset == 4
                        ? new FilterState(preset, intAt(c, InformationOpenHelper.COLUMN_SUBWOOFER_DISTANCE_VALUE))
                        : new FilterState(preset)));
            }
            return settings;
        } finally {
            db.close();
        }
    }

    public void delete(UniqueId device) {
        if (device == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete(TABLE, WHERE, new String[] {device.toString()});
        } finally {
            db.close();
        }
    }

    private static int intAt(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // result.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
