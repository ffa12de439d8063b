/*
 * Keeps a per-device copy of fader/balance, listening-position (speaker and subwoofer preset) and
 * subwoofer volume settings in content-provider tables keyed by unique_id, and sends changes to
 * the device through three communication clients. Outgoing requests go through the clients, and
 * the device's replies and notifications come back to three nested receivers. The receivers turn
 * them into ContentValues and upsert the row for the current mUniqueID; status rows are written
 * only when none exists or the enabled state changes. Reads query those tables and rebuild
 * information objects, returning null unless exactly one row matches. initialize must run before
 * updates or syncs, finish releases the clients and receivers, and recycle drops the Context; undo
 * records go through a separate database accessor.
 */
package com.draratro.songpal.ev.app.information;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.capability.SpeakerPreset;
import com.draratro.songpal.ev.app.capability.SubWooferPreset;
import com.draratro.songpal.ev.app.client.FaderBalanceCommunicationClient;
import com.draratro.songpal.ev.app.client.FaderBalanceReceiver;
import com.draratro.songpal.ev.app.client.CalveZoCommunicationClient;
import com.draratro.songpal.ev.app.client.CalveZoReceiver;
import com.draratro.songpal.ev.app.client.SubWooferCommunicationClient;
import com.draratro.songpal.ev.app.client.SubWooferReceiver;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetStatus;
import com.draratro.songpal.ev.util.TLog;

import java.lang.ref.WeakReference;

/**
 * Expected call order is constructor, initialize, any reads, updates and syncs, then finish, and
 * recycle last, because every database helper goes through mContext.
 */
public class DeviceInformationManager {

    /**
     * Source of the ContentResolver for every query, insert, update and delete; recycle sets it to
     * null, after which any database access here fails.
     */
    private Context mContext;

    /**
     * Receivers are created in initialize and handed to the matching client, so device replies
     * reach this manager through them; finish recycles and clears them.
     */
    private FaderBalanceReceiver mFaderBalanceReceiver;
    private CalveZoReceiver mCalveZoReceiver;
    private SubWooferReceiver mSubWooferReceiver;

    /**
     * Clients are null before initialize and after finish; the sync methods check for that, but
     * the update methods call them directly.
     */
    private FaderBalanceCommunicationClient mFaderBalanceCommunicationClient;
    private CalveZoCommunicationClient mCalveZoCommunicationClient;
    private SubWooferCommunicationClient mSubWooferCommunicationClient;
    /**
     * Created in the constructor rather than initialize, so undo deletes work even before a device
     * is bound.
     */
    private UndoInformationDBAccessor mUndoInformationDBAccessor;

    /**
     * Key of the current device: every no-argument read and every receiver write uses it as the
     * unique_id value, and reads return null while it is null (before initialize or after finish).
     */
    private UniqueID mUniqueID;

    /**
     * Only stores the Context and builds the undo accessor; no clients or receivers exist until
     * initialize is called.
     */
    public DeviceInformationManager(Context context) {
        mContext = context;
        mUndoInformationDBAccessor = new UndoInformationDBAccessor(mContext);
    }

    /**
     * Binds the manager to one device by storing its id, then builds receivers and clients;
     * calling it again replaces the previous ones without recycling them.
     */
    public void initialize(@NonNull UniqueID uniqueID) {
        // Receiver
        mUniqueID = uniqueID;
        // Receivers must exist first because each client constructor takes its receiver; they hold
        // only a weak reference back to this manager.
        mFaderBalanceReceiver = new DIMFaderBalanceReceiver(this);
        mCalveZoReceiver = new DIMCalveZoReceiver(this);
        mSubWooferReceiver = new DIMSubWooferReceiver(this);

        // Client
        mFaderBalanceCommunicationClient = new FaderBalanceCommunicationClient(mFaderBalanceReceiver);
        mCalveZoCommunicationClient = new CalveZoCommunicationClient(mCalveZoReceiver);
        mSubWooferCommunicationClient = new SubWooferCommunicationClient(mSubWooferReceiver);
    }

    /**
     * Clearing mUniqueID first means any late reply reaching a receiver finds no current device,
     * and every no-argument read returns null from here on.
     */
    public void finish() {

        mUniqueID = null;

        // Clients are released before the receivers they were built with, and each field is nulled
        // so a second finish call does nothing.
        if (mFaderBalanceCommunicationClient != null) {
            mFaderBalanceCommunicationClient.recycle();
            mFaderBalanceCommunicationClient = null;
        }
        if (mCalveZoCommunicationClient != null) {
            mCalveZoCommunicationClient.recycle();
            mCalveZoCommunicationClient = null;
        }
        if (mSubWooferCommunicationClient != null) {
            mSubWooferCommunicationClient.recycle();
            mSubWooferCommunicationClient = null;
        }

        // Receivers are recycled only after their clients have been released.
        if (mFaderBalanceReceiver != null) {
            mFaderBalanceReceiver.recycle();
            mFaderBalanceReceiver = null;
        }
        if (mCalveZoReceiver != null) {
            mCalveZoReceiver.recycle();
            mCalveZoReceiver = null;
        }
        if (mSubWooferReceiver != null) {
            mSubWooferReceiver.recycle();
            mSubWooferReceiver = null;
        }
    }

    /**
     * Call only after finish and once this manager will no longer touch the database, since every
     * query and write below dereferences mContext.
     */
    public void recycle() {
        mContext = null;
    }


    /**
     * Every public getter reads straight from the content-provider tables for the current
     * mUniqueID; none asks the device. Call the matching sync method first to refresh the stored
     * row through the receivers.
     */
    @Nullable
    public FaderBalanceInformation getFaderBalanceInformation() {
        return faderBalanceInformationOfDatabase();
    }

    @Nullable
    public StatusInformation getFaderBalanceStatusInformation() {
        return faderBalanceStatusInformationOfDatabase();
    }

