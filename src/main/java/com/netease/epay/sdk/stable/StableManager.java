/*
 * One process-wide instance installs a default uncaught-exception handler at most once. The
 * handler reports each crash under EP1901, then passes it on to whatever handler was set before.
 * enter is synchronized, so two activities entering together cannot install it twice.
 */
package com.netease.epay.sdk.stable;

import android.app.Activity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.ExceptionUtil;

/**
 * Stability monitor: when the demotion config enables it, crashes are reported before the app's
 * own handler gets them.
 */
public class StableManager {
    private static final StableManager instance = new StableManager();
    /**
     * Once true, this never resets, and no path removes the handler.
     */
    private boolean installed;

    public static StableManager getInstance() {
        return instance;
    }

    public synchronized void enter(Activity activity) {
        // A config that is not loaded yet returns without setting installed, so a later enter can
        // still install.
        if (installed || BaseData.sCfgData == null || BaseData.sCfgData.stabilityMonitor == null
                || !BaseData.sCfgData.stabilityMonitor.enableJavaCrash) {
            return;
        }
        installed = true;
        // The previous handler is captured before replacing it so the chain continues. When there
        // was none, nothing runs after the report.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ExceptionUtil.handleException(e, "EP1901");
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }
}
