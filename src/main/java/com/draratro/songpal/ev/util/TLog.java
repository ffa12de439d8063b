/*
 * Static helpers that forward each call unchanged to the matching app.log.DebugLog method,
 * including the caller-only, tagged and throwable forms; getSimpleName and getMethodName hand back
 * DebugLog's current file and method names.
 */
package com.draratro.songpal.ev.util;

import app.log.DebugLog;

/**
 * The older tree's logger, kept under its name; it writes through app.log.DebugLog.
 */
public final class TLog {
    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private TLog() {
    }

    public static void d() {
        DebugLog.debugCaller();
    }

    public static void d(String msg) {
        DebugLog.debug(msg);
    }

    public static void d(String tag, String msg) {
        DebugLog.debugTagged(tag, msg);
    }

    public static void e(String msg) {
        DebugLog.error(msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        DebugLog.errorTagged(tag, msg, tr);
    }

    public static void w(String msg) {
        DebugLog.warn(msg);
    }

    public static String getSimpleName() {
        return DebugLog.currentFileName();
    }

    public static String getMethodName() {
        return DebugLog.currentMethodName();
    }
}
