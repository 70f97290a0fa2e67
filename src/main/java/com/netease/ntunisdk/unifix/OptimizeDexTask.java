/*
 * Resolves the new APK path from the UniFixUtils directory plus the new_apk_name property and
 * makes sure an optimize_dex directory exists under the app's files dir. It then starts
 * DexOptimizer with a listener that keeps this task so it can reach its handler and targetDir.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;

final class OptimizeDexTask implements Runnable {
    final UniFixBase.SplitApkFinishHandler handler;
    final String targetDir;

    OptimizeDexTask(UniFixBase.SplitApkFinishHandler handler, String targetDir) {
        this.handler = handler;
        this.targetDir = targetDir;
    }

    @Override
    public final void run() {
        try {
            String newApkDir = UniFixUtils.getNewApkDir((Context) this.handler.contextRef.get()) + File.separator + ShareFunc.getPropStr("new_apk_name");
            // The context must be an Activity here; a failed cast or a null context throws an
            // Exception, which the catch below handles.
            String optDexDirPath = ((Activity) this.handler.contextRef.get()).getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
            File optDexDir = new File(optDexDirPath);
            if (!optDexDir.exists()) {
                optDexDir.mkdirs();
            }

            DexOptimizer.optimize((Context) this.handler.contextRef.get(), new File(newApkDir), optDexDir, new DexOptimizeListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            UniFixLog.error("UniFixBase", "splitApkFinish startDex2Oat IOException : " + e.getMessage());
            // Any Exception during setup ends the flow with UPDATE_FINISHED instead of continuing
            // after optimization.
            UniFixBase.SplitApkFinishHandler.finishWithCode(handler, ShareCallbackCode.UPDATE_FINISHED);
        }
    }
}
