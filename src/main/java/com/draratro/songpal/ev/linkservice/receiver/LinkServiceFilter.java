/*
 * Collects the EV command classes and connection-status keys a receiver wants, and answers
 * membership questions about them. Callers fill it through addCategory, addLinkType, addCommand
 * and addStatus, which turn small integer selectors into lists of classes or status strings. They
 * then query with commandMatch or statusMatch, or walk the lists with the count and get methods.
 * Every list keeps insertion order and duplicates, so a match result is a count of occurrences,
 * and any value above zero means the item is present.
 */
package com.draratro.songpal.ev.linkservice.receiver;

import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetDeviceInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetFaderBalanceCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetPositionCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetProtocolInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetSubwooferCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetSupportContent;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetDeviceInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetFaderBalanceCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetPositionCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetProtocolInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetSubwooferCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetSupportContent;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectSessionStart;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceSetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionSetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferSetParam;
import com.draratro.songpal.ev.linkservice.util.TLog;

import java.util.ArrayList;

/**
 * The Class LinkServiceFilter.
 */
public class LinkServiceFilter {

    //-----------------------------------------
    // Constants
    //-----------------------------------------
    public static final String EV_COMMAND = "EV_COMMAND_";

    /**
     * statusMatch compares status keys by string value, so these exact texts are what callers must
     * pass; changing one changes what matches.
     */
    public static final String BIND_STATUS = "BIND_STATUS";
    public static final String CONNECT_STATUS = "CONNECT_STATUS";
    public static final String ACCEPT_STATUS = "ACCEPT_STATUS";
    public static final String CONNECT_DEVICE = "CONNECT_DEVICE";
    public static final String SPP_CONNECT_STATUS = "SPPCONNECT_STATUS";

    //-----------------------------------------
    // Attributes
    //-----------------------------------------
    /** The mCommand. */
    private ArrayList<Class<?>> mCommand = null;

    /** The mCategory. */
    private ArrayList<String> mCategory = null;

    /** The mLinkType. */
    private ArrayList<String> mLinkType = null;

    /** The mStatus. */
    private ArrayList<String> mStatus = null;


    /**
     * Instantiates a new link service filter.
     */
    public LinkServiceFilter() {
        // All four lists are created here and the private fields are assigned nowhere else, so the
        // methods below use them without null checks.
        mCommand = new ArrayList<Class<?>>();
        mCategory = new ArrayList<String>();
        mLinkType = new ArrayList<String>();
        mStatus = new ArrayList<String>();
    }

    /**
     * Add the command to this filter.
     *
     * @param _command the command to add.
     */
    public void addCommand(@NonNull Class<?> _command) {

        // Appends without checking for an existing entry, so adding the same class twice makes
        // commandMatch report 2 for it.
        try {
            // Add to list
            mCommand.add(_command);

        } catch(NullPointerException error) {
            TLog.e(error);
        }
    }

    /**
     * Gets command from specified position
     * @param _position index
     * @return Command class
     */
    public Class<?> getCommand(int _position) {
        // _position must be in the range 0 to countCommand() - 1, or ArrayList throws
        // IndexOutOfBoundsException; entries come back in the order they were added.
        return mCommand.get(_position);
    }

    /**
     * @return Number of added commands
     */
    public int countCommand() {
        return mCommand.size();
    }



    /**
     * Returns matches of the command.
     *
     * @param _command the command.
     * @return number of matching entries.
     */
    public int commandMatch(Class<?> _command) {

        int result = 0;

        // Class objects are compared by identity, so a subclass of a listed command does not match
        // its parent's entry.
        for(Class<?> listitem : mCommand) {

            if (_command == listitem) {
                result++;
            }
        }

        return result;
    }

    /**
     * Add the commands of the category to this filter.
     *
     * @param _category the category to add.
     */
    public void addCategory(int _category) {

        // Selector 0 adds the 13 connect classes, 1 the seven fader/balance classes, 2 the seven
        // subwoofer classes and 3 the seven position classes. Any other value is ignored without
        // error. The classes go into the command list.
        switch(_category) {
            case 0:
                addCommandConnect();
                break;

            case 1:
                addCommandFaderBalance();
                break;

            case 2:
                addCommandSubwoofer();
                break;

            case 3:
                addCommandPosition();
                break;

            default:
                break;
        }

    }

    /**
     * Count category.
     *
     * @return Number of added categories
     */
    protected int countCategory() {
        return mCategory.size();
    }

    protected int categoryMatch(String _category) {
        return arrayMatch(mCategory, _category);
    }

    public void addLinkType(int _linkType) {

        // Selector 0 adds all four groups, the same as calling addCategory with 0, 1, 2 and 3 in
        // turn, for 34 classes; any other value adds nothing. Calling it after addCategory(0)
        // lists each connect class twice.
        switch(_linkType) {

            case 0:
                addCommandConnect();
                addCommandFaderBalance();
                addCommandSubwoofer();
                addCommandPosition();
                break;

            default:
                break;
        }
    }

    protected int countLinkType() {
        return mLinkType.size();
    }

