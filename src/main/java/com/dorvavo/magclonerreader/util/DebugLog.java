/*
 * Static wrappers around android.util.Log. Only the verbose and info paths can print anything, and
 * only through the three-argument form with showMessage set to true. The two-argument forms pass
 * false, so they never print. The debug, warning, error and trace methods do nothing with their
 * arguments.
 */
package com.dorvavo.magclonerreader.util;

import android.util.Log;

public class DebugLog {

    private static final boolean VERBOSE_ENABLED = false;
    private static final boolean DEBUG_ENABLED = true;
    private static final boolean INFO_ENABLED = true;
    private static final boolean WARN_ENABLED = true;
    private static final boolean ERROR_ENABLED = true;
    private static final boolean TRACE_ENABLED = true;
    private static final boolean ASSERT_ENABLED = true;

    public static void logVerbose(String tag, String message){
        logVerbose(tag, message, false);
    }

    public static void logVerbose(String tag, String message, boolean showMessage){
        // A null message is dropped here because Log would not accept it.
        if(message != null && showMessage) {
            Log.v(tag, message);
        }
    }

    public static void logDebug(String tag, String message){
    }

    public static void logInfo(String tag, String message){
        logInfo(tag, message, false);
    }

    public static void logInfo(String tag, String message, boolean showMessage){
        if(message != null && showMessage) {
            Log.i(tag, message);
        }
    }

    public static void logWarning(String tag, String message){
    }

    public static void logError(String tag, String message){
    }

    public static void logTrace(String tag, String message){
    }
}
