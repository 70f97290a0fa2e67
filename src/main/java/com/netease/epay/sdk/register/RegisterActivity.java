/*
 * A transparent activity with no UI that runs device registration for the "register" controller
 * and starts SDK-wide services around it. Before the base onCreate, it may force portrait through
 * the shared BaseData.screenOrientation. It then requests the demotion config, and sets up offline
 * packages, the device id, the config query, speed settings, data collection and the
 * RegisterDeviceRequest. The registration result and a back press are sent as BaseEvents to the
 * controller found under the "register" key, which decides what happens next. The config callback
 * later runs delayed tasks, applies rule demotion, checks hosts in debuggable apps and may build a
 * web turbo config.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.brick.dfs.DFSRom;
import com.netease.epay.brick.guard.LogUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.memory.MemoryMonitor;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ISyncCallBack;
import com.netease.epay.sdk.base.qconfig.SdkDmConfigs;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.IPageWithoutUI;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.InitDelayedTaskQueue;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.host.HostChecker;
import com.netease.epay.sdk.messenger.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.stable.StableManager;

import java.util.List;

public class RegisterActivity extends SdkActivity implements IPageWithoutUI {

    private static final Object LOCK = new Object();

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected boolean shouldUnlockScreenOrientation() {
        return true;
    }

    @Override
    public String getControllerAction() {
        return "register";
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 removes the exit animation, so the transparent page closes with no
        // visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to super, so the page closes only if the controller acts on
        // USER_ABORT. If no controller is registered under "register", the press is ignored.
        DeviceRegisterController c = (DeviceRegisterController) ControllerRouter.getController("register");
        if (c != null) {
            c.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so any switch to portrait in BaseData.screenOrientation is
        // made before the base class's onCreate runs.
        adjustScreenOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        requestDemoteConfig();
    }

    /**
     * 横屏时，若系统为8.0、业务类型不支持横屏或屏幕尺寸不足，则改为竖屏
     */
    private void adjustScreenOrientation() {
        // Only ever switches to portrait and never restores landscape. For types 802, 1 and 963,
        // if dp2px gives 900 and 620 px, a 1280x600 display fails the height test and is switched
        // to portrait.
        if (isLandScape()) {
            // On Android 8.0 every business type gets portrait, before the type or size checks
            // run.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                BaseData.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (CoreData.biz.type() == 802 || CoreData.biz.type() == 1
                    || CoreData.biz.type() == 963) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                int needWidth = UiUtil.dp2px(RegisterActivity.this, 450);
                int needHeight = UiUtil.dp2px(RegisterActivity.this, 310);
                if (dm.widthPixels < needWidth || dm.heightPixels < needHeight) {
                    BaseData.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            } else {
                // Any other business type always gets portrait when the display is in landscape.
                BaseData.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }

    /**
     * Each callback looks the controller up again when it fires, so if no controller is registered
     * by then, the result is dropped silently.
     */
    private RegisterDeviceRequest.RegisterCallback deviceRegisterCallback = new RegisterDeviceRequest.RegisterCallback() {
        @Override
        public void onResponse(NewBaseResponse response) {
            DeviceRegisterController c = (DeviceRegisterController) ControllerRouter.getController("register");
            if (c != null) {
                c.deal(new BaseEvent(response, RegisterActivity.this));
            }
        }

        @Override
        public void onSuccess() {
            DeviceRegisterController c = (DeviceRegisterController) ControllerRouter.getController("register");
            if (c != null) {
                // Success reaches the controller as code "000000" with a null message.
                c.deal(new BaseEvent("000000", null, RegisterActivity.this));
            }
        }
    };

    private void requestDemoteConfig() {
        boolean isMustCookie = false;
        boolean isNeedLoading = true;
        // Defaults are: no cookie required and loading shown. These also apply when there is no
        // intent.
        if (getIntent() != null) {
            isMustCookie = getIntent().getBooleanExtra("isMustCookie", false);
            isNeedLoading = getIntent().getBooleanExtra("isNeedLoading", true);
        }

        boolean finalIsNeedLoading = isNeedLoading;
        boolean finalIsMustCookie = isMustCookie;
        // Nothing after this call waits for its callback, so registration starts here whether the
        // config call succeeds or fails.
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData data) {
                StableManager.getInstance().enter(RegisterActivity.this);
                // Delayed init tasks run only on this success path.
                InitDelayedTaskQueue.get().executeBatch(); // 启用延时任务

                // 规则降级
                if (DemoteCfgData.processRuleResult(RegisterActivity.this, data.hostChecker)) {
                    // A true result from rule processing skips the host check and the
                    // offline-package setup below.
                    return;
                }

                if (isDebuggable()) {
                    // HostChecker 检测
                    HostChecker.init(getApplicationContext());
                    String result = HostChecker.checkHost();

                    if (!TextUtils.isEmpty(result)) {
                        ExceptionUtil.uploadSentry("EP1819", result);
                        com.netease.epay.sdk.base.util.LogUtil.i("HostCheckerSummary");
                        Handler handler = new Handler();
                        // The warning appears 1500 ms later on this thread's looper.
                        // showHostWarning uses whichever activity is current at that moment, which
                        // may not be this one.
                        handler.postDelayed(() -> {
                            showHostWarning(result);
                        }, 1500);
                    }
                }
                // 离线包
                if (BaseData.h5cWebTurboConfig == null && DemoteCfgData.isGray(data.h5cOfflinePkgConfig)) {
                    BaseData.h5cWebTurboConfig = new WebTurboConfig.Builder().enableWebViewPrepare(data.h5cOfflinePkgConfig.enableWebViewPrepare)
                            .enableWebResourcePreload(data.h5cOfflinePkgConfig.enableWebResourcePreload)
                            .enableDnsPrefetch(data.h5cOfflinePkgConfig.enableDnsPrefetch)
                            .enableOfflinePkg(data.h5cOfflinePkgConfig.enableOfflinePkg)
                            .build();
                    // Cleared so that the null check after newH5cWebTurbo shows whether the router
                    // created a new instance.
                    BaseData.h5cWebTurbo = null;
                    com.netease.epay.sdk.base.util.LogUtil.d("OfflinePkgRecord", "外部未传入离线包配置，使用Appolo配置");
                    ControllerRouter.newH5cWebTurbo(RegisterActivity.this, BaseData.h5cWebTurboConfig);
                    if (BaseData.h5cWebTurbo != null) {
                        BaseData.h5cWebTurbo.initOfflinePkg(RegisterActivity.this);
                    }
                }
            }

            @Override
            public void onFail() {
            }
        });

        // 初始化本地离线包
        initOfflinePkg();
        // DeviceId初始化
        initDfsRom();
        // 预初始化配置查询
        ConfigQuery.getInstance().preInit();
        // 初始化网络关于配置
        SpeedManager.getInstance().initSpeedManagerConfig(getPackageName());

        // 开始注册流程
        MemoryMonitor.getInstance().getMemoryInfo(this);
        // Must-cookie and loading flags come from the intent extras read above. Results come back
        // through deviceRegisterCallback.
        new RegisterDeviceRequest(RegisterActivity.this, ControllerRouter.getBusByCtrlKey("register"),
                deviceRegisterCallback, finalIsMustCookie).setNeedLoading(finalIsNeedLoading).execute();
        // The memory info gathered just above is reported by sentToSentry only after a successful
        // sync.
        ConfigQuery.getInstance().sync(this, new JsonBuilder().addNoSession().build(), new ISyncCallBack() {
            @Override
            public void success(SdkDmConfigs cfg) {
                MemoryMonitor.getInstance().sentToSentry();
                // the server's H5C routes (scene key -> page url) come with the remote configs
                BaseData.h5cRoutes = SdkGson.getGson().fromJson(ConfigQuery.getInstance().query("EP_SDK_AOS_H5C_Route_Config"),
                        new TypeToken<List<H5cRoute>>() { }.getType());
            }
        });

        // createDataCollectInit reads the loghub config that ConfigQuery holds at this moment,
        // which may not include the sync started just above.
        DATrackUtil.init(this, createDataCollectInit());    // init DATrackUtil
        DataCollect.uploadDiskDps(); // 第一波数据打点之前尝试打磁盘中已存的打点
    }

    private DataCollectInit createDataCollectInit() {
        // A fresh DataCollectConfig is passed as the fallback, so cfg can be read without a null
        // check.
        DataCollectConfig cfg = (DataCollectConfig) ConfigQuery.getInstance().queryCfg("NEP_Loghub_Config", new DataCollectConfig());
        // The key depends on whether the SDK points at the test environment.
        String accessSecret = SdkConfig.isTestUrl() ? "YOUR_TEST_APP_ID" : "YOUR_APP_ID";
        DataCollectInit init = new DataCollectInit(cfg.loghubEnable, cfg.loghubUrl, accessSecret, cfg.batchLoghubEnable, cfg.batchSize, SdkDataPointWrapper.class);
        // The SDK log switch also turns on debug mode in the collector and opens the guard
        // LogUtil's logs.
        if (SdkConfig.isLogEnable) {
            init.debug(true);
            LogUtil.DEBUG_LOG();
            LogUtil.openLog();
        }
        return init;
    }


    /**
     * Device-id debug mode follows the test-URL setting, and lite mode follows AppUtils' check of
     * the host app.
     */
    private void initDfsRom() {
        // device id
        com.netease.epay.brick.dfs.DFSRom.init(
                new DFSRom.Config()
                        .setSdkVersion("android7.12.26")
                        .setDebug(SdkConfig.isTestUrl())
                        .useLite(AppUtils.isLiteTargetApp(getApplicationContext()))
        );
        com.netease.epay.sdk.base.util.LogUtil.i("Replace DeviceId start");
    }


    private void initOfflinePkg() {
        // Initialises only an instance already stored in BaseData. One created later by the config
        // callback is initialised there instead.
        if (BaseData.h5cWebTurbo != null) {
            BaseData.h5cWebTurbo.initOfflinePkg(RegisterActivity.this);
        }
    }

    private boolean isDebuggable() {
        ApplicationInfo ai = getApplicationInfo();
        // A null ApplicationInfo counts as not debuggable. Otherwise the FLAG_DEBUGGABLE bit
        // decides.
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void showHostWarning(String content) {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        // Skips the dialog when no live activity is available, because showing a dialog on a
        // finishing or destroyed window fails.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The dialog cannot be cancelled, so only the button closes it.
        builder.setTitle("警告").setMessage(content).setPositiveButton("知道了", (d, w) -> {
            d.dismiss();
        }).setCancelable(false).create().show();
    }
}