    protected int linkTypeMatch(String _linkType) {
        return arrayMatch(mLinkType, _linkType);
    }

    public void addStatus(int _status) {

        // Selector 0 adds all five status keys, and 1 through 5 add one each, in the order of the
        // constants above; other values are ignored. Repeats are kept, so addStatus(0) followed by
        // addStatus(2) makes statusMatch(CONNECT_STATUS) return 2.
        switch(_status) {
            case 0 :
                mStatus.add(BIND_STATUS);
                mStatus.add(CONNECT_STATUS);
                mStatus.add(ACCEPT_STATUS);
                mStatus.add(CONNECT_DEVICE);
                mStatus.add(SPP_CONNECT_STATUS);
                break;

            case 1 :
                mStatus.add(BIND_STATUS);
                break;

            case 2 :
                mStatus.add(CONNECT_STATUS);
                break;

            case 3 :
                mStatus.add(ACCEPT_STATUS);
                break;

            case 4 :
                mStatus.add(CONNECT_DEVICE);
                break;

            case 5 :
                mStatus.add(SPP_CONNECT_STATUS);
                break;

            default:
                break;
        }

    }

    /**
     * Gets status from specified position
     * @param _position index
     * @return Status string
     */
    public String getStatus(int _position) {
        // Same bounds rule as getCommand: _position must be 0 to countStatus() - 1.
        return mStatus.get(_position);
    }

    /**
     * @return Number of added statuses
     */
    public int countStatus() {
        return mStatus.size();
    }

    public int statusMatch(String _status) {
        return arrayMatch(mStatus, _status);
    }

    /**
     * Counts entries equal to _input by String.equals. Entries added by addStatus are never null,
     * so a null _input returns 0 for the status list.
     */
    private int arrayMatch(ArrayList<String> _reserve, String _input) {

        int result = 0;

        for(String listItem : _reserve) {

            if (listItem.equals(_input)) {
                result++;
            }
        }

        return result;
    }

    /**
     * Adds the connect group in a fixed order, so on a fresh filter addCategory(0) leaves
     * EVCommandConnectSessionStart.class at getCommand(0) and
     * EVCommandConnectRetPositionCapability.class at getCommand(12).
     */
    private void addCommandConnect() {
        // connect
        addCommand(EVCommandConnectSessionStart.class);
        addCommand(EVCommandConnectGetProtocolInfo.class);
        addCommand(EVCommandConnectRetProtocolInfo.class);
        addCommand(EVCommandConnectGetDeviceInfo.class);
        addCommand(EVCommandConnectRetDeviceInfo.class);
        addCommand(EVCommandConnectGetSupportContent.class);
        addCommand(EVCommandConnectRetSupportContent.class);
        addCommand(EVCommandConnectGetFaderBalanceCapability.class);
        addCommand(EVCommandConnectRetFaderBalanceCapability.class);
        addCommand(EVCommandConnectGetSubwooferCapability.class);
        addCommand(EVCommandConnectRetSubwooferCapability.class);
        addCommand(EVCommandConnectGetPositionCapability.class);
        addCommand(EVCommandConnectRetPositionCapability.class);

    }

    /**
     * Seven classes, appended after whatever the list already holds; after addLinkType(0) on a
     * fresh filter they occupy positions 13 to 19.
     */
    private void addCommandFaderBalance() {
        // fader/balance
        addCommand(EVCommandFaderBalanceGetStatus.class);
        addCommand(EVCommandFaderBalanceRetStatus.class);
        addCommand(EVCommandFaderBalanceNotifyStatus.class);
        addCommand(EVCommandFaderBalanceGetParam.class);
        addCommand(EVCommandFaderBalanceRetParam.class);
        addCommand(EVCommandFaderBalanceSetParam.class);
        addCommand(EVCommandFaderBalanceNotifyParam.class);

    }

    /**
     * After addLinkType(0) on a fresh filter, this group fills positions 20 to 26.
     */
    private void addCommandSubwoofer() {
        // subwoofer
        addCommand(EVCommandSubwooferGetStatus.class);
        addCommand(EVCommandSubwooferRetStatus.class);
        addCommand(EVCommandSubwooferNotifyStatus.class);
        addCommand(EVCommandSubwooferGetParam.class);
        addCommand(EVCommandSubwooferRetParam.class);
        addCommand(EVCommandSubwooferSetParam.class);
        addCommand(EVCommandSubwooferNotifyParam.class);
    }

    /**
     * After addLinkType(0) on a fresh filter, this group fills positions 27 to 33, the end of the
     * 34-entry list.
     */
    private void addCommandPosition() {
        // Position
        addCommand(EVCommandPositionGetStatus.class);
        addCommand(EVCommandPositionRetStatus.class);
        addCommand(EVCommandPositionNotifyStatus.class);
        addCommand(EVCommandPositionGetParam.class);
        addCommand(EVCommandPositionRetParam.class);
        addCommand(EVCommandPositionSetParam.class);
        addCommand(EVCommandPositionNotifyParam.class);
    }


}
