/*
 * Writes an error-level log line prefixed with the caller's class and method name.
 */
package com.norritec.misc;

import android.util.Log;

/**
 * Trace logger: logs the calling class and method followed by msg.
 */
public class Logout {
    public static void e(String tag, String msg) {
        // element 0 is this method, element 1 its caller
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(tag, caller.getClassName() + "." + caller.getMethodName() + "() " + msg);
    }
}
