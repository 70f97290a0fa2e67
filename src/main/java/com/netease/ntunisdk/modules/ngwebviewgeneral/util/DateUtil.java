package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** The time stamp in front of each log line forwarded to the game, e.g. "[2024-01-31 08:15:02.123]". */
    public static String getCurrentFormattedTimeOfLog() {
        return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "]";
    }
}