    @Nullable
    public CalveZoInformation getCalveZoInformation() {
        return calveZoInformationOfDatabase();
    }

    @Nullable
    public CalveZoDetailInformation getCalveZoDetailInformation() {
        return calveZoDetailInformationOfDatabase();
    }

    @Nullable
    public StatusInformation getCalveZoStatusInformation() {
        return calveZoStatusInformationOfDatabase();
    }

    @Nullable
    public SubWooferPresetInformation getSubWooferPresetInformation() {
        return subWooferPresetInformationOfDatabase();
    }

    @Nullable
    public StatusInformation getSubWooferPresetStatusInformation() {
        return subWooferPresetStatusInformationOfDatabase();
    }

    @Nullable
    public SubWooferInformation getSubWooferInformation() {
        return subWooferInformationOfDatabase();
    }

    @Nullable
    public StatusInformation getSubWooferVolumeStatusInformation() {
        return subWooferVolumeStatusInformationOfDatabase();
    }

    /**
     * Undo data lives in its own accessor's store rather than in the content providers, and is
     * looked up by the current mUniqueID.
     */
    @Nullable
    public UndoInformation getUndoInformation() {
        return undoInformationOfDataBase();
    }

    /**
     * Sends the fader and balance values to the device; the stored row changes only when the
     * device answers through the fader/balance receiver, not here.
     */
    public void updateFaderBalanceInformation(@NonNull FaderBalanceInformation faderBalanceInformation) {
        if (faderBalanceInformation != null) {
            mFaderBalanceCommunicationClient.reqSendFaderBalanceValue(faderBalanceInformation.getFaderValue(),
                    faderBalanceInformation.getBalanceValue());
        }
    }

    /**
     * Sends the whole listening-position information object; the speaker-position row is rewritten
     * only when the device replies.
     */
    public void updateCalveZoInformation(@NonNull CalveZoInformation calveZoInformation) {
        if (calveZoInformation != null) {
            mCalveZoCommunicationClient.reqSendListeningSpeakerPositionValue(calveZoInformation);
        }
    }

    /**
     * Subwoofer position is sent through the listening-position client, not the subwoofer client,
     * using only the preset held by the given information object.
     */
    public void updateCalveZoSubWooferInformation(@NonNull SubWooferPresetInformation subWooferPresetInformation) {
        if (subWooferPresetInformation != null) {
            mCalveZoCommunicationClient.reqSendListeningSubwooferPositionValue(
                    subWooferPresetInformation.getSubWooferPositionPreset());
        }
    }

    /**
     * Sends the four per-channel values; the reply is stored in the same listening-position row
     * that also holds the speaker preset type.
     */
    public void updateCalveZoDetailInformation(@NonNull CalveZoDetailInformation calveZoDetailInformation) {
        if (calveZoDetailInformation != null) {
            mCalveZoCommunicationClient.reqSendListeningSpeakerDetailValue(calveZoDetailInformation);
        }
    }

    /**
     * Sends subwoofer attenuation and volume through the subwoofer client; its reply updates the
     * subwoofer volume table.
     */
    public void updateSubWooferInformation(@NonNull SubWooferInformation subWooferInformation) {
        if (subWooferInformation != null) {
            mSubWooferCommunicationClient.reqSendSubwooferValue(subWooferInformation);
        }
    }

    @Nullable
    public CalveZoInformation getUndoInfo() {
        return null;
    }

    /**
     * Asks the device for its current fader and balance; the answer arrives later in
     * onReceiveRetrunParams, which upserts the row. Does nothing after finish.
     */
    public void syncFaderBalanceInformation() {
        if (mFaderBalanceCommunicationClient != null) {
            mFaderBalanceCommunicationClient.reqGetCurrentFaderBalanceValue();
        }
    }

    /**
     * Asks for the fader/balance enabled state; the reply is written only if it differs from the
     * stored one or no row exists yet.
     */
    public void syncFaderBalanceStatusInformation() {
        if (mFaderBalanceCommunicationClient != null) {
            mFaderBalanceCommunicationClient.reqGetFaderBalanceStatus();
        }
    }

    // Position type 1: speaker, 2: subwoofer
    public void syncCalveZoInformation() {
        if (mCalveZoCommunicationClient != null) {
            mCalveZoCommunicationClient
                    .reqGetCurrentCalveZoValue(1);
        }
    }

    /**
     * Requests the speaker (type 1) status; the reply comes back through
     * onReceiveCalveZoStatusResponse with the same type number.
     */
    public void syncCalveZoStatusInformation() {
        if (mCalveZoCommunicationClient != null) {
            mCalveZoCommunicationClient
                    .reqGetCalveZoStatus(1);
        }
    }

    /**
     * Requests the current subwoofer attenuation and volume; onReceiveSubWooferParam stores the
     * answer.
     */
    public void syncSubWooferInformation() {
        if (mSubWooferCommunicationClient != null) {
            mSubWooferCommunicationClient.reqGetCurrentSubwooferValue();
        }
    }

    /**
     * Requests the subwoofer volume enabled state; stored through onReceiveSubWooferStatus when it
     * changed.
     */
    public void syncSubWooferVolumeStatusInformation() {
        if (mSubWooferCommunicationClient != null) {
            mSubWooferCommunicationClient.reqGetSubwooferStatus();
        }
    }

    /**
     * Subwoofer preset data comes from the listening-position client with type 2, and the reply is
     * routed to the subwoofer preset table rather than the speaker table.
     */
    public void syncSubWooferPresetInformation() {
        if (mCalveZoCommunicationClient != null) {
            mCalveZoCommunicationClient
                    .reqGetCurrentCalveZoValue(2);
        }
    }

    /**
     * Type 2 status replies are stored in the subwoofer preset status table.
     */
    public void syncSubWooferPresetStatusInformation() {
        if (mCalveZoCommunicationClient != null) {
            mCalveZoCommunicationClient
                    .reqGetCalveZoStatus(2);
        }
    }


