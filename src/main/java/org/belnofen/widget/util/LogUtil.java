package org.belnofen.widget.util;

import android.util.Log;

public class LogUtil {

    /**
     * The exception with its stack trace, for the log.
     */
    public static String errorMsg(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
