/*
 * Wraps RecordLib behind the ICCRecord interface, and keeps an idle or ready flag so that a
 * repeated init is skipped. Init stores the caller's callback in EventCallback.callback, builds a
 * deviceInfo JSON object with a hashed device id, merges it into the caller's config and hands the
 * result to RecordLib.Init. Only a zero result moves the flag to ready, and uninit moves it back.
 * The other methods forward to RecordLib, except voice pushes, which go to the CaptureMgr
 * singleton when one exists.
 */
package com.netease.cc;

import android.os.Build;

import com.netease.cc.capture.CaptureMgr;
import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.EventCallback;
import com.netease.cc.utils.Logger;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CCRecord implements ICCRecord {
    // sdk 版本
    private static int sdkVersion = 20001;

    // Interface Status
    private static int idleState = 0;        // 未进入初始化状态
    private static int readyState = 1;       // 已经进入初始化状态
    /**
     * This flag is read only in ccGameRecordInit. It is set to ready after a successful
     * RecordLib.Init and back to idle in ccGameRecordUnInit.
     */
    private AtomicInteger state = new AtomicInteger(idleState);

    // 由 SHA-1 十六进制串拼成 UUID 样式的设备 id
    private String generateDeviceId() {
        // The id depends only on these three build fields, so every init on the same device
        // produces the same id.
        String string = Build.ID + Build.MODEL + Build.HOST;
        String hexStr = sha1Hex(string);
        // SHA-1 gives 20 bytes, which is 40 hex characters. They are cut into groups of 8, 4, 4, 4
        // and the remaining 20, so the last group is longer than a real UUID's.
        return hexStr.substring(0, 8) + "-" + hexStr.substring(8, 12) + "-"
                + hexStr.substring(12, 16) + "-" + hexStr.substring(16, 20) + "-"
                + hexStr.substring(20);
    }

    @Override
    public int ccGameRecordInit(String jsonConf, CCGameRecordCallback callback) {
        // Once ready, this returns 0 without touching the config or replacing the stored callback.
        if(state.get() == readyState) return 0;
        // The callback is stored before anything can fail, so it stays set even when init returns
        // an error.
        EventCallback.callback = callback;
         try {
            Logger.setLogLevel(1);
            String dId = generateDeviceId();
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("system", "android");
            deviceInfo.put("sys_version", Build.VERSION.RELEASE);
            deviceInfo.put("device", Build.MODEL);
            deviceInfo.put("device_id", dId);
            deviceInfo.put("mac", "-2");
            deviceInfo.put("sdk_version", String.valueOf(sdkVersion));
            deviceInfo.put("sdk_build", String.valueOf(sdkVersion));
            deviceInfo.put("client_no", dId);
            // Malformed JSON throws here and is caught below, so the call returns -1001.
            JSONObject conf = new JSONObject(jsonConf);
            // This replaces any deviceInfo key the caller already put in the config.
            conf.put("deviceInfo", deviceInfo);
            int ret = RecordLib.Init(conf.toString());

            // A nonzero RecordLib code is passed back unchanged and the flag stays idle, so a
            // later init call tries again.
            if(ret != 0) {
                Logger.error("CCRecord", "CCGameRecordInit Failed "+ ret);
                return ret;
            }

            state.set(readyState);
            Logger.info("CCRecord", "CCGameRecordInit Success, SDK Version is "+ sdkVersion);
            return 0;
        } catch (Throwable throwable) {
            Logger.error("CCRecord", throwable.toString());
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_UNKNOWN_ERROR;
        }

    }

    @Override
    public int ccGameRecordExecuteCommand(String command) {
        Logger.info("CCRecord", "ccGameRecordExecuteCommand- " + command);
        return RecordLib.Command(command);
    }

    @Override
    public void ccGameRecordPushGameVoice(ByteBuffer pcm, int length) {
        // When there is no CaptureMgr instance, the pushed PCM is dropped with no error.
        if(CaptureMgr.GetInstance() != null) {
            CaptureMgr.GetInstance().ccGameRecordPushGameVoice(pcm, length);
        }
    }

    @Override
    public void ccGameRecordPushGameVoice(byte[] pcm, int length){
        if(CaptureMgr.GetInstance() != null) {
            // ByteBuffer.wrap shares the caller's array and does not copy it.
            CaptureMgr.GetInstance().ccGameRecordPushGameVoice(ByteBuffer.wrap(pcm),length);
        }
    }

    @Override
    public int ccGameRecordStartCapture(String jsonConf, RecordConfig conf) {
        return RecordLib.StartCapture(jsonConf, conf);
    }

    @Override
    public int ccGameRecordStartRecord(String jsonParam) {
        Logger.info("CCRecord", "ccGameRecordStartRecord: jsonParam:" + jsonParam);
        return RecordLib.StartRecord(jsonParam);
    }

    @Override
    public void ccGameRecordStop(Constants.GameRecordType type) {
        // The enum is sent as its number, for example Highlight_Record becomes 1.
        RecordLib.StopRecord(type.getValue());
    }

    @Override
    public void ccGameRecordUnInit() {
        // The flag is reset first, so the next init goes through the full setup again.
        state.set(idleState);
        RecordLib.UnInitRecord();
        Logger.info("CCRecord", "ccGameRecordUnInit Success");
    }

    public int getVersion() {
        return sdkVersion;
    }

    private String sha1Hex(String text) {
        String result = null;
        try {
            MessageDigest e = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset.
            byte[] digest = e.digest(text.getBytes());

            StringBuilder sb = new StringBuilder();

            for (byte a : digest) {
                // %02x prints each signed byte as two unsigned hex digits, so -1 becomes "ff" and
                // 10 becomes "0a".
                sb.append(String.format("%02x", a));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
