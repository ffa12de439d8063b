package com.draratro.songpal.ev.linkservice.command;

/**
 * Wire-level byte constants. They are used as case labels in Payload.getCommandType, so they must
 * stay static final with constant initialisers. The (byte) cast is required for 0xFF, since that
 * literal is the int 255 and does not fit a byte unchanged. INIT_VALUE and SEQUENCE_SHOT share
 * 0xFF, so comparing a byte cannot tell them apart. Command codes are grouped by their high
 * nibble: connect 0x00 to 0x0C, fader/balance 0x30 to 0x36, subwoofer 0x40 to 0x46, position 0x50
 * to 0x56. A new code needs a case in Payload.getCommandType, a P_COMMAND value and an in-order
 * entry in Payload's list. Otherwise it decodes as UNKNOWN and getCommandData returns null.
 */
public class ProtocolType {

    /** START_BYTE 	0x3E */
    public static final byte START_BYTE							= (byte)0x3E;
    /** ESC_BYTE 		0x3D */
    public static final byte ESC_BYTE							= (byte)0x3D;
    /** END_BYTE 		0x3C */
    public static final byte END_BYTE							= (byte)0x3C;
    /** ESC_2C_BYTE 	0x2C */
    public static final byte ESC_2C_BYTE					 		= (byte)0x2C;
    /** ESC_2D_BYTE 	0x2D */
    public static final byte ESC_2D_BYTE					 		= (byte)0x2D;
    /** ESC_2E_BYTE 	0x2E */
    public static final byte ESC_2E_BYTE					 		= (byte)0x2E;

    // FlameType
    /** ACK					0x01 */
    public static final byte FLAME_TYPE_ACK							= (byte)0x01;
    /** DATA					0x0A */
    public static final byte FLAME_TYPE_DATA					    = (byte)0x0A;
    /** SHOT					0x1A */
    public static final byte FLAME_TYPE_SHOT		   		 		= (byte)0x1A;

    /** INIT					0xFF */
    public static final byte INIT_VALUE								= (byte)0xFF;
    /** SEQUENCE_SHOT			0xFF */
    public static final byte SEQUENCE_SHOT							= (byte)0xFF;
    /** SEQUENCE_ONE			0x01 */
    public static final byte SEQUENCE_ONE							= (byte)0x01;
    /** SEQUENCE_ZERO			0x00 */
    public static final byte SEQUENCE_ZERO							= (byte)0x00;

    /** EVC_CONNECT_CMD_SESSION_START 0x00 */
    public static final byte EVC_CONNECT_CMD_SESSION_START 		= (byte)0x00;
    /** EVC_CONNECT_GET_PROTOCOL_INFO 0x01 */
    public static final byte EVC_CONNECT_GET_PROTOCOL_INFO 		= (byte)0x01;
    /** EVC_CONNECT_RET_PROTOCOL_INFO 0x02 */
    public static final byte EVC_CONNECT_RET_PROTOCOL_INFO		= (byte)0x02;
    /** EVC_CONNECT_GET_DEVICE_INFO	  0x03 */
    public static final byte EVC_CONNECT_GET_DEVICE_INFO	   	= (byte)0x03;
    /** EVC_CONNECT_RET_DEVICE_INFO	  0x04 */
    public static final byte EVC_CONNECT_RET_DEVICE_INFO	   	= (byte)0x04;
    /** EVC_CONNECT_GET_SUPPORT_CONTENT	  0x05 */
    public static final byte EVC_CONNECT_GET_SUPPORT_CONTENT	   	= (byte)0x05;
    /** EVC_CONNECT_RET_SUPPORT_CONTENT	  0x06 */
    public static final byte EVC_CONNECT_RET_SUPPORT_CONTENT	   	= (byte)0x06;
    /** EVC_CONNECT_GET_FADBAL_CAPABILITY	  0x07 */
    public static final byte EVC_CONNECT_GET_FADBAL_CAPABILITY		= (byte)0x07;
    /** EVC_CONNECT_RET_FADBAL_CAPABILITY	  0x08 */
    public static final byte EVC_CONNECT_RET_FADBAL_CAPABILITY		= (byte)0x08;
    /** EVC_CONNECT_GET_SUBW_CAPABILITY	  0x09 */
    public static final byte EVC_CONNECT_GET_SUBW_CAPABILITY			= (byte)0x09;
    /** EVC_CONNECT_RET_SUBW_CAPABILITY	  0x0A */
    public static final byte EVC_CONNECT_RET_SUBW_CAPABILITY			= (byte)0x0A;
    /** EVC_CONNECT_GET_POS_CAPABILITY	  0x0B */
    public static final byte EVC_CONNECT_GET_POS_CAPABILITY			= (byte)0x0B;
    /** EVC_CONNECT_RET_POS_CAPABILITY	  0x0C */
    public static final byte EVC_CONNECT_RET_POS_CAPABILITY			= (byte)0x0C;

