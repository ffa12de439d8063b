/*
 * Keeps a per-device copy of fader/balance, speaker-position levels, subwoofer preset and
 * subwoofer volume settings, with an enabled flag for each, in content-provider tables keyed by
 * "unique_id". Callers first call attach with a device id, which builds three listeners and three
 * controllers; incoming protocol messages reach the listeners, which write through the manager's
 * save methods using an insert-or-update pattern. Public getters read the same tables back into
 * value objects for the attached device, and apply methods push values out through the
 * controllers. dispose tears down the controllers and listeners and clears the device, after which
 * every query returns null.
 */
package app.device3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.device.FilterController;
import app.device.FilterListener;
import app.device.ModeListener;
import app.device.PresetController;
import app.device.PresetListener;
import app.device.VolumeController;
import app.device2.UniqueId;
import app.log.DebugLog;
import app.protocol.AltPayloadHolder;
import app.protocol.FlagPairAltMessage;
import app.protocol.FlagPairMessage;
import app.protocol.LimitMessage;
import app.protocol.LinkMode;
import app.protocol.LinkStatus;
import app.protocol.CalveZoEnableEvent;
import app.protocol.CalveZoEnableUpdateEvent;
import app.protocol.CalveZoUpdateEvent;
import app.protocol.PayloadHolder;
import app.protocol.ResponseHolder;
import app.protocol.SpeedMessage;
import app.speaker.FilterState;
import app.speaker.SpeakerPosition;

import com.draratro.songpal.ev.app.information.FaderBalanceContentProvider;
import com.draratro.songpal.ev.app.information.CalveZoContentProvider;
import com.draratro.songpal.ev.app.information.SubWooferContentProvider;
import com.draratro.songpal.ev.app.information.SubWooferPresetContentProvider;

import java.lang.ref.WeakReference;

public class DeviceInformationManager {
  /**
   * Source of the content resolver used by every query, insert, update and delete;
   * releaseResources sets it to null, so no table access may happen after that call.
   */
  private Context context;
  /**
   * Key for every row this class reads or writes; set by attach and cleared by dispose, and while
   * it is null every query method returns null without touching the resolver.
   */
  private UniqueId device;
  /**
   * Settings storage that is separate from the content-provider tables and used only by the
   * getDeviceSettings, saveDeviceSettings and deleteDeviceSettings methods.
   */
  private DeviceInfoStore store;
  /**
   * The three controllers are created by attach, each wrapping the listener of the same group, and
   * stay null before attach and after dispose.
   */
  private VolumeController faderBalanceController;
  private PresetController calveZoController;
  private FilterController subWooferController;
  /**
   * Listeners receive protocol messages through their controllers and persist them; kept here so
   * dispose can call cancelPending on them.
   */
  private ModeListener faderBalanceListener;
  private PresetListener calveZoListener;
  private FilterListener subWooferListener;



  /**
   * Only the settings store is built here; device, controllers and listeners stay null until
   * attach, so every getter returns null until then.
   */
  public DeviceInformationManager(Context context) {
    this.context = context;
    this.store = new DeviceInfoStore(context);
  }


  /**
   * Persists fader/balance values and the fader/balance enabled flag. It holds only a weak
   * reference to the manager, so being reachable from a controller does not keep the manager
   * alive.
   */
  private static class FaderBalanceListener extends ModeListener {
    private WeakReference<DeviceInformationManager> owner;

    public FaderBalanceListener(DeviceInformationManager owner) {
      this.owner = new WeakReference<>(owner);
    }

    /**
     * Every helper in this listener resolves the weak reference and throws IllegalStateException
     * once the manager has been collected; each handler catches that exception and only logs it,
     * so a late message after collection is dropped rather than crashing.
     */
    private EnableMessage loadFaderBalanceEnable() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.loadFaderBalanceEnable();
    }

