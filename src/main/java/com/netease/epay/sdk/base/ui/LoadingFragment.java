/*
 * A dialog-style loading fragment that takes an API name and an optional delay as arguments. When
 * both are set, the loading area starts invisible and appears after the delay, and each hide and
 * show is logged as a tracking event. For pay.htm and base_verify.htm a different loading layout
 * replaces the progress wheel. Separately, when the gray config turns it on, a watchdog on the
 * main looper sends an error report through ExceptionUtil if the fragment is still alive after a
 * per-URL timeout. onDestroy cancels that watchdog and sets isDestroyed, so the delayed reveal
 * then does nothing.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.view.ProgressWheelView;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载对话框
 *
 * 支持加载延迟显示
 */
public class LoadingFragment extends SdkFragment {
    /**
     * Read by the delayed reveal runnable, which is posted on the view and never removed, so this
     * flag is what stops it after destruction.
     */
    private boolean isDestroyed = false;

    private Handler handler;
    private Runnable timeoutRunnable;
    private String sdkApiUrl;
    private final static String LOADING_DEDAY_ACTION = "LoadingDelayAction";


    /**
     * Example with config {"pay.htm":3000, "*":5000}: url pay.htm gives 3000 ms, other.htm gives
     * 5000 ms, and with neither key present the timeout stays 0 and nothing is scheduled.
     * Exceptions from here are caught by onCreateView.
     */
    private void checkLoadingDelay() {
        if (BaseData.sCfgData != null) {
            if (DemoteCfgData.isGray(BaseData.sCfgData.commonConfig)) {
                if (BaseData.sCfgData.commonConfig.checkLoadingDelayConfig != null) {
                    if (!TextUtils.isEmpty(sdkApiUrl)) {
                        long timeout = 0;
                        Map<String, Long> map = BaseData.sCfgData.commonConfig.checkLoadingDelayConfig;
                        if (map.containsKey(sdkApiUrl)) {
                            timeout = map.get(sdkApiUrl);
                        } else if (map.containsKey("*")) {
                            timeout = map.get("*");
                        }

                        // A zero or negative timeout disables the watchdog.
                        if (timeout > 0) {
                            // The report fires only if onDestroy has not removed the callback
                            // before the timeout runs out.
                            handler = new Handler(Looper.getMainLooper());
                            timeoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<>(1);
                                    map.put("sdkApiUrl", sdkApiUrl);
                                    ExceptionUtil.uploadSentry("EP01GB", "loading超时显示未消失!", map);
                                }
                            };
                            handler.postDelayed(timeoutRunnable, timeout);
                        }
                    }
                }
            }
        }
    }

    /**
     * Exact string match, so only these two API names use the alternative loading layout.
     */
    private boolean isPaying(String url) {
        return "pay.htm".equals(url) || "base_verify.htm".equals(url);
    }

    public static LoadingFragment newInstance() {
        // No URL and no delay, so the loading shows at once and no watchdog is set.
        return newInstance(null, 0);
    }

    public static LoadingFragment newInstance(String sdkApiUrl, long loadingDelay) {
        LogUtil.i("LoadingFragment #newInstance url=%s, delay=%s", sdkApiUrl, loadingDelay);
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("sdk_api_url", sdkApiUrl);
        args.putLong("sdk_loading_delay", loadingDelay);
        fragment.setArguments(args);
        return fragment;
    }

    private void recordDelayAction(String sdkApiUrl, boolean isShow) {
        LogUtil.d("LoadingFragment", "recordDelayAction url=" + sdkApiUrl + ", isShow=" + isShow);
        SWBuilder builder = new SWBuilder();
        builder.action(LOADING_DEDAY_ACTION).errorCode("FC0012")
                .actionURL(sdkApiUrl)
                .errorDes(isShow ? "show" : "hide");
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_BlackDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the fragment to come from newInstance; without arguments, getArguments()
        // returns null here.
        sdkApiUrl = getArguments().getString("sdk_api_url");
        final long loadingDelay = getArguments().getLong("sdk_loading_delay");
        View contentView = inflater.inflate(R.layout.epaysdk_actv_progress, null);
        final RelativeLayout rlLoading = contentView.findViewById(R.id.rl_loading);
        ProgressWheelView progressView = contentView.findViewById(R.id.pwv);
        LinearLayout dlvLoadingLayout = contentView.findViewById(R.id.ll_dlv_loading);
        if (isPaying(sdkApiUrl)) {
            progressView.setVisibility(View.GONE);
            dlvLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            dlvLoadingLayout.setVisibility(View.GONE);
        }

        // The delay applies only when a URL is given. Example: newInstance("x.htm", 500) keeps the
        // area hidden for 500 ms, then shows it, logging "hide" and then "show".
        if (!TextUtils.isEmpty(sdkApiUrl) && loadingDelay > 0) {
            if (rlLoading != null) {
                // INVISIBLE keeps the area's layout space, so the dialog does not change size when
                // the area appears.
                rlLoading.setVisibility(View.INVISIBLE);
                recordDelayAction(sdkApiUrl, false);
            }
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rlLoading != null && !isDestroyed) {
                        rlLoading.setVisibility(View.VISIBLE);
                        recordDelayAction(sdkApiUrl, true);
                    }
                }
            }, loadingDelay);
        }

        // Catches Throwable so that a bad config can never stop the loading view from being
        // returned.
        try {
            checkLoadingDelay();
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP01GC");
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    public void show(FragmentActivity activity) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // Added without a container view under its simple class name.
                // commitAllowingStateLoss avoids the exception a normal commit throws after the
                // state is saved.
                ft.add(this, getClass().getSimpleName()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public String toString() {
        Bundle arguments = getArguments();
        String sdkApiUrl;
        long delayMs;
        String ret = super.toString();
        if (arguments != null) {
            sdkApiUrl = arguments.getString("sdk_api_url");
            delayMs = arguments.getLong("sdk_loading_delay");
            ret += "=>{" + sdkApiUrl + " " + delayMs + "}";
        }
        return ret;
    }
}
