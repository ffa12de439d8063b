/*
 * Defines the shared action names, extra keys and integer codes for a plug-in connection exchange.
 * A connect request carries the plug-in type, package name and extension data under the keys
 * below, and a connect response carries a result code. The class holds constants only and has no
 * behaviour.
 */
package com.draratro.songpal.explugin;

public class ExternalPluginConnect {
	/**
	 * Action to connect plugin.
	 */
	public static final String ACTION_CONNECT_REQUEST 				= "com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_REQUEST";
	/**
	 * Reply counterpart to the request action; its result code goes under
	 * EXTRA_NAME_CONNECT_PLUGIN_RESULT.
	 */
	public static final String ACTION_CONNECT_RESPONSE 				= "com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE";

	/**
	 * Action to connect plugin type
	 */
	public static final String EXTRA_NAME_CONNECT_PLUGIN_TYPE 			= "com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE";
	/**
	 * Allowed values for the plug-in type extra; no constant covers any other integer.
	 */
	public static final int CONNECT_PLUGIN_TYPE_DJ 								= 0;
	public static final int CONNECT_PLUGIN_TYPE_EV 								= 1;
	
    /**
     * Managing package name of plug-in.
     */
	public static final String EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME 			= "com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME";

    /**
     * Data extension for plug-in.
     */
	public static final String EXTRA_NAME_CONNECT_PLUGIN_EXTENTION_DATA 		= "com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_EXTENTION_DATA";

    /**
     * Result of requesting to connect the plug-in.
     */
	public static final String EXTRA_NAME_CONNECT_PLUGIN_RESULT 				= "com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_RESULT";
	/**
	 * Values for the result extra; only 0 means success, while 1 and 2 separate a failed request
	 * from an unsupported one.
	 */
	public static final int CONNECT_RESULT_TYPE_REQUEST_SUCCESS 				= 0;
	public static final int CONNECT_RESULT_TYPE_REQUEST_FAILD 					= 1;
	public static final int CONNECT_RESULT_TYPE_NOT_SUPPORTED 					= 2;
}
