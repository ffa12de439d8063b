/*
 * Holds database name and version constants and maps booleans to and from the integers 1 and 0.
 */
package com.draratro.songpal.ev.util;

public class DataBaseUtil
{
    public final static String EVPLUGIN_DATABASE_NAME = "eVPlugin_Database_Name";
    public static final int EVPLUGIN_DB_VERSION = 1;

    private static final int BOOLEAN_TRUE = 1;
    private static final int BOOLEAN_FALSE = 0;

    public static boolean convertValueIntegerToBoolean(final int number)
    {
        // Only 1 reads as true; 0, 2 or -1 read as false.
        return (number == BOOLEAN_TRUE);
    }

    public static int convertValueBooleanToInteger(boolean value)
    {
        return (value == true) ? BOOLEAN_TRUE : BOOLEAN_FALSE;
    }
}
