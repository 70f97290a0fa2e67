/*
 * Frame-producer contract the ticker drives: start, initialize, drawFrame each tick, then stop.
 */
package com.netease.cc.capture.source;

import android.os.Handler;

// Capture定义
public interface FrameSource {
    // 初始化，渲染线程触发
    int initialize(Handler poster, int cx, int cy, int px, int py);

    // 开启
    int start();

    int drawFrame();

    // 停止，视频线程触发
    int stop();
}