    /** EVC_FADBAL_GET_STATUS		  	0x30 */
    public static final byte EVC_FADBAL_GET_STATUS				= (byte)0x30;
    /** EVC_FADBAL_RET_STATUS		  	0x31 */
    public static final byte EVC_FADBAL_RET_STATUS				= (byte)0x31;
    /** EVC_FADBAL_NOTIFY_STATUS	  	0x32 */
    public static final byte EVC_FADBAL_NOTIFY_STATUS			= (byte)0x32;

    /** EVC_FADBAL_GET_PARAM			0x33 */
    public static final byte EVC_FADBAL_GET_PARAM					= (byte)0x33;
    /** EVC_FADBAL_RET_PARAM			0x34 */
    public static final byte EVC_FADBAL_RET_PARAM					= (byte)0x34;
    /** EVC_FADBAL_SET_PARAM			0x35 */
    public static final byte EVC_FADBAL_SET_PARAM					= (byte)0x35;
    /** EVC_FADBAL_NOTIFY_PARAM		0x36 */
    public static final byte EVC_FADBAL_NOTIFY_PARAM				= (byte)0x36;

    /** EVC_SUBW_GET_STATUS			0x40 */
    public static final byte EVC_SUBW_GET_STATUS					= (byte)0x40;
    /** EVC_SUBW_RET_STATUS			0x41 */
    public static final byte EVC_SUBW_RET_STATUS					= (byte)0x41;
    /** EVC_SUBW_NOTIFY_STATUS		0x42 */
    public static final byte EVC_SUBW_NOTIFY_STATUS				= (byte)0x42;
    /** EVC_SUBW_GET_PARAM			0x43 */
    public static final byte EVC_SUBW_GET_PARAM					= (byte)0x43;
    /** EVC_SUBW_RET_PARAM			0x44 */
    public static final byte EVC_SUBW_RET_PARAM					= (byte)0x44;
    /** EVC_SUBW_SET_PARAM			0x45 */
    public static final byte EVC_SUBW_SET_PARAM					= (byte)0x45;
    /** EVC_SUBW_NOTIFY_PARAM		0x46 */
    public static final byte EVC_SUBW_NOTIFY_PARAM				= (byte)0x46;


    /** EVC_POS_GET_STATUS			0x50 */
    public static final byte EVC_POS_GET_STATUS					= (byte)0x50;
    /** EVC_POS_RET_STATUS			0x51 */
    public static final byte EVC_POS_RET_STATUS					= (byte)0x51;
    /** EVC_POS_NOTIFY_STATUS		0x52 */
    public static final byte EVC_POS_NOTIFY_STATUS				= (byte)0x52;
    /** EVC_POS_GET_PARAM			0x53 */
    public static final byte EVC_POS_GET_PARAM					= (byte)0x53;
    /** EVC_POS_RET_PARAM			0x54 */
    public static final byte EVC_POS_RET_PARAM					= (byte)0x54;
    /** EVC_POS_SET_PARAM			0x55 */
    public static final byte EVC_POS_SET_PARAM					= (byte)0x55;
    /** EVC_POS_NOTIFY_PARAM		0x56 */
    public static final byte EVC_POS_NOTIFY_PARAM				= (byte)0x56;
}
