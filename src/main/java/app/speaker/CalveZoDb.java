/*
 * Persists one speaker layout per device unique id across three SQLite tables: the speaker step
 * range in listening_position, one row per speaker or subwoofer in speaker_type_table, and the
 * subwoofer position and step range in subwoofer_type_table. save replaces every row for an id
 * inside one transaction, load rebuilds a SpeakerLayout from those rows, and delete removes them
 * together. Schema version 2 adds the subwoofer table, which onUpgrade creates for version 1
 * databases. Each public call opens the database and closes it before returning.
 */
package app.speaker;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device2.UniqueId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalveZoDb extends SQLiteOpenHelper {
	/**
	 * Only onUpgrade sets this, so it stays false in an instance that created a fresh database or
	 * found it already current.
	 */
	private AtomicBoolean ready = new AtomicBoolean();

	public CalveZoDb(Context context) {
		super(context, "listening_position_db", (SQLiteDatabase.CursorFactory) null, 2);
	}

	/**
	 * The stored code equals the in-memory value, and only 0 through 5 are accepted. Anything else
	 * throws, which inside save rolls back the whole transaction.
	 */
	private int encodeSpeakerPosition(int i) {
		if (i == 0) {
			return 0;
		}
		if (i == 1) {
			return 1;
		}
		if (i == 2) {
			return 2;
		}
		if (i == 3) {
			return 3;
		}
		if (i == 4) {
			return 4;
		}
		if (i == 5) {
			return 5;
		}
		throw new IllegalArgumentException("IllegalArgument : " + i);
	}

	/**
	 * Accepts only 0, 1, 2 and 4 and returns them unchanged; 3 or 5 throws
	 * IllegalArgumentException.
	 */
	private int encodeSubwooferPosition(int i) {
		if (i == 0) {
			return 0;
		}
		if (i == 1) {
			return 1;
		}
		if (i != 2) {
			if (i == 4) {
				return 4;
			}
			throw new IllegalArgumentException("IllegalArgument : " + i);
		}
		return 2;
	}

	/**
	 * Inverse of encodeSpeakerPosition; a stored value outside 0 to 5 makes load throw.
	 */
	private int decodeSpeakerPosition(int i) {
		if (i == 0) {
			return 0;
		}
		if (i == 1) {
			return 1;
		}
		if (i == 2) {
			return 2;
		}
		if (i == 3) {
			return 3;
		}
		if (i == 4) {
			return 4;
		}
		if (i == 5) {
			return 5;
		}
		throw new IllegalArgumentException("IllegalArgument : " + i);
	}

	private int decodeSubwooferPosition(int i) {
		if (i == 0) {
			return 0;
		}
		if (i == 1) {
			return 1;
		}
		if (i != 2) {
			if (i == 4) {
				return 4;
			}
			throw new IllegalArgumentException("IllegalArgument : " + i);
		}
		return 2;
	}

	private void createSubwooferTable(SQLiteDatabase sQLiteDatabase) {
		sQLiteDatabase.execSQL("create table subwoofer_type_table(unique_id text primary key, subwoofer_position integer,subwoofer_max_value integer, subwoofer_min_value integer, subwoofer_step_value integer )");
	}

	public boolean isReady() {
		return this.ready.get();
	}

	/**
	 * The three deletes share one transaction, so either all rows for the id go or none do.
	 */
	public void delete(UniqueId uniqueId) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		try {
			writableDatabase.beginTransaction();
			writableDatabase.delete("listening_position", "unique_id = ?", new String[]{uniqueId.toString()});
			writableDatabase.delete("speaker_type_table", "unique_id = ?", new String[]{uniqueId.toString()});
			writableDatabase.delete("subwoofer_type_table", "unique_id = ?", new String[]{uniqueId.toString()});
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			writableDatabase.close();
		}
	}

	@SuppressLint("Range")
	public SpeakerLayout load(UniqueId uniqueId) {
		SQLiteDatabase readableDatabase = getReadableDatabase();
		List<SpeakerPosition> arrayList = new ArrayList<>();
		List<FilterState> arrayList2 = new ArrayList<>();
		Cursor query = null;
		Cursor query2 = null;
		Cursor query3 = null;
		try {
			// All three cursors are opened up front. Every exit closes them and the database,
			// including the catch that rethrows.
			query = readableDatabase.query("listening_position", null, "unique_id = ?", new String[]{uniqueId.toString()}, null, null, null);
			query2 = readableDatabase.query("speaker_type_table", null, "unique_id = ?", new String[]{uniqueId.toString()}, null, null, null);
			query3 = readableDatabase.query("subwoofer_type_table", null, "unique_id = ?", new String[]{uniqueId.toString()}, null, null, null);
			SpeakerLayout speakerLayout = null;
			if (query != null && query2 != null && query3 != null) {
				// No step-range row means nothing was saved for this id, so the result is null.
				if (!query.moveToFirst()) {
					query3.close();
					query2.close();
					query.close();
					readableDatabase.close();
					return null;
				}
				// StepRange takes max, min and step in that order, and it throws if the stored
				// values fail its checks.
				StepRange stepRange = new StepRange(query.getInt(query.getColumnIndex("max_value")), query.getInt(query.getColumnIndex("min_value")), query.getInt(query.getColumnIndex("step_value")));
				if (query2.moveToFirst()) {
					do {
						int i = query2.getInt(query2.getColumnIndex("speaker_position"));
						int i2 = query2.getInt(query2.getColumnIndex("speaker_type"));
						// Rows with speaker_type 0 become speakers and rows with 1 become
						// subwoofers; any other type is skipped. Example: rows (type 0, position
						// 2) and (type 1, position 4) give one SpeakerPosition(2) and one
						// FilterState(4).
						if (i2 == 0) {
							arrayList.add(new SpeakerPosition(decodeSpeakerPosition(i)));
						}
						if (i2 == 1) {
							arrayList2.add(new FilterState(decodeSubwooferPosition(i)));
						}
					} while (query2.moveToNext());
				}
				if (query3.moveToFirst()) {
					// The subwoofer position is saved and read back as is, without the encode and
					// decode checks.
					int i3 = query3.getInt(query3.getColumnIndex("subwoofer_position"));
					StepRange stepRange2 = new StepRange(query3.getInt(query3.getColumnIndex("subwoofer_max_value")), query3.getInt(query3.getColumnIndex("subwoofer_min_value")), query3.getInt(query3.getColumnIndex("subwoofer_step_value")));
					speakerLayout = new SpeakerLayout.Builder().setSpeakerStep(stepRange).setSpeakers(arrayList).setSubwooferPosition(i3).setSubwooferStep(stepRange2).setSubwoofers(arrayList2).build();
				} else {
					query3.close();
					query2.close();
					query.close();
					readableDatabase.close();
					return null;
				}
			}
			if (query3 != null) {
				query3.close();
			}
			if (query2 != null) {
				query2.close();
			}
			if (query != null) {
				query.close();
			}
			readableDatabase.close();
			return speakerLayout;
		} catch (Throwable th) {
			if (query3 != null) {
				query3.close();
			}
			if (query2 != null) {
				query2.close();
			}
			if (query != null) {
				query.close();
			}
			readableDatabase.close();
			throw th;
		}
	}

	public void onCreate(SQLiteDatabase sQLiteDatabase) {
		sQLiteDatabase.execSQL("create table listening_position(unique_id text primary key, max_value integer, min_value integer, step_value integer )");
		// This table has no primary key, so one id can own many rows, one per speaker or
		// subwoofer.
		sQLiteDatabase.execSQL("create table speaker_type_table(unique_id text, speaker_type integer, speaker_position integer )");
		createSubwooferTable(sQLiteDatabase);
	}

	public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
		// Only version 1 databases lack the subwoofer table, and the ready flag is set after any
		// upgrade.
		if (i <= 1) {
			createSubwooferTable(sQLiteDatabase);
		}
		this.ready.set(true);
	}

	public void save(UniqueId uniqueId, SpeakerLayout speakerLayout) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		try {
			writableDatabase.beginTransaction();
			// Old rows are deleted first so the inserts below replace them completely; otherwise
			// the tables keyed on unique_id would conflict on a second insert.
			writableDatabase.delete("listening_position", "unique_id = ?", new String[]{uniqueId.toString()});
			writableDatabase.delete("speaker_type_table", "unique_id = ?", new String[]{uniqueId.toString()});
			writableDatabase.delete("subwoofer_type_table", "unique_id = ?", new String[]{uniqueId.toString()});
			ContentValues contentValues = new ContentValues();
			ContentValues contentValues2 = new ContentValues();
			ContentValues contentValues3 = new ContentValues();
			for (SpeakerPosition next : speakerLayout.getSpeakers()) {
				// contentValues2 is reused, but each iteration overwrites the same three keys
				// before inserting, so no value carries over between rows.
				contentValues2.put("unique_id", uniqueId.toString());
				contentValues2.put("speaker_type", 0);
				contentValues2.put("speaker_position", Integer.valueOf(encodeSpeakerPosition(next.getIndex())));
				writableDatabase.insert("speaker_type_table", null, contentValues2);
			}
			for (FilterState subwoofer : speakerLayout.getSubwoofers()) {
				contentValues2.put("unique_id", uniqueId.toString());
				contentValues2.put("speaker_type", 1);
				contentValues2.put("speaker_position", Integer.valueOf(encodeSubwooferPosition(subwoofer.getPositionType())));
				writableDatabase.insert("speaker_type_table", null, contentValues2);
			}
			contentValues.put("unique_id", uniqueId.toString());
			contentValues.put("max_value", Integer.valueOf(speakerLayout.getSpeakerStep().getMaxValue()));
			contentValues.put("min_value", Integer.valueOf(speakerLayout.getSpeakerStep().getMinValue()));
			contentValues.put("step_value", Integer.valueOf(speakerLayout.getSpeakerStep().getStepValue()));
			writableDatabase.insert("listening_position", null, contentValues);
			contentValues3.put("unique_id", uniqueId.toString());
			contentValues3.put("subwoofer_position", Integer.valueOf(speakerLayout.getSubwooferPosition()));
			contentValues3.put("subwoofer_max_value", Integer.valueOf(speakerLayout.getSubwooferStep().getMaxValue()));
			contentValues3.put("subwoofer_min_value", Integer.valueOf(speakerLayout.getSubwooferStep().getMinValue()));
			contentValues3.put("subwoofer_step_value", Integer.valueOf(speakerLayout.getSubwooferStep().getStepValue()));
			writableDatabase.insert("subwoofer_type_table", null, contentValues3);
			// The transaction is marked successful only after every insert. Any exception skips
			// this line, and endTransaction then rolls back the deletes as well.
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			writableDatabase.close();
		}
	}
}
