/*
 * Exposes one SQLite table of the information database through a content provider that subclasses
 * bind to a table and an authority. Queries, inserts, updates and deletes all go straight to that
 * table with the caller's selection, whichever of the provider's URIs is used. Each cursor is tied
 * to the URI it was queried on, and each write notifies that URI, so cursors opened on the same
 * URI are told to reload.
 */
package com.draratro.songpal.ev.app.information;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves one table of the information database under two sibling URIs, ".../information" for the
 * values and ".../status" for the status, which share the table's row per unique id. Each write
 * notifies the observers of the URI it was made on.
 */
public abstract class InformationContentProvider extends ContentProvider {
    /**
     * Built in onCreate, so no database access works before the framework has called it.
     */
    private InformationOpenHelper helper;
    /**
     * Fixed by the subclass constructor; every operation of this provider works on this one table.
     */
    private final String table;

    protected InformationContentProvider(String table) {
        this.table = table;
    }

    static Uri uri(String authority, String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }

    @Override
    public boolean onCreate() {
        helper = new InformationOpenHelper(getContext());
        return true;
    }

    private SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets a later notifyChange on this same URI reach observers of the returned cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = database().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted; no notification is
        // sent then.
        if (row == -1) {
            return null;
        }
        changed(uri);
        return Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(table, values, selection, selectionArgs);
        // Notifies even when no row matched and count is 0.
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database().delete(table, selection, selectionArgs);
        changed(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // For example, the status URI of the fader-balance authority gives
        // vnd.android.cursor.item/vnd.com.draratro.songpal.ev.faderbalance.status.
        return "vnd.android.cursor.item/vnd." + uri.getAuthority() + "." + uri.getLastPathSegment();
    }
}
