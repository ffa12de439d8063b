package com.draratro.songpal.ev.linkservice.util;

import android.content.Context;

import app.util.Logger;

/**
 * The older link-service tree's logger, kept under its name; it writes through app.util.Logger.
 */
public final class TLog {
    private TLog() {
    }

    public static void setLog(Context context) {
        Logger.init(context);
    }

    public static void d(String msg) {
        Logger.logDebug(msg);
    }

    public static void e(String msg) {
        Logger.logError(msg);
    }

    public static void e(Throwable tr) {
        Logger.logErrorThrowable(tr);
    }

    public static void w(Throwable tr) {
        Logger.logWarnThrowable(tr);
    }
}
