/*
 * Runs emulator detection on request through extendFunc. "startEmulatorDetect" copies a game id,
 * an id and flags into one shared static Flagclass instance and starts it. A thread then waits up
 * to waittime seconds for its Detectfinish semaphore before sending the result JSON through
 * extendFuncCall and storing the result in EmulatorDetectResult. "GetEmulatorResult" sends the
 * current result JSON without waiting.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ybuax.Flagclass;
import com.netease.ybuax.UniNetProxyJni;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

//for detection
public class Sdkybuaxwny extends SdkBase{
    private static final String CHANNEL = "ybuaxwny";
    private static final String VER = "1.8.0";
    private static final String TAG = "Sdkybuaxwny";
    private static String debugtag = "wnydebug";
    /**
     * Static, so the most recently built instance replaces the context kept by earlier ones.
     */
    private static Context context ;
    /**
     * A single instance is shared by every SdkBase instance and both methods, so starting again
     * overwrites the same fields.
     */
    private static Flagclass wnydet = new Flagclass();

    static {
        // The native library loads once, when the class is first loaded. If it cannot be found,
        // the class fails to load before any constructor runs.
        System.loadLibrary("ybuaxz");
    }

    public Sdkybuaxwny(Context context) {
        super(context);
        Sdkybuaxwny.context = context;
        // 启用二道渠道
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        // 禁用支付
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) { }

    @Override
    public String getLoginSession(){ return null; }

    @Override
    public String getLoginUid(){
    	return null;
    }

    @Override
    protected String getUniSDKVersion() {
		return getSDKVersion();
	}

    @Override
    public void init(final OnFinishInitListener listener) {
		// finishInit(0) is sent at once; detection waits until extendFunc asks for it.
		if(null != listener)
			listener.finishInit(0);
    }
    @Override
    public void extendFunc(String arg) {
        try{
            JSONObject json = new JSONObject(arg);
            String methodId = json.optString("methodId");
            if("startEmulatorDetect".equalsIgnoreCase(methodId)) {

                String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID", "");
                // A "nonce" in the request replaces the udid as the id.
                String Uid = json.optString("nonce", SdkMgr.getInst().getUdid());
                boolean useproxy = json.optBoolean("enableNetProxy",false);
                boolean uploadApk = json.optBoolean("uploadapk",false);
                json.optBoolean("onlysetuid",false);
                // waittime is in seconds and defaults to 40.
                int waitingtime = json.optInt("waittime", 40);

                // A missing JF_GAMEID or an empty id aborts with only a log line, so no result
                // callback is ever sent.
                if(TextUtils.isEmpty(jfGameId) || TextUtils.isEmpty(Uid)){
                    UniSdkUtils.e(TAG ,"gameId or id invalid");
                    return;
                }

                // These fields are set before Startybuax so that it sees them; VER is set only
                // afterwards.
                Flagclass.EB = SdkMgr.getInst().getPropInt("EB", 0);
                UniNetProxyJni.useUniNetProxy = useproxy;
                wnydet.uploadapk = uploadApk;
                wnydet.jfGameId = jfGameId;
                wnydet.Uid = Uid;
                wnydet.Startybuax();
                Flagclass.VER = VER;

                // 等待检测完成（最多waitingtime秒）后回调结果
                class ThreadWait extends Thread
                {
                    public void run(){
                        try {
                            // The boolean from tryAcquire is ignored, so after a timeout, e.g. 40
                            // s, whatever result is current is still sent. An interrupt falls into
                            // the catch, and nothing is sent.
                            wnydet.Detectfinish.tryAcquire(waitingtime, TimeUnit.SECONDS);

                            extendFuncCall(wnydet.GetWnyklrieResultJSON());
                            SdkMgr.getInst().setPropInt("EmulatorDetectResult",wnydet.WnyklrieResult);
                        }catch (Exception e){
                            Log.d(debugtag, "Exception : " + e.toString());
                        }
                    }
                }

                ThreadWait tW = new ThreadWait();
                tW.start();
                UniSdkUtils.i(TAG, "triggered");
            }else if ("GetEmulatorResult".equalsIgnoreCase(methodId)) {
                // Sends the current result on a new thread, with no waiting for detection to
                // finish.
                Runnable runnable = new Runnable() {
                    public void run(){
                        try {
                            extendFuncCall(wnydet.GetWnyklrieResultJSON());
                        }catch (Exception e){
                            Log.d(debugtag, "Exception : " + e.toString());
                        }
                    }
                };
                new Thread(runnable).start();
            }


        }
        catch (Exception e){
            // Invalid JSON or any other failure is only printed; no callback follows.
            e.printStackTrace();
        }
    }

    @Override
	public void login() {
		
	}

	@Override
	public void logout() {
		
	}

    @Override
    public void openManager() {

    }

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public void upLoadUserInfo() {
		
	}
}
