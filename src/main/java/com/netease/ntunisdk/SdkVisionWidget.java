/*
 * Exposes desktop-widget operations through extendFunc. A JSON string carrying methodId, and
 * optionally channel, is parsed and sent to one private handler. The handler checks its required
 * keys and calls WidgetApi with myCtx. It then answers by adding errorCode, errorMsg and any
 * result fields to the same JSON object and passing it to extendFuncCall. init reports a cached
 * DRPF udid once, then bans or allows the widget classes listed in assets, depending on the API
 * level. The class plays no part in login or payment: those overrides return fixed values or do
 * nothing.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.ntunisdk.visionwidget.VWConstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.callback.AddWidgetCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组件管理渠道，无界面，不作为支付、登录渠道
 * 通过extendFunc的methodId调用对应的小组件接口
 */
public class SdkVisionWidget extends SdkBase {

    private static final String VWTAG = "UniSDK SdkVisionWidget";
    public SdkVisionWidget(Context ctx) {
        super(ctx);

        //启用二道渠道
        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        //不处理支付
        this.setPropInt("INNER_MODE_NO_PAY", 1);
    }

    /**
     * finishInit(2) is always delivered when a listener is given, even if the cache flush throws,
     * because the listener call sits outside the try. The widget toggle runs on its own thread, so
     * finishInit can fire before any widget has been banned or allowed.
     */
    @Override
    public void init(final OnFinishInitListener listener) {
        try{
            if(null != myCtx) {
                if(null != SdkMgr.getInst()) {
                    //上报缓存中的drpf数据后清除缓存
                    SharedPreferences sp = myCtx.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
                    // The key is removed whether or not its value was empty, so a stored udid is
                    // reported at most once. If SdkMgr has no instance, the cache is left in place
                    // for a later init.
                    if(sp.contains("drpf_cache_key")){
                        String drpf_udid = sp.getString("drpf_cache_key", null);
                        if(!TextUtils.isEmpty(drpf_udid)){
                            SdkMgr.getInst().DRPF(drpf_udid);
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove("drpf_cache_key");
                        editor.apply();
                    }
                }
            }

            // A null obj means no callback is sent for this call. ban is true below API 31, so
            // SDK_INT 30 bans the listed classes, while 31 or higher allows them.
            disableWidgets(null, Build.VERSION.SDK_INT < 31);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(null != listener) {
            UniSdkUtils.d(VWTAG, "SdkVisionWidget.init: OK");
            listener.finishInit(2);
        }
    }


    /**
     * 读取assets中的小组件类名列表，禁用或启用这些小组件
     */
    private void disableWidgets(final JSONObject obj, final boolean ban) {
        // The asset is read on a new thread, so the caller's thread does not wait on file I/O. The
        // WidgetApi calls are then posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> widgets = new ArrayList<>();

                try {
                    AssetManager am = myCtx.getAssets();
                    // The asset holds one class name per line. Empty lines are skipped and the
                    // rest are trimmed, so a line of only spaces becomes an empty string, which
                    // the check in the UI loop then skips.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(am.open("visionwidget_classname"), "utf-8"));
                    String text;
                    while((text = reader.readLine())!=null) {
                        if(!TextUtils.isEmpty(text))
                            widgets.add(text.trim());
                    }
                    reader.close();

                    //在主线程禁用或启用小组件
                    ((Activity) myCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // One class name that Class.forName cannot load throws and ends
                                // the loop, so later names are not processed. The success callback
                                // below is still sent, because it sits outside this try.
                                for(String item : widgets) {
                                    if(!TextUtils.isEmpty(item)) {
                                        if (ban) WidgetApi.banWidget(myCtx, (Class<?>) Class.forName(item));
                                        else WidgetApi.allowWidget(myCtx, (Class<?>) Class.forName(item));
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            if(null != obj)
                                onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if(null != obj)
                        onCallback(obj, VWConstant.VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public String getChannel() {
        return "visionwidget";
    }

    @Override
    public String getSDKVersion() {
        return "1.1.4";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginSession(){
        // A session is returned only after hasLogin is true; otherwise the fixed string
        // "not_login" is returned.
        if(hasLogin())
            return getPropStr("SESSION");
    	return "not_login";
    }

    @Override
    public String getLoginUid(){
        // An empty string, not null, stands for "not logged in" here, unlike getLoginSession.
        if(!hasLogin())
            return "";

    	return getPropStr("UIN");
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public String getUniSDKVersion() {
        return ""+ getSDKVersion();
    }

    @Override
    public boolean openExitView() {
    	return true;
    }

    @Override
    public void upLoadUserInfo() {

    }

    /**
     * formatResult receives the code, then the whole request object is serialised. Every field the
     * caller sent, such as methodId and channel, is therefore echoed back alongside the results.
     */
    public void onCallback(JSONObject obj, VWConstant.VWExtendCode code) {
        VWConstant.VWExtendCode.formatResult(obj, code);
        extendFuncCall(obj.toString());
    }

    /**
     * 回调结果
     * @param obj
     * @param code
     * @param errorCode
     * @param errorMsg
     */
    public void onCallback(JSONObject obj, VWConstant.VWExtendCode code, int errorCode, String errorMsg, Object... subArgs) {
        // subArgs are read as key/value pairs: ("result", true) puts result=true. An odd trailing
        // element is ignored because the loop stops at length-1; with three elements only the
        // first pair is written. A failed put, including a non-String key, is only logged, and the
        // callback below is still sent.
        try {
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);

            if(null != subArgs && 1 < subArgs.length) {
                for (int i = 0; i < subArgs.length - 1; i += 2)
                    obj.put((String) subArgs[i], subArgs[i + 1]);
            }
        } catch(Throwable err) {
            UniSdkUtils.w(VWTAG, err.getMessage());
        }

        onCallback(obj, code);
    }

    @Override
    public void extendFunc(String args) {
        // Every request is logged in full before parsing.
        UniSdkUtils.d(VWTAG, "extendFunc : " + args);

        boolean isTarget = false;

        try {
            JSONObject json = new JSONObject(args);
            String methodId = json.optString("methodId");
            String channel = json.optString("channel");
            // A non-empty channel marks the request as explicitly addressed. Only such requests
            // get error callbacks for unknown methods or exceptions; requests without a channel
            // fail silently.
            isTarget = !TextUtils.isEmpty(channel);

            //channel不存在，走老方式；channel存在，仍有情况进行老方式；
            //channel存在，必须由魔方进行处理扩展
            if(isTarget && !getChannel().equalsIgnoreCase(channel)) {
                // A request naming another channel is dropped without a reply. The comparison
                // ignores case, so "VisionWidget" is still handled here.
                return;
            }

            // methodId is matched ignoring case, so "setup" and "SETUP" both reach setUp.
            if("setUp".equalsIgnoreCase(methodId)) {
                setUp(json);
            } else if("setLogin".equalsIgnoreCase(methodId)) {
                setLogin(json);
            } else if("setEnv".equalsIgnoreCase(methodId)) {
                setEnv(json);
            } else if("refresh".equalsIgnoreCase(methodId)) {
                refresh(json);
            } else if("isAdded".equalsIgnoreCase(methodId)) {
                isAdded(json);
            } else if("isAddedWithAppId".equalsIgnoreCase(methodId)) {
                isAddedWithAppId(json);
            } else if("banWidget".equalsIgnoreCase(methodId)) {
                // banWidget and allowWidget reuse the init path. Because json is passed in, the
                // SUCCESS callback follows the UI-thread loop.
                disableWidgets(json, true);
            } else if("allowWidget".equalsIgnoreCase(methodId)) {
                disableWidgets(json, false);
            } else if("addWidget2Desktop".equalsIgnoreCase(methodId)) {
                addWidget2Desktop(json);
            } else if("addWidget2DesktopWithRes".equalsIgnoreCase(methodId)) {
                addWidget2DesktopWithRes(json);
            } else if("isShortcutPermissionGranted".equalsIgnoreCase(methodId)) {
                isShortcutPermissionGranted(json);
            } else if("gotoMiuiShortcutPermissionPage".equalsIgnoreCase(methodId)) {
                gotoMiuiShortcutPermissionPage(json);
            } else if(isTarget) {
                //channel不存在的情况，老的代码不处理返回
                //channel存在，不存在的方法名返回错误
                this.onCallback(json, VWConstant.VWExtendCode.NO_EXIST_METHOD, 1, "方法不存在 (channel下methodId不存在)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(VWTAG, "extendFunc exception:" + e.getMessage());

            // The original args are parsed again because json may never have been built. If args
            // itself is not valid JSON, this parse throws as well and nothing is sent.
            if(isTarget) {
                try {
                    this.onCallback(new JSONObject(args), VWConstant.VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * When myCtx is null the code is still SUCCESS, with errorCode 1, so callers must look at
     * errorCode and not only at the code.
     */
    private void gotoMiuiShortcutPermissionPage(JSONObject json) {
        if(null != this.myCtx) {
            WidgetApi.gotoMiuiShortcutPermissionPage(this.myCtx);
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    private void isShortcutPermissionGranted(JSONObject json) {
        if(null != this.myCtx) {
            // The boolean from WidgetApi is returned under the key "result".
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result", WidgetApi.isShortcutPermissionGranted(this.myCtx));
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 小组件添加到桌面，结果通过回调返回
     * @param json
     */
    private void addWidget2DesktopWithRes(final JSONObject json) {
        // Both appId and size are required here, unlike addWidget2Desktop. has() only checks that
        // a key is present, not its type. timeout falls back to 3000 when absent.
        if(!json.has("appId") || !json.has("size")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            // The answer comes later through AddWidgetCallback rather than at once. Either branch
            // writes the appId and size reported by WidgetApi back into the request object and
            // passes resultCode as errorCode.
            WidgetApi.addWidget2DesktopWithRes(this.myCtx, json.optString("appId"), json.optString("size"), json.optLong("timeout", 3000), new AddWidgetCallback() {
                @Override
                public void onSuccess(Context context, String appId, String size, int resultCode, String resultMsg) {
                    UniSdkUtils.d(VWTAG, "AddWidget Success - appId: " + appId + ", size: " + size + ", code: " + resultCode + ", msg: " + resultMsg);
                    
                    try {
                        json.put("appId", appId);
                        json.put("size", size);
                        onCallback(json, VWConstant.VWExtendCode.SUCCESS, resultCode, resultMsg);
                    } catch (Exception e) {
                        UniSdkUtils.e(VWTAG, "Exception in onSuccess: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(Context context, String appId, String size, int resultCode, String resultMsg) {
                    UniSdkUtils.e(VWTAG, "AddWidget Failed - appId: " + appId + ", size: " + size + ", code: " + resultCode + ", msg: " + resultMsg);
                    
                    try {
                        json.put("appId", appId);
                        json.put("size", size);
                        onCallback(json, VWConstant.VWExtendCode.SUCCESS, resultCode, resultMsg);
                    } catch (Exception e) {
                        UniSdkUtils.e(VWTAG, "Exception in onFail: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 小组件添加到桌面
     * @param json
     */
    private void addWidget2Desktop(JSONObject json) {
        // Only appId is required; a missing size reaches WidgetApi as "". Success is reported as
        // soon as the call returns, without any result from the add itself.
        if(!json.has("appId")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            WidgetApi.addWidget2Desktop(this.myCtx, json.optString("appId"), json.optString("size"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 设置环境
     * @param json
     */
    private void setEnv(JSONObject json) {
        // setEnv passes env as a string through optString, whatever JSON type it had.
        if(!json.has("env")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            WidgetApi.setEnv(this.myCtx, json.optString("env"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 设置角色信息
     * @param json
     */
    private void setLogin(JSONObject json) {
        // All three keys are required. Note that WidgetApi.setLogin takes server before roleId.
        if(!json.has("roleId") || !json.has("server") || !json.has("extra")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            WidgetApi.setLogin(this.myCtx, json.optString("server"), json.optString("roleId"), json.optString("extra"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");

            // 设置drpf的config
            try {
                // The DRPF config is built only after the success callback has gone out. Any
                // exception here is ignored, so a config failure never changes the reply. project
                // falls back to XM_GAMEID when UNISDK_DRPF_PROJECT is not set.
                JSONObject extraData = new JSONObject();
                extraData.put("role_id", json.optString("roleId"));
                extraData.put("server", json.optString("server"));
                extraData.put("udid", SdkMgr.getInst().getUdid());
                extraData.put("source", "netease_p1");
                extraData.put("project", SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT", SdkMgr.getInst().getPropStr("XM_GAMEID")));
                extraData.put("type", "widget");
                JSONObject drpfConfigJson = new JSONObject();
                drpfConfigJson.put("extraData", extraData);
                WidgetApi.setConfig(this.myCtx, drpfConfigJson.toString());
            } catch (Exception ignored) {
            }
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 设置初始数据
     * @param json 参数列表
     */
    private void setUp(JSONObject json) {
        // Both domain and gameId must be present before WidgetApi.setUp is called.
        if(!json.has("domain") || !json.has("gameId")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            WidgetApi.setUp(this.myCtx, json.optString("domain"), json.optString("gameId"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
            // The click handler class is registered only on the path where myCtx is set, after
            // setUp has been called.
            WidgetApi.setOnWidgetClickCallback(this.myCtx, OnVisionWidgetClick.class.getName());
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 判断魔方小组件是否已经添加到桌面
     * @param json
     */
    private void isAdded(JSONObject json) {
        // Both server and roleId are required, and the answer is returned as "result".
        if(!json.has("roleId") || !json.has("server")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            boolean isAdded = WidgetApi.isAdded(this.myCtx, json.optString("server"), json.optString("roleId"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result", isAdded);
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 判断指定appId的小组件是否已经添加到桌面
     * @param json
     */
    private void isAddedWithAppId(JSONObject json) {
        if(!json.has("roleId") || !json.has("server") || !json.has("appId")) {
            this.onCallback(json, VWConstant.VWExtendCode.PARAM_ERROR, 1, "参数错误（是否必填、类型错误）");
            return ;
        }

        if(null != this.myCtx) {
            // Same as isAdded, with appId also required and passed last to WidgetApi.
            boolean isAdded = WidgetApi.isAddedWithAppId(this.myCtx, json.optString("server"), json.optString("roleId"), json.optString("appId"));
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result", isAdded);
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    /**
     * 刷新小组件数据
     */
    private void refresh(JSONObject json) {
        // refresh needs no parameters; it updates every widget and reports success right after the
        // call returns.
        if(null != this.myCtx) {
            WidgetApi.refresh(this.myCtx);
            this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        } else this.onCallback(json, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
    }

    @Override
    protected void doSepcialConfigVal(JSONObject arg0) {

    }

    @Override
    public void openManager() {
    }

    @Override
    public void sdkOnResume() {
    }

    @Override
    public void sdkOnStop() {
    }
}
