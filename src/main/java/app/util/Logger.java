/*
 * Gates android.util.Log output behind two static values. init enables logging only when the app's
 * ApplicationInfo carries the debuggable flag. Each call then prints only if level is no higher
 * than that method's cutoff: 1 for debug, 2 for info, 3 for warnings and 4 for errors. Five
 * methods tag entries with the calling code's file name, while logInfo and the two tagged variants
 * take the tag as an argument. Every method holds the Logger.class lock.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class Logger {
    /**
     * 1 silences every method and 0 lets them through; it starts at 1, so nothing prints before
     * init finds a debuggable build.
     */
    public static int disabled = 1;
    /**
     * Defaults to 0, which passes every cutoff; set to 3, debug and info calls are dropped while
     * warnings and errors still print.
     */
    public static int level;
    /**
     * Picks which arrow the direction-label methods return; at true, directionLabel gives APP<-ACC
     * and reverseDirectionLabel gives APP->ACC.
     */
    private static boolean forward = true;

    /**
     * Reads the file name at fixed depth 4 of the current stack trace, so it names the intended
     * frame only when called straight from one of the logging methods here; an added wrapper layer
     * shifts the result.
     */
    private static synchronized String callerFileName() {
        String fileName;
        synchronized (Logger.class) {
            fileName = Thread.currentThread().getStackTrace()[4].getFileName();
        }
        return fileName;
    }

    public static synchronized String directionLabel() {
        String str;
        synchronized (Logger.class) {
            if (forward) {
                str = "APP<-ACC";
            } else {
                str = "APP->ACC";
            }
        }
        return str;
    }

    public static synchronized String reverseDirectionLabel() {
        String str;
        synchronized (Logger.class) {
            if (forward) {
                str = "APP->ACC";
            } else {
                str = "APP<-ACC";
            }
        }
        return str;
    }

    /**
     * Resets disabled and level before the check, so each call rebuilds the state from the package
     * and undoes earlier changes. API 33 and later use the ApplicationInfoFlags overload and older
     * releases use the int form; a NameNotFoundException leaves logging off.
     */
    public static synchronized void init(Context context) {
        synchronized (Logger.class) {
            disabled = 1;
            level = 0;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= 33 ? packageManager.getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(0L)) : packageManager.getApplicationInfo(context.getPackageName(), 0);
                // Logging is only enabled for debuggable builds
                if ((applicationInfo.flags & 2) == 2) {
                    disabled = 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    public static synchronized void logDebug(String str) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 1) {
                    Log.d(callerFileName(), str);
                }
            }
        }
    }

    public static synchronized void logInfo(String str, String str2) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 2) {
                    Log.i(str, str2);
                }
            }
        }
    }

    public static synchronized void logWarn(String str) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 3) {
                    Log.w(callerFileName(), str);
                }
            }
        }
    }

    public static synchronized void logWarnThrowable(Throwable th) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 3) {
                    Log.w(callerFileName(), "", th);
                }
            }
        }
    }

    public static synchronized void logError(String str) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 4) {
                    Log.e(callerFileName(), str);
                }
            }
        }
    }

    public static synchronized void logDebugTagged(String str, String str2) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 1) {
                    Log.d(str, str2);
                }
            }
        }
    }

    public static synchronized void logWarnTagged(String str, String str2) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 3) {
                    Log.w(str, str2);
                }
            }
        }
    }

    public static synchronized void logErrorThrowable(Throwable th) {
        synchronized (Logger.class) {
            if (disabled == 0) {
                if (level <= 4) {
                    Log.e(callerFileName(), "", th);
                }
            }
        }
    }
}
