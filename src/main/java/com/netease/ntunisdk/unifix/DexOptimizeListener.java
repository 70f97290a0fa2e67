/*
 * Receives DexOptimizer callbacks for the task's APK: it logs timings, records optimized files
 * that land under optimize_dex, and reports split_optimize progress at 100. Both success and
 * failure hand control back through continueAfterDexOptimize with the task's handler and
 * targetDir, so the update flow goes on whatever the outcome.
 */
package com.netease.ntunisdk.unifix;

import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.FileUtil;
import com.netease.ntunisdk.unifix.util.ProgressReporter;
import com.netease.ntunisdk.unifix.util.UniFixLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DexOptimizeListener implements DexOptimizer.Listener {
    final OptimizeDexTask task;
    /**
     * Set in onStart and read by both result callbacks to log elapsed milliseconds; as a single
     * field it holds only the latest start.
     */
    long startTime;

    DexOptimizeListener(OptimizeDexTask task) {
        this.task = task;
    }

    @Override
    public final void onStart(File dexFile) {
        this.startTime = System.currentTimeMillis();
        UniFixLog.info("UniFixBase", "onStart : start to parallel optimize dex | size : " + dexFile.getPath() + " | " + dexFile.length());
    }

    @Override
    public final void onSuccess(File oldDexFile, File optDexFile) {
        try {
            UniFixLog.info("UniFixBase", "success to parallel optimize dex | opt file | opt file size | use time : " + oldDexFile.getPath() + " | " + optDexFile.getPath() + " | " + optDexFile.length() + " | " + (System.currentTimeMillis() - this.startTime));
            // Matches the directory name that OptimizeDexTask creates, and only the file's name is
            // added to that directory's list.
            if (optDexFile.getPath().contains("optimize_dex")) {
                String fileName = optDexFile.getName();
                UniFixLog.info("UniFixBase", "onSuccess fileName : " + fileName);
                List<String> oatFileList = new ArrayList<>();
                oatFileList.add(fileName);
                FileUtil.updateFileList(optDexFile.getParent(), oatFileList);
            }

            ProgressReporter.report("apk", "split_optimize", 100.0F, null);
            UniFixBase.SplitApkFinishHandler.continueAfterDexOptimize(task.handler, task.targetDir);
        } catch (Throwable e) {
            // If anything throws before continueAfterDexOptimize, that call is never made and the
            // throwable is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(File dexFile) {
        UniFixLog.info("UniFixBase", "fail to parallel optimize dex |  use time : " + dexFile.getPath() + " | " + (System.currentTimeMillis() - this.startTime));
        UniFixBase.SplitApkFinishHandler.continueAfterDexOptimize(task.handler, task.targetDir);
    }
}
