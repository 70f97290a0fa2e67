/*
 * Runs capture and encoding on one HandlerThread, clocked by messages the handler posts to itself.
 * start3 creates the thread and posts message 0, which starts the source and the encoder and
 * initializes the source with this handler. Message 1 then reposts itself every 1000/frameRate ms;
 * each tick clears the viewport, has the source draw and has the encoder encode. Message 2 tears
 * everything down and quits the thread, and message 3 asks the encoder for a key frame. All source
 * and GL calls therefore run on that single thread.
 */
package com.netease.cc.capture.source;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.EncoderListener;
import com.netease.cc.RecordConfig;
import com.netease.cc.encode.EncoderFactory;
import com.netease.cc.video.encoder.VideoEncoder;
import com.netease.cc.utils.Logger;

import lombok.SneakyThrows;

// 视频Ticker
public class VideoTicker {
    private HandlerThread thread = null;
    private TickHandler handler = null;
    private int width;
    private int height;
    private int cropX;
    private int cropY;
    private int frameRate;
    private int bitRate;
    private int gopSize;

    private RecordConfig config = null;
    private FrameSource source;
    private VideoEncoder encoder = null;

    private long startTime;
    private int textureId;
    private int hFlip;
    private int vFlip;
    private int rotation;

    // Capture Encode Thread
    private class TickHandler extends Handler {
        /**
         * Delay between ticks in ms; it stays 30 until startCapture derives it from frameRate.
         */
        private int frameInterval = 30;

        TickHandler(Looper looper) {
            super(looper);
        }

        private void  startCapture() {
            Logger.info("VideoTicker", "[VideoTicker] Thread Start， Start Video Capture And Encode");

            try {
                // 分别初始化截屏和编码
                source.start();
                encoder.start(width, height, frameRate, bitRate, gopSize, startTime);
                source.initialize(this, cropX, cropY, width, height);

                // 尝试按频率帧率摄制
                this.frameInterval = 1000 / frameRate;
                handler.obtainMessage(1).sendToTarget();
            } catch (Throwable ex) {
                // After any failure the first tick is never posted, so the thread idles until
                // stop.
                Logger.error("VideoTicker", "Video Capture Start Fail " + ex.toString());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开启，开始二次递归
                case 0: {
                    startCapture();
                    break;
                }

                // 帧时钟到，开启编码流程
                case 1: {
                    // stop clears the outer handler field after posting message 2, which ends the
                    // tick loop here.
                    if (handler == null) {
                        return;
                    }

                    // 下一次调用
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, this.frameInterval);

                    GLES20.glViewport(0, 0, width, height);
                    // Any area the source does not cover is left as red with zero alpha.
                    GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // RenderThread: 画帧
                    source.drawFrame();

                    // 编码当前帧
                    encoder.encodeFrame();
                    break;
                }

                // 停止
                case 2: {
                    // 清除消息队列
                    removeCallbacksAndMessages(null);

                    // 停止抓取
                    source.stop();

                    // 停止编码
                    encoder.stop();

                    // 关闭线程
                    thread.quitSafely();

                    Logger.info("VideoTicker", "[VideoTicker] Thread Quit, Stop Video Capture And Encode");
                    break;
                }

                case 3:
                    // Posted by pause; it requests a key frame from the encoder.
                    encoder.requestKeyFrame();
                    break;

                default:
                    break;
            }
        }
    }

    @SneakyThrows
    private FrameSource createCapture(RecordConfig config, int type, int cx, int cy) {
        FrameSource capture;

        switch (type) {
            // 游戏OpenGL纹理
            case 1:
                capture = new GameTextureCapture(config, this.textureId, this.hFlip, this.vFlip, this.rotation);
                break;

            // 屏幕录制
            case 2:
                capture = new ScreenCapture(config, cx, cy);
                break;

            // 游戏Vulkan
            case 3:
                capture = new VulkanCapture(config, this.hFlip, this.vFlip, this.rotation);
                break;

            default:
                throw new Exception("Invalid Video Capture");
        }

        return capture;
    }

    public VideoTicker(EncoderListener listener, RecordConfig config, int type, int cx, int cy, int width, int height, int rate, int bitRate, int gopSize, long startTime, int textureId, int hFlip, int vFlip, int rotation) {
        this.config = config;
        this.cropX = cx;
        this.cropY = cy;
        this.width = width;
        this.height = height;
        this.frameRate = rate;
        this.bitRate = bitRate;
        this.gopSize = gopSize;
        this.startTime = startTime;
        this.textureId = textureId;
        this.hFlip = hFlip;
        this.vFlip = vFlip;
        this.rotation = rotation;

        // createCapture reads textureId and the flip fields, so they must be assigned before this
        // line.
        this.source = createCapture(config, type, cx, cy);
        this.encoder = EncoderFactory.createVideoEncoder(listener, config);
    }

    // 开始帧录制
    public int start3() {
        // 停止后，重启
        this.stop();

        Logger.info("VideoTicker", "[VideoTicker] Req Start");

        this.thread = new HandlerThread("VideoTicker");
        this.thread.start();

        this.handler = new TickHandler(this.thread.getLooper());
        // Message 0 runs startCapture on the new thread.
        this.handler.obtainMessage(0).sendToTarget();

        return 0;
    }

    // 停止帧录制， 触发异步销毁
    public int stop() {
        Logger.info("VideoTicker", "[VideoTicker] Req Stop");

        if (this.handler != null) {
            // Teardown runs on the ticker thread; this waits up to 3000 ms for that thread to end
            // and carries on after the timeout either way.
            this.handler.obtainMessage(2).sendToTarget();

            try {
                this.thread.join(3000);
                Logger.info("VideoTicker", "[VideoTicker] Stop Success");
            } catch (InterruptedException ex) {
                Logger.error("VideoTicker", " Video Ticker Stop Exception " + ex.toString());
            }

            // A null handler turns later stop and pause calls into no-ops.
            this.handler = null;
        }

        return 0;
    }

    // 视频暂停
    public int pause() {
        if (this.handler != null) {
            this.handler.obtainMessage(3).sendToTarget();
        }

        return 0;
    }
}
