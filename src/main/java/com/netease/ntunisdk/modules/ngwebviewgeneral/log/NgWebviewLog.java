/*
 * Static logging facade for the web view module. Every method returns at once when the shared
 * isDebug flag is off. Otherwise, if isIndependentWebview is set and NgWebView.getInst() and its
 * callback both exist, a timestamped, level-tagged copy goes to the callback's log method. The
 * message is then written to Android's Log under the caller's tag. Overloads with arguments format
 * through createMsg for Log and createIWMsg for the callback.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.DateUtil;

public final class NgWebviewLog {
    private static final String TAG = "UniSDK NgWebviewLog";

    /**
     * 调试日志开关
     */
    public static boolean isDebug = true;

    /**
     * When true, messages are also mirrored to the NgWebView callback, if one exists at the time
     * of the call.
     */
    public static boolean isIndependentWebview = false;

    public static void d(String tag, String msg) {
        if(!isDebug){
            return;
        }

        // Each link of the chain is null-checked, so logging before the instance or its callback
        // exists just skips the copy and still reaches Log.
        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("d", msg));
        }
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("d", msg, args));
        }
        Log.d(tag, createMsg(msg, args));
    }

    public static void w(String tag, String msg) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("w", msg));
        }
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("w", msg, args));
        }
        Log.w(tag, createMsg(msg, args));
    }

    public static void e(String tag, String msg) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("e", msg));
        }
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("e", msg, args));
        }
        Log.e(tag, createMsg(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("i", msg, args));
        }
        Log.i(tag, createMsg(msg, args));
    }

    public static void i(String tag, String msg) {
        if(!isDebug){
            return;
        }

        if (isIndependentWebview && NgWebView.getInst() != null && NgWebView.getInst().getWebViewCallback() != null){
            NgWebView.getInst().getWebViewCallback().log(createIWMsg("i", msg));
        }
        Log.i(tag, msg);
    }

    /**
     * With no arguments the message is returned untouched, so a literal percent sign is not read
     * as a format specifier; with arguments, createMsg("load %s", "a") gives "load a".
     */
    private static String createMsg(String msg, Object... args) {
        String formattedMsg;
        if (args.length == 0){
            formattedMsg = msg;
        } else {
            formattedMsg = String.format(msg, args);
        }
        return formattedMsg;
    }

    /**
     * Builds the callback line as timestamp, [UniSDK], an optional level tag, a space and the
     * message; for example level "e" with "fail %d" and 3 gives "<time>[UniSDK][ERROR] fail 3".
     */
    private static String createIWMsg(String logLevel, String msg, Object... args) {
        StringBuffer IWMsg = new StringBuffer(DateUtil.getCurrentFormattedTimeOfLog()+ "[UniSDK]");
        // Only "e" and "w" get a tag; "d" and "i" messages carry no level marker.
        if ("e".equals(logLevel)){
            IWMsg.append("[ERROR]");
        } else if("w".equals(logLevel)){
            IWMsg.append("[WARNING]");
        }
        IWMsg.append(" ");
        // Null or empty args leave msg as is, matching createMsg's rule for the Log output.
        IWMsg.append(args == null || args.length == 0? msg: String.format(msg, args));
        return IWMsg.toString();
    }
}