    /**
     * Removes both the information and the status row for the given id, whether or not it is the
     * current device; if no single information row exists, the status row is left as it is.
     */
    public void deleteFaderBalanceInformation(@NonNull UniqueID uniqueID) {
        if (faderBalanceInformationOfDatabase(uniqueID) != null) {
            // Parameterised selection: the id is passed as a bound argument rather than joined
            // into the SQL text.
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            mContext.getContentResolver().delete(
                    FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION, where, args);
            mContext.getContentResolver().delete(
                    FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS, where, args);
        }
    }

    /**
     * The listening-position row also holds the four channel values, so this delete removes the
     * detail information too.
     */
    public void deleteCalveZoInformation(@NonNull UniqueID uniqueID) {
        if (calveZoInformationOfDatabase(uniqueID) != null) {

            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            mContext.getContentResolver()
                    .delete(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION, where,
                            args);
            mContext.getContentResolver()
                    .delete(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS, where,
                            args);
        }
    }

    /**
     * The existence check reads the subwoofer volume table for the given id; only then are its
     * information and status rows deleted.
     */
    public void deleteSubWooferInformation(@NonNull UniqueID uniqueID) {
        if (subWooferInformationOfDatabase(uniqueID) != null) {
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            mContext.getContentResolver().delete(
                    SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION, where, args);
            mContext.getContentResolver().delete(
                    SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS, where, args);
        }
    }

    /**
     * Clears the subwoofer preset row and its status, which are stored apart from the subwoofer
     * volume tables.
     */
    public void deleteSubWooferPresetInformation(@NonNull UniqueID uniqueID) {
        if (subWooferPresetInformationOfDatabase(uniqueID) != null) {

            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            mContext.getContentResolver()
                    .delete(SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION, where,
                            args);
            mContext.getContentResolver()
                    .delete(SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS, where, args);
        }
    }

    /**
     * Removes the undo record for the given id, independent of mUniqueID.
     */
    public void deleteUndoInformation(@NonNull UniqueID uniqueID) {
        mUndoInformationDBAccessor.delete(uniqueID);
    }



    public void dump() {

    }

    /**
     * Stores undo data under the current mUniqueID, so it must follow initialize.
     */
    public void memorizeUndoInformation(@NonNull UndoInformation undoInformation) {
        mUndoInformationDBAccessor.insert(mUniqueID, undoInformation);
    }

    /**
     * Decides whether a status must be written: true when nothing is stored yet or the stored
     * enabled flag differs. Example: stored enabled=true and a new status 0 (enabled) gives false,
     * so the write is skipped.
     */
    private boolean isNotifyStatusInformation(@Nullable StatusInformation oldStatusInformation, boolean newStatus) {
        return ( (oldStatusInformation == null)
                || (oldStatusInformation.isEnable() != newStatus));
    }

    // Called by the receivers

