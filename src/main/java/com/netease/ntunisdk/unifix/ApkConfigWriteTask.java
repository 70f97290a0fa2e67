/*
 * After preparing the APK files in targetDir, writes the stored config_info_str property into an
 * info file there and moves the handler to its next step. If a pre-download happened with no
 * online version check, it writes unifixPreDownload.info and finishes with UPDATE_FINISHED.
 * Otherwise it writes unifixApkConfig.info, signals that config is ready, and either starts the so
 * fix or finishes setup.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.FileUtil;
import com.netease.ntunisdk.unifix.util.SoFixHelper;
import com.netease.ntunisdk.unifix.util.SoFixSupport;
import com.netease.ntunisdk.unifix.util.UniFixLog;

final class ApkConfigWriteTask implements Runnable {
    final String targetDir;
    final UniFixBase.SplitApkFinishHandler handler;
    
    ApkConfigWriteTask(UniFixBase.SplitApkFinishHandler handler, String targetDir) {
        this.handler = handler;
        this.targetDir = targetDir;
    }
    
    @Override
    public final void run() {
        UniFixBase.SplitApkFinishHandler.prepareApkFiles(handler, targetDir);
        // 未曾联网获取过版本信息的情况下
        if (ShareFunc.getPropInt("pre_download", 0) == 1
                && ShareFunc.getPropInt("online_status", 0) == 0) {
            UniFixLog.info("UniFixBase", "write unifixPreDownload.info file");
            FileUtil.writeFile(targetDir, "unifixPreDownload.info",
                    ShareFunc.getPropStr("config_info_str", ""));
            UniFixBase.SplitApkFinishHandler.finishWithCode(handler, ShareCallbackCode.UPDATE_FINISHED);
            return;
        }

        UniFixLog.info("UniFixBase", "write unifixApkConfig.info file");
        FileUtil.writeFile(targetDir, "unifixApkConfig.info",
                ShareFunc.getPropStr("config_info_str", ""));
        
        // Defaults to -1, so an absent flag takes the finishSetup path.
        int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
        UniFixLog.info("UniFixBase", "isSoFixFlag: " + isSoFixFlag);
        
        // Called before the so fix decision, so it runs whichever branch follows.
        UniFixBase.SplitApkFinishHandler.notifyConfigReady(handler);
        if (isSoFixFlag == 1 && SoFixSupport.isSupported()) {
            SoFixHelper so = new SoFixHelper((Context) handler.contextRef.get());
            so.start(targetDir, null, handler, handler.soFixArg);
        } else {
            UniFixBase.SplitApkFinishHandler.finishSetup(handler, true);
        }
    }
}
