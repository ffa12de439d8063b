/*
 * Wraps android.util.Log behind two static switches. A nonzero suppressed silences every method;
 * it starts at 1, so nothing is logged until it is set to 0. Otherwise logLevel is compared with
 * each method's threshold. The untagged methods take their tag from the calling file by looking a
 * fixed depth up the stack trace.
 */
package app.log;

import android.util.Log;

public class DebugLog {

    public static int suppressed = 1;
    /**
     * Errors are logged only while this is at most 4, warnings at most 3 and debug output at most
     * 1.
     */
    public static int logLevel = 0;

    // Stack index 3 is the method that called this helper.
    public synchronized static String currentMethodName(){
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    public synchronized static String currentFileName(){
        return Thread.currentThread().getStackTrace()[3].getFileName();
    }

    // Stack index 4 is the caller of the logging method that uses this helper.
    private synchronized static String callerMethodName(){
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }

    private synchronized static String callerFileName(){
        return Thread.currentThread().getStackTrace()[4].getFileName();
    }

    /**
     * The stack depth of 4 holds only when callerFileName is called directly from this method.
     * Wrapping it in another helper would shift the frame and give the wrong tag. Every method
     * here shares the class lock, so calls from different threads run one at a time.
     */
    public static synchronized void error(String msg) {
        if ((suppressed!=0) || (logLevel>4))
            return;
        Log.e(callerFileName(), msg);
    }

    public static synchronized void errorTagged(String tag , String msg, Throwable tr) {
        if ((suppressed!=0) || (logLevel>4))
            return;
        Log.e( tag , msg,tr);
    }

    public static synchronized void warn(String msg) {
        if ( (suppressed!=0) || (logLevel>3))
            return;
        Log.w(callerFileName(), msg);
    }

    public static synchronized void warnTagged(String tag , String msg) {
        if ((suppressed!=0) || (logLevel>3))
            return;
        Log.w(tag, msg);
    }

    /**
     * Logs the caller's method name under the caller's file name as the tag, so no message is
     * needed.
     */
    public static synchronized void debugCaller() {
        if ((suppressed!=0) || (logLevel>1))
            return;
        Log.d(callerFileName(), callerMethodName());
    }

    public static synchronized void debug(String msg) {
        if ( (suppressed!=0) ||(logLevel>1))
            return;
        Log.d(callerFileName(), msg);
    }

    public static synchronized void debugTagged(String tag , String msg) {
        if ( (suppressed!=0) || (logLevel>1))
            return;
        Log.d(tag, msg);
    }
}