    private void updateFaderBalanceInformationDatabase(@NonNull ContentValues values) {
        // Upsert: the existence check reads the current mUniqueID's row and inserts when no single
        // row is found; otherwise it updates the row matching that id. The same pattern repeats
        // for every table below.
        if (faderBalanceInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION, values);
        } else {
            // The where clause uses mUniqueID, while the ContentValues also carry unique_id, so an
            // updated row keeps the same key.
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION, values, where,
                            args);
        }
    }

    /**
     * Same insert-or-update for the fader/balance status table, keyed by mUniqueID.
     */
    private void updateFaderBalanceStatusDatabase(@NonNull ContentValues values) {
        if (faderBalanceStatusInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS, values, where,
                            args);
        }
    }

    /**
     * Writes the listening-position row, which holds both the speaker preset type and the four
     * channel values.
     */
    private void updateCalveZoInformationDatabase(@NonNull ContentValues values) {
        if (calveZoInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION, values,
                            where, args);
        }
    }

    /**
     * Insert-or-update for the speaker position status, reached only for status replies of type 1.
     */
    private void updateCalveZoStatusDatabase(@NonNull ContentValues values) {
        if (calveZoStatusInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS, values,
                            where, args);
        }
    }

    /**
     * Insert-or-update for the subwoofer attenuation and volume row.
     */
    private void updateSubWooferInformationDatabase(@NonNull ContentValues values) {
        if (subWooferInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION, values, where,
                            args);
        }
    }

    /**
     * Insert-or-update for the subwoofer volume status row.
     */
    private void updateSubWooferStatusDatabase(@NonNull ContentValues values) {
        if (subWooferVolumeStatusInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS, values, where,
                            args);
        }
    }

    /**
     * Insert-or-update for the subwoofer preset type and distance row, reached from
     * listening-position replies of the subwoofer type.
     */
    private void updateSubWooferPresetInformationDatabase(@NonNull ContentValues values) {
        if (subWooferPresetInformationOfDatabase() == null) {
            mContext.getContentResolver().insert(
                    SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION, values,
                            where, args);
        }
    }

    /**
     * Insert-or-update for the subwoofer preset status, reached only for status replies of type 2.
     */
    private void updateSubWooferPresetStatusDatabase(@NonNull ContentValues values) {
        if (subWooferPresetStatusInformationOfDatabase() == null) {
            mContext.getContentResolver()
                    .insert(SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS, values);
        } else {
            String where = new String("unique_id=?");
            String[] args = { mUniqueID.toString() };
            mContext.getContentResolver()
                    .update(SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS, values, where,
                            args);
        }
    }


    /**
     * No-argument readers all delegate with mUniqueID, so they return null while no device is
     * bound.
     */
    private FaderBalanceInformation faderBalanceInformationOfDatabase() {
        return faderBalanceInformationOfDatabase(mUniqueID);
    }

    /**
     * Returns null when the id is null, the query returns no cursor, or the match count is not
     * exactly one; otherwise builds the object from the fader_value and balance_value columns.
     */
    private FaderBalanceInformation faderBalanceInformationOfDatabase(@NonNull UniqueID uniqueID) {
        FaderBalanceInformation faderBalanceInformation = null;
        if (uniqueID != null) {

            final String INFORMATION_KEY_FADER = "fader_value";
            final String INFORMATION_KEY_BALANCE = "balance_value";
            String[] projection = { INFORMATION_KEY_BALANCE, INFORMATION_KEY_FADER };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION,
                    projection, where, args, null);

            // The cursor is closed in the finally block, even when a column lookup throws.
            if (c != null) {
                try {
                    // On an empty cursor moveToFirst returns false and the count check below stops
                    // any read, so the return value is not needed.
                    c.moveToFirst();
                    // Exactly one row is required; zero or several matches give null, and the
                    // upsert helpers then take the insert path.
                    if (c.getCount() == 1) {
                        faderBalanceInformation = new FaderBalanceInformation();
                        int fader = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_FADER));
                        int balance = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_BALANCE));
                        faderBalanceInformation.setFaderValue(fader);
                        faderBalanceInformation.setBalanceValue(balance);
                        TLog.d(uniqueID.toString());
                        TLog.d("FADER VALUE   :" + fader);
                        TLog.d("BALANCE VALUE :" + balance);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return faderBalanceInformation;
    }

    private StatusInformation faderBalanceStatusInformationOfDatabase() {
        return faderBalanceStatusInformationOfDatabase(mUniqueID);
    }

    /**
     * Status reader shared in shape by all four status tables: it projects only the status column.
     */
    private StatusInformation faderBalanceStatusInformationOfDatabase(@NonNull UniqueID uniqueID) {
        StatusInformation statusInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_STATUS = "status";
            String[] projection = { INFORMATION_KEY_STATUS };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        statusInformation = new StatusInformation();
                        // The stored column holds the device's raw status, and only 0 reads as
                        // enabled. Example: a stored 3 becomes enabled=false.
                        boolean isEnable = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_STATUS)) == 0;
                        statusInformation.setEnable(isEnable);
                        TLog.d(uniqueID.toString());
                        TLog.d("ENABLE            :" + ((isEnable) ? "YES" : "NO"));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return statusInformation;
    }

    private CalveZoInformation calveZoInformationOfDatabase() {
        return calveZoInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads only the preset type from the listening position row. The four channel values of the
     * same row are read by calveZoDetailInformationOfDatabase.
     */
    private CalveZoInformation calveZoInformationOfDatabase(@NonNull UniqueID uniqueID) {
        CalveZoInformation calveZoInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_SPEAKER_POSITION_SPEAKER_TYPE = "speaker_position_speaker_type";
            String[] projection = { INFORMATION_KEY_SPEAKER_POSITION_SPEAKER_TYPE };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        calveZoInformation = new CalveZoInformation();
                        // The stored value has already been normalised by the receiver's convert
                        // methods, so it is 0 to 5.
                        int speakerPresetType = c.getInt(c.getColumnIndexOrThrow(
                                INFORMATION_KEY_SPEAKER_POSITION_SPEAKER_TYPE));
                        // Only the preset type is restored here; the channel values of the same
                        // row are not filled in.
                        calveZoInformation.setSpeakerPositionPresetType(new SpeakerPreset(speakerPresetType));
                        TLog.d(uniqueID.toString());
                        TLog.d("SPEAKER PRESET    :" + speakerPresetType);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return calveZoInformation;
    }

    private CalveZoDetailInformation calveZoDetailInformationOfDatabase() {
        return calveZoDetailInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads the same table and row as calveZoInformationOfDatabase, but only the four
     * channel values.
     */
    private CalveZoDetailInformation calveZoDetailInformationOfDatabase(@NonNull UniqueID uniqueID) {
        CalveZoDetailInformation calveZoInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_FRONT_LEFT_VALUE = "front_left_value";
            final String INFORMATION_KEY_FRONT_RIGHT_VALUE = "front_right_value";
            final String INFORMATION_KEY_REAR_LEFT_VALUE = "rear_left_value";
            final String INFORMATION_KEY_REAR_RIGHT_VALUE = "rear_right_value";
            String[] projection = { INFORMATION_KEY_FRONT_LEFT_VALUE, INFORMATION_KEY_FRONT_RIGHT_VALUE,
                    INFORMATION_KEY_REAR_LEFT_VALUE, INFORMATION_KEY_REAR_RIGHT_VALUE };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        calveZoInformation = new CalveZoDetailInformation();
                        // Each value throws IllegalArgumentException from getColumnIndexOrThrow if
                        // the column is missing, and the cursor is still closed by the finally
                        // block.
                        int frontLeftValue = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_FRONT_LEFT_VALUE));
                        int frontRightValue = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_FRONT_RIGHT_VALUE));
                        int rearLeftValue = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_REAR_LEFT_VALUE));
                        int rearRightValue = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_REAR_RIGHT_VALUE));
                        calveZoInformation.setFrontLeftValue(frontLeftValue);
                        calveZoInformation.setFrontRightValue(frontRightValue);
                        calveZoInformation.setRearLeftValue(rearLeftValue);
                        calveZoInformation.setRearRightValue(rearRightValue);
                        TLog.d(uniqueID.toString());
                        TLog.d("Front Left        :" + frontLeftValue);
                        TLog.d("Front Right       :" + frontRightValue);
                        TLog.d("Rear Left         :" + rearLeftValue);
                        TLog.d("Rear Right        :" + rearRightValue);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return calveZoInformation;
    }

    private StatusInformation calveZoStatusInformationOfDatabase() {
        return calveZoStatusInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads the speaker position status row, written only from type 1 status replies.
     */
    private StatusInformation calveZoStatusInformationOfDatabase(@NonNull UniqueID uniqueID) {
        StatusInformation statusInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_STATUS = "status";
            String[] projection = { INFORMATION_KEY_STATUS };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        statusInformation = new StatusInformation();
                        // Same rule as the other status readers: raw 0 means enabled, any other
                        // value disabled.
                        boolean isEnable = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_STATUS)) == 0;
                        statusInformation.setEnable(isEnable);
                        TLog.d(uniqueID.toString());
                        TLog.d("ENABLE            :" + ((isEnable) ? "YES" : "NO"));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return statusInformation;
    }

    private SubWooferInformation subWooferInformationOfDatabase() {
        return subWooferInformationOfDatabase(mUniqueID);
    }

    private UndoInformation undoInformationOfDataBase() {
        // Delegates to the undo accessor's listening-position lookup with the current id; a null
        // id is passed through as is.
        return mUndoInformationDBAccessor.calveZoUndoInformationOfDatabase(mUniqueID);
    }

    /**
     * Rebuilds attenuation and volume from the subwoofer volume table, null unless exactly one row
     * matches.
     */
    private SubWooferInformation subWooferInformationOfDatabase(@NonNull UniqueID uniqueID) {
        SubWooferInformation subWooferInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_ATTENUATING = "attenuating";
            final String INFORMATION_KEY_SUB_WOOFER_VOLUME = "subwoofer_volume";
            String[] projection = { INFORMATION_KEY_ATTENUATING, INFORMATION_KEY_SUB_WOOFER_VOLUME };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        subWooferInformation = new SubWooferInformation();
                        // attenuating is stored as the raw value from the device, so any non-zero
                        // number reads as true. Example: a stored 2 gives attenuating=true.
                        boolean attenuating = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_ATTENUATING)) != 0;
                        int volume = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_SUB_WOOFER_VOLUME));

                        subWooferInformation.setAttenuating(attenuating);
                        subWooferInformation.setSubWooferVolume(volume);

                        TLog.d(uniqueID.toString());
                        TLog.d("ATTENUATING  :" + ((attenuating) ? "YES" : "NO"));
                        TLog.d("SUB WOOFER   :" + volume);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return subWooferInformation;
    }

    private StatusInformation subWooferVolumeStatusInformationOfDatabase() {
        return subWooferVolumeStatusInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads the subwoofer volume status row, written by the subwoofer receiver only when the
     * enabled state changes.
     */
    private StatusInformation subWooferVolumeStatusInformationOfDatabase(@NonNull UniqueID uniqueID) {
        StatusInformation statusInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_STATUS = "status";
            String[] projection = { INFORMATION_KEY_STATUS };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver()
                    .query(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS,
                            projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        statusInformation = new StatusInformation();
                        // Raw status 0 maps to enabled, as in the other status tables.
                        boolean isEnable = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_STATUS)) == 0;
                        statusInformation.setEnable(isEnable);


                        TLog.d(uniqueID.toString());
                        TLog.d("ENABLE       :" + ((isEnable) ? "YES" : "NO"));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return statusInformation;
    }

    /**
     * The only public no-argument database reader; the other public getters reach the database
     * through wrapper methods.
     */
    public SubWooferPresetInformation subWooferPresetInformationOfDatabase() {
        return subWooferPresetInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads the preset type together with the distance, since both are needed to build the
     * SubWooferPreset.
     */
    private SubWooferPresetInformation subWooferPresetInformationOfDatabase(@NonNull UniqueID uniqueID) {
        SubWooferPresetInformation subWooferPresetInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_SUBWOOFER_POSITION_PRESET_TYPE = "subwoofer_position_preset_type";
            final String INFORMATION_KEY_SUBWOOFER_DISTANCE_VALUE = "subwoofer_distance_value";
            String[] projection = { INFORMATION_KEY_SUBWOOFER_POSITION_PRESET_TYPE,
                    INFORMATION_KEY_SUBWOOFER_DISTANCE_VALUE };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        subWooferPresetInformation = new SubWooferPresetInformation();
                        int presetType = c.getInt(
                                c.getColumnIndexOrThrow(INFORMATION_KEY_SUBWOOFER_POSITION_PRESET_TYPE));
                        int distance = c.getInt(
                                c.getColumnIndexOrThrow(INFORMATION_KEY_SUBWOOFER_DISTANCE_VALUE));
                        // The distance is combined with the preset type into one SubWooferPreset
                        // value; only the type is logged.
                        subWooferPresetInformation
                                .setSubWooferPositionPreset(new SubWooferPreset(presetType, distance));

                        TLog.d(uniqueID.toString());
                        TLog.d("SUB WOOFER PRESET :" + presetType);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return subWooferPresetInformation;
    }

    private StatusInformation subWooferPresetStatusInformationOfDatabase() {
        return subWooferPresetStatusInformationOfDatabase(mUniqueID);
    }

    /**
     * Reads the subwoofer preset status row, written from type 2 status replies.
     */
    private StatusInformation subWooferPresetStatusInformationOfDatabase(@NonNull UniqueID uniqueID) {
        StatusInformation statusInformation = null;
        if (uniqueID != null) {
            final String INFORMATION_KEY_STATUS = "status";
            String[] projection = { INFORMATION_KEY_STATUS };
            String where = new String("unique_id=?");
            String[] args = { uniqueID.toString() };
            Cursor c = mContext.getContentResolver().query(
                    SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS,
                    projection, where, args, null);
            if (c != null) {
                try {
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        statusInformation = new StatusInformation();
                        // Raw status 0 maps to enabled, matching how the receivers decide whether
                        // to write.
                        boolean isEnable = c.getInt(c.getColumnIndexOrThrow(INFORMATION_KEY_STATUS)) == 0;
                        statusInformation.setEnable(isEnable);


                        TLog.d(uniqueID.toString());
                        TLog.d("ENABLE       :" + ((isEnable) ? "YES" : "NO"));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return statusInformation;
    }

    /**
     * Turns fader/balance replies and notifications into row writes on the owning manager; every
     * helper forwards through the weak reference or throws IllegalStateException.
     */
    private static class DIMFaderBalanceReceiver extends FaderBalanceReceiver {
        /**
         * Weak, so this receiver, held by the client, does not keep the manager reachable; once it
         * is collected, the handlers log and drop incoming data.
         */
        private WeakReference<DeviceInformationManager> mRef;

        public DIMFaderBalanceReceiver(DeviceInformationManager target) {
            mRef = new WeakReference<DeviceInformationManager>(target);
        }

        /**
         * The forwarding helpers exist because the nested static class cannot reach the manager's
         * private methods without the reference; each throws IllegalStateException when the
         * manager is gone.
         */
        private void updateFaderBalanceInformationDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateFaderBalanceInformationDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateFaderBalanceStatusDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateFaderBalanceStatusDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        /**
         * Forwards the change test so status handlers can compare the new flag with the stored row
         * before writing.
         */
        private boolean isNotifyStatusInformation(@Nullable StatusInformation oldStatusInformation, boolean newStatus) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.isNotifyStatusInformation(oldStatusInformation, newStatus);
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private StatusInformation faderBalanceStatusInformationOfDatabase() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.faderBalanceStatusInformationOfDatabase();
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        /**
         * Returns the manager's current id, which is null after finish; only a collected manager
         * raises IllegalStateException here.
         */
        private UniqueID getUniqueID() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.mUniqueID;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        /**
         * Bind and unbind events need no state change here.
         */
        @Override
        public void onBind() {
        }

        @Override
        public void onUnbind() {
        }

        /**
         * Reply to reqGetCurrentFaderBalanceValue: the typed payload is cast from getTypeInfo and
         * written as one row keyed by the current id.
         */
        @Override
        public void onReceiveRetrunParams(EVCommandFaderBalanceRetParam retParems) {
            try {
                // The cast assumes the payload is the fader/balance type; a different type would
                // throw ClassCastException, which this handler does not catch.
                EVCommandFaderBalanceRetParam.FaderBalanceRetParam retParms =
                        (EVCommandFaderBalanceRetParam.FaderBalanceRetParam) retParems.getTypeInfo();

                ContentValues values = new ContentValues();
                // unique_id is written into the values as well as used in the where clause, so an
                // inserted row is found again by later reads.
                values.put("unique_id", getUniqueID().toString());
                values.put("fader_value",
                        retParms.getFaderValue());
                values.put("balance_value",
                        retParms.getBalanceValue());
                updateFaderBalanceInformationDatabase(values);
            } catch (IllegalStateException e) {
                // Only a collected manager is handled: the data is dropped and the exception text
                // is logged.
                TLog.d(e.toString());
            }
        }

        @Override
        public void onReceiveReturnStatus(EVCommandFaderBalanceRetStatus retStatus) {
            try {
                // Converts the raw status to the enabled flag the same way the readers do, so the
                // change test compares like with like.
                boolean isEnable = (retStatus.getStatus() == 0);
                // Skips the write when the stored flag already matches. Example: stored enabled
                // and status 0 again means no database call; status 5 instead stores 5.
                if (isNotifyStatusInformation(faderBalanceStatusInformationOfDatabase(), isEnable)) {

                    ContentValues values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    values.put("status",
                            retStatus.getStatus());
                    // Stores the raw status rather than the boolean, leaving the conversion to the
                    // reader.
                    updateFaderBalanceStatusDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Unsolicited change from the device; handled exactly like a reply, by upserting the fader
         * and balance values.
         */
        @Override
        public void onReceiveNotifyParams(
                EVCommandFaderBalanceNotifyParam notifyPrams) {
            try {
                EVCommandFaderBalanceNotifyParam.FaderBalanceNotifyParam notifyParams =
                        (EVCommandFaderBalanceNotifyParam.FaderBalanceNotifyParam) notifyPrams.getTypeInfo();

                ContentValues values = new ContentValues();
                values.put("unique_id", getUniqueID().toString());
                values.put("fader_value",
                        notifyParams.getFaderValue());
                values.put("balance_value",
                        notifyParams.getBalanceValue());
                updateFaderBalanceInformationDatabase(values);
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Notified status follows the same change-only write rule as the reply.
         */
        @Override
        public void onReceiveNotifyStatus(EVCommandFaderBalanceNotifyStatus notifyStatus) {
            try {
                boolean isEnable = (notifyStatus.getStatus() == 0);
                if (isNotifyStatusInformation(faderBalanceStatusInformationOfDatabase(), isEnable)) {

                    ContentValues values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    values.put("status",
                            notifyStatus.getStatus());
                    updateFaderBalanceStatusDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

    }

    /**
     * Handles listening-position replies and notifications for both position types, routing
     * speaker data and subwoofer preset data to different tables.
     */
    private static class DIMCalveZoReceiver extends CalveZoReceiver {
        /**
         * Weak link back to the manager, with the same drop-and-log behaviour when it has been
         * collected.
         */
        private WeakReference<DeviceInformationManager> mRef;

        public DIMCalveZoReceiver(DeviceInformationManager target) {
            mRef = new WeakReference<DeviceInformationManager>(target);
        }

        /**
         * Same id lookup as the fader/balance receiver: IllegalStateException only when the
         * manager is gone.
         */
        private UniqueID getUniqueID() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.mUniqueID;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private boolean isNotifyStatusInformation(@Nullable StatusInformation oldStatusInformation, boolean newStatus) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.isNotifyStatusInformation(oldStatusInformation, newStatus);
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateCalveZoInformationDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateCalveZoInformationDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateSubWooferPresetInformationDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateSubWooferPresetInformationDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateCalveZoStatusDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateCalveZoStatusDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateSubWooferPresetStatusDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateSubWooferPresetStatusDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private StatusInformation calveZoStatusInformationOfDatabase() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.calveZoStatusInformationOfDatabase();
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private StatusInformation subWooferPresetStatusInformationOfDatabase() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.subWooferPresetStatusInformationOfDatabase();
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        /**
         * Reply to a position request made with type 1 or 2; the payload tells which kind it is,
         * and a payload of neither kind writes nothing.
         */
        @Override
        public void onReceiveCalveZoParamResponse(
                @NonNull EVCommandPositionRetParam positionRetParam) {
            try {
                ContentValues values;
                // Speaker replies fill the whole listening-position row: normalised preset type
                // plus four channel values.
                if (positionRetParam.isPositionTypeSpeaker()) {
                    EVCommandPositionRetParam.PositionRetTypeSpeaker positionRetTypeSpeaker =
                            (EVCommandPositionRetParam.PositionRetTypeSpeaker) positionRetParam.getPositionInfo();
                    values = new ContentValues();
                    values.put("unique_id",
                            getUniqueID().toString());
                    // The preset type is normalised before storing. Example: 3 is stored as 3,
                    // while 9 is stored as 0.
                    values.put("speaker_position_speaker_type",
                            convertRetSpeakerPresetType(positionRetTypeSpeaker.getSpeakerPositionPresetType()));
                    values.put("front_left_value",
                            positionRetTypeSpeaker.getFrontLeftValue());
                    values.put("front_right_value",
                            positionRetTypeSpeaker.getFrontRightValue());
                    values.put("rear_left_value",
                            positionRetTypeSpeaker.getRearLeftValue());
                    values.put("rear_right_value",
                            positionRetTypeSpeaker.getRearRightValue());
                    updateCalveZoInformationDatabase(values);
                } else if (positionRetParam.isPositionTypeSubwoofer()) {
                    // Subwoofer replies go to the preset table instead, holding the normalised
                    // preset type and the distance.
                    EVCommandPositionRetParam.PositionRetTypeSubWoofer positionRetTypeSubWoofer =
                            (EVCommandPositionRetParam.PositionRetTypeSubWoofer) positionRetParam.getPositionInfo();
                    values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    // Example of the normalisation: 2 stays 2, while 3 becomes 1.
                    values.put("subwoofer_position_preset_type",
                            convertRetSubWooferPresetType(positionRetTypeSubWoofer.getSWPositionPresetType()));
                    values.put("subwoofer_distance_value",
                            positionRetTypeSubWoofer.getSubWValue());
                    updateSubWooferPresetInformationDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Status replies carry the position type, so one handler serves both the speaker and the
         * subwoofer preset status tables.
         */
        @Override
        public void onReceiveCalveZoStatusResponse(
                @NonNull EVCommandPositionRetStatus positionRetStatus) {
            try {
                // The enabled flag is computed once and compared against whichever table the type
                // selects.
                boolean isEnable = (positionRetStatus.getStatus() == 0);
                // Type 1 uses the speaker status table; type 2, checked next, uses the subwoofer
                // preset status table; any other type is ignored.
                if (positionRetStatus.getType() == 1) {
                    if (isNotifyStatusInformation(calveZoStatusInformationOfDatabase(), isEnable)) {

                        ContentValues values = new ContentValues();
                        values.put("unique_id", getUniqueID().toString());
                        values.put("status",
                                positionRetStatus.getStatus());
                        updateCalveZoStatusDatabase(values);
                    }
                } else if (positionRetStatus.getType() == 2) {
                    // Compared against the subwoofer preset status, not the speaker status, so
                    // each type changes independently.
                    if (isNotifyStatusInformation(subWooferPresetStatusInformationOfDatabase(), isEnable)) {

                        ContentValues values = new ContentValues();
                        values.put("unique_id", getUniqueID().toString());
                        values.put("status",
                                positionRetStatus.getStatus());
                        updateSubWooferPresetStatusDatabase(values);
                    }
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Notification counterpart of onReceiveCalveZoParamResponse with the same routing by
         * position type; it uses the notify-side converters.
         */
        @Override
        public void onNotifyCalveZoParam(
                @NonNull EVCommandPositionNotifyParam positionNotifyParam) {
            try {
                ContentValues values;
                // Speaker notifications rewrite all five columns of the listening-position row in
                // one upsert.
                if (positionNotifyParam.isPositionTypeSpeaker()) {
                    EVCommandPositionNotifyParam.PositionNotifyTypeSpeaker positionNotifyTypeSpeaker =
                            (EVCommandPositionNotifyParam.PositionNotifyTypeSpeaker) positionNotifyParam.getPositionInfo();
                    values = new ContentValues();
                    values.put("unique_id",
                            getUniqueID().toString());
                    values.put("speaker_position_speaker_type",
                            convertNotifySpeakerPresetType(positionNotifyTypeSpeaker.getSpeakerPositionPresetType()));
                    values.put("front_left_value",
                            positionNotifyTypeSpeaker.getFrontLeftValue());
                    values.put("front_right_value",
                            positionNotifyTypeSpeaker.getFrontRightValue());
                    values.put("rear_left_value",
                            positionNotifyTypeSpeaker.getRearLeftValue());
                    values.put("rear_right_value",
                            positionNotifyTypeSpeaker.getRearRightValue());
                    updateCalveZoInformationDatabase(values);
                } else if (positionNotifyParam.isPositionTypeSubwoofer()) {
                    EVCommandPositionNotifyParam.PositionNotifyTypeSubWoofer positionNotifyTypeSubWoofer =
                            (EVCommandPositionNotifyParam.PositionNotifyTypeSubWoofer) positionNotifyParam.getPositionInfo();
                    values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    values.put("subwoofer_position_preset_type",
                            convertNotifySubWooferPresetType(positionNotifyTypeSubWoofer.getSWPositionPresetType()));
                    values.put("subwoofer_distance_value",
                            positionNotifyTypeSubWoofer.getSubWValue());
                    updateSubWooferPresetInformationDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Notification counterpart of the status response, with the same type 1/type 2 routing and
         * change-only writes.
         */
        @Override
        public void onNotifyCalveZoStatus(
                @NonNull EVCommandPositionNotifyStatus positionNotifyStatus) {
            try {
                boolean isEnable = (positionNotifyStatus.getStatus() == 0);
                // Types other than 1 and 2 fall through without writing.
                if (positionNotifyStatus.getType() == 1) {
                    if (isNotifyStatusInformation(calveZoStatusInformationOfDatabase(), isEnable)) {

                        ContentValues values = new ContentValues();
                        values.put("unique_id", getUniqueID().toString());
                        values.put("status",
                                positionNotifyStatus.getStatus());
                        updateCalveZoStatusDatabase(values);
                    }
                } else if (positionNotifyStatus.getType() == 2) {
                    if (isNotifyStatusInformation(subWooferPresetStatusInformationOfDatabase(), isEnable)) {

                        ContentValues values = new ContentValues();
                        values.put("unique_id", getUniqueID().toString());
                        values.put("status",
                                positionNotifyStatus.getStatus());
                        updateSubWooferPresetStatusDatabase(values);
                    }
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        // Types 1 to 5 are kept as they are; anything else becomes 0
        private int convertRetSpeakerPresetType(int commandType) {
            switch (commandType) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
            }
            // Any type outside 1 to 5 is stored as 0. Example: 7 becomes 0.
            return 0;   // Default
        }

        // Types 0, 2 and 4 are kept as they are; anything else becomes 1
        private int convertRetSubWooferPresetType(int commandType) {
            switch (commandType) {
                case 0:
                    return 0;
                case 2:
                    return 2;
                case 4:
                    return 4;
            }
            // Any type other than 0, 2 or 4 is stored as 1. Example: 3 becomes 1.
            return 1;   // Default
        }

        /**
         * Same mapping as convertRetSpeakerPresetType, applied to notifications: 1 to 5 kept,
         * anything else 0.
         */
        private int convertNotifySpeakerPresetType(int commandType) {
            switch (commandType) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
            }
            return 0;   // Default
        }

        /**
         * Same mapping as convertRetSubWooferPresetType for notifications: 0, 2 and 4 kept,
         * anything else 1.
         */
        private int convertNotifySubWooferPresetType(int commandType) {
            switch (commandType) {
                case 0:
                    return 0;
                case 2:
                    return 2;
                case 4:
                    return 4;
            }
            return 1;   // Default
        }
    }

    /**
     * Writes subwoofer attenuation, volume and status for the owning manager, reached through a
     * weak reference as in the other receivers.
     */
    private static class DIMSubWooferReceiver extends SubWooferReceiver {
        private WeakReference<DeviceInformationManager> mRef;

        public DIMSubWooferReceiver(DeviceInformationManager target) {
            mRef = new WeakReference<DeviceInformationManager>(target);
        }

        private UniqueID getUniqueID() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.mUniqueID;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateSubWooferInformationDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateSubWooferInformationDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private boolean isNotifyStatusInformation(@Nullable StatusInformation oldStatusInformation, boolean newStatus) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.isNotifyStatusInformation(oldStatusInformation, newStatus);
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private void updateSubWooferStatusDatabase(@NonNull ContentValues values) {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                dim.updateSubWooferStatusDatabase(values);
                return;
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        private StatusInformation subWooferVolumeStatusInformationOfDatabase() {
            DeviceInformationManager dim = mRef.get();
            if (dim != null) {
                return dim.subWooferVolumeStatusInformationOfDatabase();
            }
            throw new IllegalStateException("DeviceInformationManager Reference null");
        }

        /**
         * Reply to reqGetCurrentSubwooferValue: both values are written unconverted into the
         * subwoofer volume row.
         */
        @Override
        public void onReceiveSubWooferParam(@NonNull EVCommandSubwooferRetParam retParam) {
            try {
                ContentValues values = new ContentValues();
                values.put("unique_id", getUniqueID().toString());
                // The attenuation type is stored as is; the reader treats any non-zero value as
                // attenuating.
                values.put("attenuating",
                        retParam.getAttType());
                values.put("subwoofer_volume",
                        retParam.getSWVolume());
                updateSubWooferInformationDatabase(values);
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Writes the raw status only when the stored enabled flag is missing or differs.
         */
        @Override
        public void onReceiveSubWooferStatus(@NonNull EVCommandSubwooferRetStatus retStatus) {
            try {
                // Status 0 means enabled, matching subWooferVolumeStatusInformationOfDatabase.
                boolean isEnable = (retStatus.getStatus() == 0);
                if (isNotifyStatusInformation(subWooferVolumeStatusInformationOfDatabase(), isEnable)) {

                    ContentValues values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    values.put("status", retStatus.getStatus());
                    updateSubWooferStatusDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Unsolicited subwoofer change, stored exactly like a reply.
         */
        @Override
        public void onNotifySubWooferParam(@NonNull EVCommandSubwooferNotifyParam notifyParam) {
            try {
                ContentValues values = new ContentValues();
                values.put("unique_id", getUniqueID().toString());
                values.put("attenuating",
                        notifyParam.getAttType());
                values.put("subwoofer_volume",
                        notifyParam.getSWVolume());
                updateSubWooferInformationDatabase(values);
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }

        /**
         * Notified subwoofer status, written under the same change-only rule as the reply.
         */
        @Override
        public void onNotifySubWooferStatus(@NonNull EVCommandSubwooferNotifyStatus notifyStatus) {
            try {
                boolean isEnable = (notifyStatus.getStatus() == 0);
                if (isNotifyStatusInformation(subWooferVolumeStatusInformationOfDatabase(), isEnable)) {

                    ContentValues values = new ContentValues();
                    values.put("unique_id", getUniqueID().toString());
                    values.put("status", notifyStatus.getStatus());
                    updateSubWooferStatusDatabase(values);
                }
            } catch (IllegalStateException e) {
                TLog.d(e.toString());
            }
        }
    }
}