    private UniqueId getDevice() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.device;
    }

    private boolean isStatusChanged(EnableMessage msg, boolean status) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.isStatusChanged(msg, status);
    }

    private void saveFaderBalance(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveFaderBalanceValue(values);
    }

    private void saveFaderBalanceEnable(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveFaderBalanceEnable(values);
    }

    /**
     * Connection events need no table writes; only value and status messages are persisted.
     */
    @Override
    public void onConnected() {
      // NO-OP
    }

    /**
     * The payload x is stored as the fader and y as the balance; saveFaderBalanceValue decides
     * whether this creates a new row or updates the existing one for the device.
     */
    @Override
    public void onStatusEvent(PayloadHolder message) {
      try {
        PayloadHolder.Offsets value = (PayloadHolder.Offsets)message.getPayload();
        ContentValues values = new ContentValues();
        values.put("unique_id", this.getDevice().toString());
        values.put("fader_value", value.getX());
        values.put("balance_value", value.getY());
        this.saveFaderBalance(values);
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    @Override
    public void onQuery(LinkMode message) {
      try {
        // A raw enabled value of 0 means enabled, matching how queryFaderBalanceEnable reads the
        // column back. For example, a stored 0 reads as enabled, so an incoming 1 gives status
        // false, differs, and 1 is written; an incoming 0 matches and causes no write.
        boolean status = (message.getEnabled() == 0);
        if(this.isStatusChanged(this.loadFaderBalanceEnable(), status)) {
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          // The raw value is stored, not the boolean, so the 0-means-enabled convention holds in
          // the table.
          values.put("status", message.getEnabled());
          this.saveFaderBalanceEnable(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Same columns as onStatusEvent, filled from the alternate payload type, so whichever of the
     * two messages arrives last sets the stored values.
     */
    @Override
    public void onReport(AltPayloadHolder message) {
      try {
        AltPayloadHolder.AltOffsets value = (AltPayloadHolder.AltOffsets)message.getPayload();
        ContentValues values = new ContentValues();
        values.put("unique_id", this.getDevice().toString());
        values.put("fader_value", value.getX());
        values.put("balance_value", value.getY());
        this.saveFaderBalance(values);
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Identical to onQuery for the notice message: writes the status only when it differs from the
     * stored one or no status row exists yet.
     */
    @Override
    public void onNotice(LinkStatus message) {
      try {
        boolean status = (message.getEnabled() == 0);
        if(this.isStatusChanged(this.loadFaderBalanceEnable(), status)) {
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          values.put("status", message.getEnabled());
          this.saveFaderBalanceEnable(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    @Override
    public void onDisconnected() {
    }
  }

  /**
   * Persists two kinds of data from preset messages: simple bodies go to the speaker-position row
   * (type plus four levels) and complex bodies go to the subwoofer preset row (type plus
   * distance). Enable events are routed by their type to either the listening or the
   * subwoofer-preset status table.
   */
  private static class CalveZoListener extends PresetListener {
    private WeakReference<DeviceInformationManager> owner;

    public CalveZoListener(DeviceInformationManager owner) {
      this.owner = new WeakReference<>(owner);
    }

    /**
     * Values 1 to 5 pass through unchanged and anything else becomes 0, so for example 3 is stored
     * as 3 while 0, 6 or -1 are stored as 0.
     */
    private int mapSpeakerPositionType(int positionType) {
      int result = 0;
      switch(positionType) {
        case 1:
          result = 1;
          break;
        case 2:
          result = 2;
          break;
        case 3:
          result = 3;
          break;
        case 4:
          result = 4;
          break;
        case 5:
          result = 5;
          break;
        default:
          break;
      }
      return result;
    }

    /**
     * Values 0, 2 and 4 pass through and every other value falls back to 1; for example 3 becomes
     * 1, and so does -1.
     */
    private int mapSubWooferPresetType(int presetType) {
      int result = 1;
      switch(presetType) {
        case 0:
          result = 0;
          break;
        case 2:
          result = 2;
          break;
        case 4:
          result = 4;
          break;
        default:
          break;
      }
      return result;
    }

    /**
     * Produces the same results as mapSpeakerPositionType (1 to 5 kept, anything else 0); it is
     * the variant used by the update path.
     */
    private int mapSpeakerPositionCode(int positionType) {
      int result = 0;
      switch(positionType) {
        case 1:
          result = 1;
          break;
        case 2:
          result = 2;
          break;
        case 3:
          result = 3;
          break;
        case 4:
          result = 4;
          break;
        case 5:
          result = 5;
          break;
        default:
          break;
      }
      return result;
    }

    /**
     * Produces the same results as mapSubWooferPresetType (0, 2 and 4 kept, anything else 1); used
     * by onCalveZoUpdate.
     */
    private int mapSubWooferPresetCode(int presetType) {
      int result = 1;
      switch(presetType) {
        case 0:
          result = 0;
          break;
        case 2:
          result = 2;
          break;
        case 4:
          result = 4;
          break;
        default:
          break;
      }
      return result;
    }

    /**
     * These helpers follow the same weak-reference pattern as in the fader/balance listener,
     * throwing IllegalStateException when the manager is gone.
     */
    private UniqueId getDevice() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.device;
    }

    private boolean isStatusChanged(EnableMessage msg, boolean status) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.isStatusChanged(msg, status);
    }

    private EnableMessage loadListeningEnable() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.loadListeningEnable();
    }

    private EnableMessage loadSubWooferPresetEnable() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.loadSubWooferPresetEnable();
    }


    private void saveCalveZo(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveCalveZo(values);
    }

    private void saveListeningEnable(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveListeningEnable(values);
    }

    private void saveSubWooferPreset(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveSubWooferPreset(values);
    }

    private void saveSubWooferPresetEnable(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveSubWooferPresetEnable(values);
    }


    /**
     * A body that is neither simple nor complex writes nothing. The casts rely on isSimple and
     * isComplex matching the actual body type; a mismatch would throw ClassCastException, which
     * this catch does not handle.
     */
    @Override
    public void onResponse(ResponseHolder msg) {
      try {
        if(msg.isSimple()) {
          ResponseHolder.SimpleResponse value = (ResponseHolder.SimpleResponse )msg.getBody();
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          // The speaker type is normalised to 0 to 5 before storage, so querySpeakerPosition only
          // ever sees a value in that range from this path.
          values.put("speaker_position_speaker_type", this.mapSpeakerPositionType(value.getMode()));
          values.put("front_left_value", value.getFirstValue());
          values.put("front_right_value", value.getSecondValue());
          values.put("rear_left_value", value.getThirdValue());
          values.put("rear_right_value", value.getFourthValue());
          this.saveCalveZo(values);
        } else if(msg.isComplex()) {
          ResponseHolder.ComplexResponse value = (ResponseHolder.ComplexResponse )msg.getBody();
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          // The preset type is normalised to 0, 1, 2 or 4 before storage.
          values.put("subwoofer_position_preset_type", this.mapSubWooferPresetType(value.getKind()));
          values.put("subwoofer_distance_value", value.getValue());
          this.saveSubWooferPreset(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Type 1 targets the listening status table and type 2 the subwoofer preset status table; any
     * other type is ignored. As elsewhere, a status of 0 means enabled, and the raw status is
     * written only when it differs from the stored flag or no row exists yet.
     */
    @Override
    public void onCalveZoEnable(CalveZoEnableEvent msg) {
      try {
        boolean current = false;
        current = (msg.getStatus() == 0);
        if(msg.getType() == 1) {
          if (this.isStatusChanged(this.loadListeningEnable(), current)) {
            ContentValues values = new ContentValues();
            values.put("unique_id", this.getDevice().toString());
            values.put("status", msg.getStatus());
            this.saveListeningEnable(values);
          }
        } else if(msg.getType() == 2) {
          if (this.isStatusChanged(this.loadSubWooferPresetEnable(), current)) {
            ContentValues values = new ContentValues();
            values.put("unique_id", this.getDevice().toString());
            values.put("status", msg.getStatus());
            this.saveSubWooferPresetEnable(values);
          }
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Uses the Code mappers instead of the Type mappers, but both give the same stored values, so
     * a response and an update with equal content produce identical rows.
     */
    @Override
    public void onCalveZoUpdate(CalveZoUpdateEvent msg) {
      try {
        // Mirrors onResponse for update events and writes the same columns.
        if(msg.isSimple()) {
          ResponseHolder.SimpleResponse value = (ResponseHolder.SimpleResponse )msg.getBody();
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          values.put("speaker_position_speaker_type", this.mapSpeakerPositionCode(value.getMode()));
          values.put("front_left_value", value.getFirstValue());
          values.put("front_right_value", value.getSecondValue());
          values.put("rear_left_value", value.getThirdValue());
          values.put("rear_right_value", value.getFourthValue());
          this.saveCalveZo(values);
        } else if(msg.isComplex()) {
          ResponseHolder.ComplexResponse value = (ResponseHolder.ComplexResponse )msg.getBody();
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          values.put("subwoofer_position_preset_type", this.mapSubWooferPresetCode(value.getKind()));
          values.put("subwoofer_distance_value", value.getValue());
          this.saveSubWooferPreset(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    @Override
    public void onCalveZoEnableUpdate(CalveZoEnableUpdateEvent msg) {
      try {
        boolean current = false;
        current = (msg.getStatus() == 0);
        // Same routing by type as onCalveZoEnable.
        if(msg.getType() == 1) {
          if (this.isStatusChanged(this.loadListeningEnable(), current)) {
            ContentValues values = new ContentValues();
            values.put("unique_id", this.getDevice().toString());
            values.put("status", msg.getStatus());
            this.saveListeningEnable(values);
          }
        } else if(msg.getType() == 2) {
          if (this.isStatusChanged(this.loadSubWooferPresetEnable(), current)) {
            ContentValues values = new ContentValues();
            values.put("unique_id", this.getDevice().toString());
            values.put("status", msg.getStatus());
            this.saveSubWooferPresetEnable(values);
          }
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }
  }

  /**
   * Persists subwoofer attenuation and volume, and the subwoofer enabled flag, using the same
   * weak-reference helper pattern as the other listeners.
   */
  private static class SubWooferListener extends FilterListener {
    private WeakReference<DeviceInformationManager> owner;

    public SubWooferListener(DeviceInformationManager owner) {
      this.owner = new WeakReference<>(owner);
    }

    private UniqueId getDevice() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.device;
    }

    private boolean isStatusChanged(EnableMessage msg, boolean status) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.isStatusChanged(msg, status);
    }

    private EnableMessage loadSubWooferEnable() {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      return server.loadSubWooferEnable();
    }

    private void saveSubWoofer(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveSubWoofer(values);
    }

    private void saveSubWooferEnable(ContentValues values) {
      DeviceInformationManager server = this.owner.get();
      if(server == null) {
        throw new IllegalStateException("DeviceInformationManager Reference null");
      }
      server.saveSubWooferEnable(values);
    }

    /**
     * The flag is stored raw; querySubWoofer later reads any nonzero value as attenuating, which
     * is the opposite polarity from the status columns, where 0 means enabled.
     */
    @Override
    public void onLimit(LimitMessage msg) {
      try {
        ContentValues values = new ContentValues();
        values.put("unique_id", this.getDevice().toString());
        // onLimit and onSpeed write the same two columns, so whichever message arrives last
        // determines the stored values.
        values.put("attenuating", msg.getFlag());
        values.put("subwoofer_volume", msg.getValue());
        this.saveSubWoofer(values);
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Only the second flag decides the enabled state, with 0 meaning enabled; the first flag is
     * not stored. A write happens only on a change or when no status row exists yet.
     */
    @Override
    public void onFlagPair(FlagPairMessage msg) {
      try {
        boolean current = (msg.getSecondFlag() == 0);
        if(this.isStatusChanged(this.loadSubWooferEnable(), current)) {
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          values.put("status", msg.getSecondFlag());
          this.saveSubWooferEnable(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    /**
     * Writes the same attenuating and volume columns as onLimit, with the same raw-flag
     * convention.
     */
    @Override
    public void onSpeed(SpeedMessage msg) {
      try {
        ContentValues values = new ContentValues();
        values.put("unique_id", this.getDevice().toString());
        values.put("attenuating", msg.getFlag());
        values.put("subwoofer_volume", msg.getValue());
        this.saveSubWoofer(values);
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }

    @Override
    public void onFlagPairAlt(FlagPairAltMessage msg) {
      try {
        // Same handling as onFlagPair for the alternate message type.
        boolean current = (msg.getSecondFlag() == 0);
        if(this.isStatusChanged(this.loadSubWooferEnable(), current)) {
          ContentValues values = new ContentValues();
          values.put("unique_id", this.getDevice().toString());
          values.put("status", msg.getSecondFlag());
          this.saveSubWooferEnable(values);
        }
      } catch(IllegalStateException e) {
        DebugLog.debug(e.toString());
      }
    }
  }

  /**
   * Each public getter reads the row for the currently attached device and returns null when no
   * device is attached or the table does not hold exactly one matching row.
   */
  public FaderBalance getFaderBalance() {
    return this.loadFaderBalance();
  }

  public EnableMessage getFaderBalanceEnable() {
    return this.loadFaderBalanceEnable();
  }

  public EqualizerState getCalveZo() {
    return this.loadCalveZo();
  }

  public GainState getSpeakerPosition() {
    return this.loadSpeakerPosition();
  }

  public EnableMessage getListeningEnable() {
    return this.loadListeningEnable();
  }

  public FilterConfig getSubWoofer() {
    return this.loadSubWoofer();
  }

  public SubWooferPreset getSubWooferPreset() {
    return this.loadSubWooferPreset();
  }

  public EnableMessage getSubWooferPresetEnable() {
    return this.loadSubWooferPresetEnable();
  }

  public EnableMessage getSubWooferEnable() {
    return this.loadSubWooferEnable();
  }

  public DeviceSettings getDeviceSettings() {
    return this.loadDeviceSettings();
  }

  /**
   * A missing stored flag counts as a change, so the first status message for a device always
   * creates its row. Example: stored enabled=true and current=false returns true; stored true and
   * current true returns false.
   */
  private boolean isStatusChanged(EnableMessage past, boolean current) {
    if(past == null) {
      return true;
    }
    return (past.isEnabled() != current);
  }

  /**
   * Each load method binds a query to the device set by attach; the query methods themselves take
   * the device as a parameter so the delete methods can target any device id.
   */
  private FaderBalance loadFaderBalance() {
    return this.queryFaderBalance(this.device);
  }

  private EnableMessage loadFaderBalanceEnable() {
    return this.queryFaderBalanceEnable(this.device);
  }

  private EqualizerState loadCalveZo() {
    return this.queryCalveZo(this.device);
  }

  private GainState loadSpeakerPosition() {
    return this.querySpeakerPosition(this.device);
  }

  private EnableMessage loadListeningEnable() {
    return this.queryListeningEnable(this.device);
  }

  private FilterConfig loadSubWoofer() {
    return this.querySubWoofer(this.device);
  }

  /**
   * Unlike the other load methods this one is public, so outside callers can read the preset
   * directly; the result is the same as getSubWooferPreset.
   */
  public SubWooferPreset loadSubWooferPreset() {
    return this.querySubWooferPreset(this.device);
  }

  private EnableMessage loadSubWooferPresetEnable() {
    return this.querySubWooferPresetEnable(this.device);
  }

  private EnableMessage loadSubWooferEnable() {
    return this.querySubWooferEnable(this.device);
  }

  /**
   * Reads from the separate settings store rather than from a content provider.
   */
  private DeviceSettings loadDeviceSettings() {
    return this.store.load(this.device);
  }

  /**
   * Returns null for a null device, a null cursor, or a row count other than one; the cursor is
   * always closed in the finally block once it is obtained.
   */
  private FaderBalance queryFaderBalance(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "balance_value",
                            "fader_value" };
    // The id is passed as a bound argument to the "?" placeholder rather than concatenated into
    // the selection.
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    FaderBalance result = null;
    Cursor cursor = this.context.getContentResolver().query(FaderBalanceContentProvider.informationUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        // moveToFirst runs before the count check; getInt is reached only when exactly one row
        // exists, so the cursor is then positioned on that row.
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new FaderBalance();
          int f = cursor.getInt(cursor.getColumnIndexOrThrow("fader_value"));
          int b = cursor.getInt(cursor.getColumnIndexOrThrow("balance_value"));

          result.setFader(f);
          result.setBalance(b);

          DebugLog.debug(device.toString());
          DebugLog.debug("FADER VALUE" + "   :" + f);
          DebugLog.debug("BALANCE VALUE" + " :" + b);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * The stored status is inverted into the boolean: 0 reads as enabled and any other value as
   * disabled.
   */
  private EnableMessage queryFaderBalanceEnable(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "status" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    EnableMessage result = null;
    Cursor cursor = this.context.getContentResolver().query(FaderBalanceContentProvider.statusUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new EnableMessage();
          int ret = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
          boolean switchStatus = (ret == 0);

          result.setEnabled(switchStatus);

          DebugLog.debug(device.toString());
          DebugLog.debug("ENABLE" + "            :" + ((switchStatus) ? "YES" : "NO"));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Reads the four level columns from the same information table that holds the speaker type, so
   * one row serves both this and querySpeakerPosition.
   */
  private EqualizerState queryCalveZo(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "front_left_value",
                            "front_right_value",
                            "rear_left_value",
                            "rear_right_value" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    EqualizerState result = null;
    Cursor cursor = this.context.getContentResolver().query(CalveZoContentProvider.informationUri,
                        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new EqualizerState();
          int f_l = cursor.getInt(cursor.getColumnIndexOrThrow("front_left_value"));
          int f_r = cursor.getInt(cursor.getColumnIndexOrThrow("front_right_value"));
          int r_l = cursor.getInt(cursor.getColumnIndexOrThrow("rear_left_value"));
          int r_r = cursor.getInt(cursor.getColumnIndexOrThrow("rear_right_value"));
          result.setFrontLeft(f_l);
          result.setFrontRight(f_r);
          result.setRearLeft(r_l);
          result.setRearRight(r_r);
          DebugLog.debug(device.toString());
          DebugLog.debug("Front Left" + "        :" + f_l);
          DebugLog.debug("Front Right" + "       :" + f_r);
          DebugLog.debug("Rear Left" + "         :" + r_l);
          DebugLog.debug("Rear Right" + "        :" + r_r);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Reads only the speaker type column; saveCalveZo and deleteCalveZo use this query as their
   * existence check for the shared speaker-position row.
   */
  private GainState querySpeakerPosition(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "speaker_position_speaker_type"
                            };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    GainState result = null;
    Cursor cursor = this.context.getContentResolver().query(CalveZoContentProvider.informationUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new GainState();
          int t = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_position_speaker_type"));
          result.setSpeakerPosition(new SpeakerPosition(t));
          DebugLog.debug(device.toString());
          DebugLog.debug("SPEAKER PRESET" + "    :" + t);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Same 0-means-enabled conversion as the other status queries, applied to the listening status
   * table.
   */
  private EnableMessage queryListeningEnable(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "status" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    EnableMessage result = null;
    Cursor cursor = this.context.getContentResolver().query(CalveZoContentProvider.statusUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new EnableMessage();
          int ret = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
          boolean switchStatus = (ret == 0);
          result.setEnabled(switchStatus);
          DebugLog.debug(device.toString());
          DebugLog.debug("ENABLE" + "            :" + ((switchStatus) ? "YES" : "NO"));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Here any nonzero attenuating value becomes true, the reverse of the status tables; a stored 1
   * reads as attenuating and a stored 0 as not attenuating.
   */
  private FilterConfig querySubWoofer(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "attenuating",
                            "subwoofer_volume" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    FilterConfig result = null;
    Cursor cursor = this.context.getContentResolver().query(SubWooferContentProvider.informationUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new FilterConfig();
          int ret = cursor.getInt(cursor.getColumnIndexOrThrow("attenuating"));
          boolean switchStatus = (ret != 0);
          int value = cursor.getInt(cursor.getColumnIndexOrThrow("subwoofer_volume"));
          result.setAttenuating(switchStatus);
          result.setVolume(value);

          DebugLog.debug(device.toString());
          DebugLog.debug("ATTENUATING" + "  :" + ((switchStatus) ? "YES" : "NO"));
          DebugLog.debug("SUB WOOFER" + "   :" + value);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * The preset type and distance are combined into a FilterState; only the type is logged.
   */
  private SubWooferPreset querySubWooferPreset(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "subwoofer_position_preset_type",
                            "subwoofer_distance_value" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    SubWooferPreset result = null;
    Cursor cursor = this.context.getContentResolver().query(SubWooferPresetContentProvider.informationUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new SubWooferPreset();
          int type = cursor.getInt(cursor.getColumnIndexOrThrow("subwoofer_position_preset_type"));
          int value = cursor.getInt(cursor.getColumnIndexOrThrow("subwoofer_distance_value"));
          result.setFilter(new FilterState(type, value));
          DebugLog.debug(device.toString());
          DebugLog.debug("SUB WOOFER PRESET" + " :" + type);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Same 0-means-enabled conversion as the other status queries, applied to the subwoofer preset
   * status table.
   */
  private EnableMessage querySubWooferPresetEnable(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "status" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    EnableMessage result = null;
    Cursor cursor = this.context.getContentResolver().query(SubWooferPresetContentProvider.statusUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new EnableMessage();
          int ret = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
          boolean switchStatus = (ret == 0);

          result.setEnabled(switchStatus);

          DebugLog.debug(device.toString());
          DebugLog.debug("ENABLE" + "       :" + ((switchStatus) ? "YES" : "NO"));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Reads the subwoofer status table, which is written by onFlagPair and onFlagPairAlt.
   */
  private EnableMessage querySubWooferEnable(UniqueId device) {
    if(device == null) {
      return null;
    }
    String[] projection = { "status" };
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    EnableMessage result = null;
    Cursor cursor = this.context.getContentResolver().query(SubWooferContentProvider.statusUri,
        projection, selection, selectionArgs, null);
    if(cursor != null) {
      try {
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
          result = new EnableMessage();
          int ret = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
          boolean switchStatus = (ret == 0);

          result.setEnabled(switchStatus);

          DebugLog.debug(device.toString());
          DebugLog.debug("ENABLE" + "       :" + ((switchStatus) ? "YES" : "NO"));
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Listeners are built before the controllers because each controller takes its listener at
   * construction. The apply methods dereference the controllers without a null check, so attach
   * must run before any of them.
   */
  public void attach(UniqueId id) {
    this.device = id;
    this.faderBalanceListener = new FaderBalanceListener(this);
    this.calveZoListener = new CalveZoListener(this);
    this.subWooferListener = new SubWooferListener(this);
    this.faderBalanceController = new VolumeController(this.faderBalanceListener);
    this.calveZoController = new PresetController(this.calveZoListener);
    this.subWooferController = new FilterController(this.subWooferListener);
  }

  /**
   * Insert-or-update: when no single row exists for the device a new row is inserted, otherwise
   * the matching row is updated. The values from the listener always carry unique_id, which is
   * what keys an inserted row.
   */
  private void saveFaderBalanceValue(ContentValues values) {
    FaderBalance info = this.loadFaderBalance();
    if(info == null) {
      this.context.getContentResolver().insert(FaderBalanceContentProvider.informationUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(FaderBalanceContentProvider.informationUri, values, selection, selectionArgs);
    }
  }

  private void saveFaderBalanceEnable(ContentValues values) {
    EnableMessage info = this.loadFaderBalanceEnable();
    if(info == null) {
      this.context.getContentResolver().insert(FaderBalanceContentProvider.statusUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(FaderBalanceContentProvider.statusUri, values, selection, selectionArgs);
    }
  }

  /**
   * The existence check goes through the speaker-type query because speaker type and levels share
   * one information table.
   */
  private void saveCalveZo(ContentValues values) {
    GainState info = this.loadSpeakerPosition();
    if(info == null) {
      this.context.getContentResolver().insert(CalveZoContentProvider.informationUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(CalveZoContentProvider.informationUri, values, selection, selectionArgs);
    }
  }

  private void saveListeningEnable(ContentValues values) {
    EnableMessage info = this.loadListeningEnable();
    if(info == null) {
      this.context.getContentResolver().insert(CalveZoContentProvider.statusUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(CalveZoContentProvider.statusUri, values, selection, selectionArgs);
    }
  }

  private void saveSubWoofer(ContentValues values) {
    FilterConfig info = this.loadSubWoofer();
    if(info == null) {
      this.context.getContentResolver().insert(SubWooferContentProvider.informationUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(SubWooferContentProvider.informationUri, values, selection, selectionArgs);
    }
  }

  private void saveSubWooferPreset(ContentValues values) {
    SubWooferPreset info = this.loadSubWooferPreset();
    if(info == null) {
      this.context.getContentResolver().insert(SubWooferPresetContentProvider.informationUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(SubWooferPresetContentProvider.informationUri, values, selection, selectionArgs);
    }
  }

  /**
   * Calls the query directly with this.device, which gives the same result as
   * loadSubWooferPresetEnable.
   */
  private void saveSubWooferPresetEnable(ContentValues values) {
    EnableMessage info = this.querySubWooferPresetEnable(this.device);
    if(info == null) {
      this.context.getContentResolver().insert(SubWooferPresetContentProvider.statusUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(SubWooferPresetContentProvider.statusUri, values, selection, selectionArgs);
    }
  }

  private void saveSubWooferEnable(ContentValues values) {
    EnableMessage info = this.loadSubWooferEnable();
    if(info == null) {
      this.context.getContentResolver().insert(SubWooferContentProvider.statusUri, values);
    } else {
      String selection = new String("unique_id=?");
      String[] selectionArgs = { this.device.toString() };
      this.context.getContentResolver().update(SubWooferContentProvider.statusUri, values, selection, selectionArgs);
    }
  }

  /**
   * Settings are keyed by the attached device; saving while no device is attached passes null to
   * the store.
   */
  public void saveDeviceSettings(DeviceSettings settings) {
    this.store.save(this.device, settings);
  }

  /**
   * Only the context is cleared; any later getter, save or delete would use the null context, so
   * this belongs after the last table access.
   */
  public void releaseResources() {
    this.context = null;
  }


  /**
   * Forwards sendStart to the fader controller; does nothing before attach or after dispose.
   */
  public void pauseFaderBalance() {
    if(this.faderBalanceController == null) {
      return;
    }
    this.faderBalanceController.sendStart();
  }

  /**
   * Forwards sendStop to the fader controller, with the same null guard.
   */
  public void resumeFaderBalance() {
    if(this.faderBalanceController == null) {
      return;
    }
    this.faderBalanceController.sendStop();
  }

  /**
   * Sends mode 1 through the preset controller; mode 2 is sent by pauseSubWoofer.
   */
  public void startSpeakerPositionUpdates() {
    if(this.calveZoController == null) {
      return;
    }
    this.calveZoController.sendMode(1);
  }

  /**
   * Sends preset 1 through the preset controller; preset 2 is sent by startSubWooferPresetUpdates.
   */
  public void stopSpeakerPositionUpdates() {
    if(this.calveZoController == null) {
      return;
    }
    this.calveZoController.sendPreset(1);
  }

  /**
   * Forwards sendEnable to the filter controller; resumeSubWoofer sends the matching sendDisable.
   */
  public void stopSubWooferPresetUpdates() {
    if(this.subWooferController == null) {
      return;
    }
    this.subWooferController.sendEnable();
  }

  /**
   * Goes through the preset controller rather than the filter controller, sending mode 2.
   */
  public void pauseSubWoofer() {
    if(this.calveZoController == null) {
      return;
    }
    this.calveZoController.sendMode(2);
  }

  public void startSubWooferPresetUpdates() {
    if(this.calveZoController == null) {
      return;
    }
    this.calveZoController.sendPreset(2);
  }

  /**
   * Forwards sendDisable to the filter controller when one exists.
   */
  public void resumeSubWoofer() {
    if(this.subWooferController == null) {
      return;
    }
    this.subWooferController.sendDisable();
  }

  /**
   * A null value is ignored; otherwise fader and balance are sent as a pair to the fader
   * controller.
   */
  public void applyFaderBalance(FaderBalance value) {
    if(value == null) {
      return;
    }
    this.faderBalanceController.sendVolume(value.getFader(), value.getBalance());
  }

  public void applyCalveZo(EqualizerState value) {
    if(value == null) {
      return;
    }
    this.calveZoController.sendEqualizer(value);
  }

  public void applySpeakerPosition(GainState value) {
    if(value == null) {
      return;
    }
    this.calveZoController.sendGain(value);
  }

  /**
   * The preset is sent through the preset controller as a FilterState, the same structure
   * querySubWooferPreset builds from the stored type and distance.
   */
  public void applySubWooferPreset(SubWooferPreset value) {
    if(value == null) {
      return;
    }
    this.calveZoController.sendFilter(value.getFilter());
  }

  public void applySubWoofer(FilterConfig value) {
    if(value == null) {
      return;
    }
    this.subWooferController.sendConfig(value);
  }

  /**
   * Works on any device id, not only the attached one. Both the information and the status rows
   * are removed only when an information row exists; with no information row, nothing is deleted.
   */
  public void deleteFaderBalance(UniqueId device) {
    FaderBalance info = this.queryFaderBalance(device);
    if(info == null) {
      return;
    }
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    this.context.getContentResolver().delete(FaderBalanceContentProvider.informationUri, selection, selectionArgs);
    this.context.getContentResolver().delete(FaderBalanceContentProvider.statusUri, selection, selectionArgs);
  }

  /**
   * The speaker-type query serves as the existence check; when it finds the row, both the
   * speaker-position table and the listening status table are cleared for the device.
   */
  public void deleteCalveZo(UniqueId device) {
    GainState info = this.querySpeakerPosition(device);
    if(info == null) {
      return;
    }
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    this.context.getContentResolver().delete(CalveZoContentProvider.informationUri, selection, selectionArgs);
    this.context.getContentResolver().delete(CalveZoContentProvider.statusUri, selection, selectionArgs);
  }

  /**
   * Clears both the subwoofer preset table and its status table for the device, provided the
   * preset row exists.
   */
  public void deleteSubWooferPreset(UniqueId device) {
    SubWooferPreset info = this.querySubWooferPreset(device);
    if(info == null) {
      return;
    }
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    this.context.getContentResolver().delete(SubWooferPresetContentProvider.informationUri, selection, selectionArgs);
    this.context.getContentResolver().delete(SubWooferPresetContentProvider.statusUri, selection, selectionArgs);
  }

  /**
   * Clears both the subwoofer information table and its status table, provided the information row
   * exists.
   */
  public void deleteSubWoofer(UniqueId device) {
    FilterConfig info = this.querySubWoofer(device);
    if(info == null) {
      return;
    }
    String selection = new String("unique_id=?");
    String[] selectionArgs = { device.toString() };
    this.context.getContentResolver().delete(SubWooferContentProvider.informationUri, selection, selectionArgs);
    this.context.getContentResolver().delete(SubWooferContentProvider.statusUri, selection, selectionArgs);
  }

  public void deleteDeviceSettings(UniqueId device) {
    this.store.delete(device);
  }


  /**
   * The device is cleared first, so from here on queries return null. Controllers are detached
   * before their listeners cancel pending work, and each field is nulled so the null guards in the
   * start/stop methods turn later calls into no-ops; a second dispose call does nothing.
   */
  public void dispose() {
    this.device = null;
    if(this.faderBalanceController != null) {
      this.faderBalanceController.unregisterSelf();
      this.faderBalanceController = null;
    }
    if(this.calveZoController != null) {
      this.calveZoController.disconnect();
      this.calveZoController = null;
    }
    if(this.subWooferController != null) {
      this.subWooferController.disconnect();
      this.subWooferController = null;
    }
    if(this.faderBalanceListener != null) {
      this.faderBalanceListener.cancelPending();
      this.faderBalanceListener = null;
    }
    if(this.calveZoListener != null) {
      this.calveZoListener.cancelPending();
      this.calveZoListener = null;
    }
    if(this.subWooferListener != null) {
      this.subWooferListener.cancelPending();
      this.subWooferListener = null;
    }
  }



}
