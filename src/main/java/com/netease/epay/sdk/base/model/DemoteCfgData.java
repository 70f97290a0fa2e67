/*
 * Maps remote configuration keys such as SDK_EBANK_PAY_DEGRADE onto typed rule objects, and
 * applies a RuleResult to the current screen. processRuleResult reads the rule's type,
 * account-type list and page list. Depending on these it opens a backup H5 page and finishes the
 * activity, shows a toast, or only reports through its boolean. processEbankPayDegrade reads the
 * shared BaseData.sCfgData snapshot and feeds its ebankPayDegrade rule into processRuleResult.
 * getTargetUrl builds the backup URL that processRuleResult opens. The nested classes add
 * feature-specific settings, and several of them extend RuleResult so the same checks can apply to
 * them.
 */
package com.netease.epay.sdk.base.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DemoteCfgData {
    public static final String RESULT_TYPE_BACKUP = "backup";
    public static final String RESULT_TYPE_GRAY = "gray";
    public static final String RESULT_TYPE_PROTECT = "protect";
    public static final String RESULT_TYPE_HIDE = "hide";
    /**
     * The Gson annotation names the JSON key for each field. A key absent from the payload leaves
     * its field null, and every processing method here treats a null rule as "do nothing".
     */
    @SerializedName("SDK_ACTIVITY_EMPTY_CONFIG")
    public ActivityEmptyConfigResult activityEmptyConfig;
    @SerializedName("SDK_ABROAD_PAY_DEGRADE")
    public RuleResult abroadPayDegrade;
    @SerializedName("SDK_ADD_CARD_DEGRADE")
    public RuleResult addCardDegrade;
    @SerializedName("SDK_ADD_CARD_UPGRADE_DEGRADE")
    public RuleResult addCardUpgradeDegrade;
    @SerializedName("SDK_BIND_ACCOUNT_DEGRADE")
    public RuleResult bindAccountDegrade;
    @SerializedName("SDK_CHARGE_DEGRADE")
    public RuleResult chargeDegrade;
    @SerializedName("SDK_EBANK_PAY_DEGRADE")
    public RuleResult ebankPayDegrade;
    @SerializedName("SDK_FACE_DEGRADE")
    public RuleResult faceDegrade;
    @SerializedName("SDK_FORGET_PWD_DEGRADE")
    public RuleResult forgetPwdDegrade;
    @SerializedName("SDK_MODIFY_PWD_DEGRADE")
    public RuleResult modifyPwdDegrade;
    @SerializedName("SDK_PAY_RETAIN_DEGRADE")
    public RuleResult payRetainDegrade;
    @SerializedName("SDK_REPAYMENT_DEGRADE")
    public RuleResult repaymentDegrade;
    @SerializedName("SDK_WITHDRAW_DEGRADE")
    public RuleResult withdrawDegrade;
    @SerializedName("SDK_PAY_FULLSCREEN_DEGRADE")
    public RuleResult payFullScreenDegrade;
    @SerializedName("SDK_SET_PWD_DEGRADE")
    public RuleResult setPwdDegrade;
    @SerializedName("SDK_SIGN_PAY_DEGRADE")
    public RuleResult signPayDegrade;
    @SerializedName("SDK_AUTO_RENEWAL_DEGRADE")
    public RuleResult autoRenewalDegrade;
    @SerializedName("SDK_SHAOBING_TRACK_EVENTS_CONFIG")
    public RuleResult shaobingTrackEventsConfig;
    @SerializedName("SDK_SENTRY_TRACK_EVENTS_CONFIG")
    public RuleResult sentryTrackEventsConfig;
    @SerializedName("SDK_HOST_CHECKER")
    public RuleResult hostChecker;
    @SerializedName("SDK_H5C_NSTOOL")
    public H5CNsToolConfig h5CNsToolConfig;
    @SerializedName("SDK_H5C_OFFLINE_PKG_CONFIG")
    public H5cOfflinePkgConfigResult h5cOfflinePkgConfig;
    @SerializedName("SDK_H5C_PERFORMANCE_CONFIG")
    public H5CPerformanceConfigResult h5cPerformanceConfig;
    @SerializedName("SDK_WEBVIEW_CONFIG")
    public WebViewConfigsResult webViewConfigsResult;
    @SerializedName("SDK_STABILITY_MONITOR")
    public StabilityMonitorRuleResult stabilityMonitor;
    @SerializedName("SDK_H5C_HYBRID_CALL_CONFIG")
    public HybridRateLimeConfig hybridRateLimeConfig;
    @SerializedName("SDK_COMMON_CONFIG")
    public CommonConfigResult commonConfig;
    @SerializedName("SDK_H5C_DISABLE_CACHE_CONFIG")
    public RuleResult disableH5cWebViewCacheConfig;
    @SerializedName("SDK_SCREEN_ORIENTATION_DEGRADE")
    public RuleResult screenOrientationDegrade;

    /**
     * These checks return false for a null rule, so callers need no separate null test.
     */
    public static boolean isBackup(RuleResult result) {
        return result != null && RESULT_TYPE_BACKUP.equals(result.type);
    }

    public static boolean isGray(RuleResult result) {
        return result != null && RESULT_TYPE_GRAY.equals(result.type);
    }

    public static boolean isProtect(RuleResult result) {
        return result != null && RESULT_TYPE_PROTECT.equals(result.type);
    }

    /**
     * 处理网银支付降级
     */
    public static boolean processEbankPayDegrade(FragmentActivity activity) {
        // Returns false when no configuration has been loaded yet. Otherwise the result is
        // whatever processRuleResult decides for the ebankPayDegrade rule.
        return BaseData.sCfgData != null && DemoteCfgData.processRuleResult(activity, BaseData.sCfgData.ebankPayDegrade);
    }

    /**
     * 处理降级
     */
    public static boolean processRuleResult(FragmentActivity activity, RuleResult result) {

        // A missing rule means no degradation, and the caller carries on normally.
        if (result == null) {
            return false;
        }

        // Without a caller-supplied activity, the one reported current by FrameworkActivityManager
        // is used. It is cast to FragmentActivity.
        if (activity == null) {
            activity = (FragmentActivity) FrameworkActivityManager.getInstance().currentActivity();
        }

        // 处理accountType白名单
        if (result.blackList != null && BaseData.getBus().userCredentials != null && (result.blackList.contains(BaseData.getBus().userCredentials.accountType))) {
            // When the logged-in user's accountType appears in blackList, the rule is skipped
            // entirely. This check runs before the page check and the type dispatch.
            return false;
        }

        // A match on the activity's simple class name returns true at once, with no navigation,
        // toast or logging, whatever the type.
        if (result.blackPageList != null && result.blackPageList.contains(activity.getClass().getSimpleName())) {
            return true;
        }

        String type = result.type;
        // "backup" redirects the user to an H5 replacement page.
        if (RESULT_TYPE_BACKUP.equals(type)) {
            String backupUrl = result.backupUrl;
            // Without a backup URL there is nowhere to redirect, so the original flow continues.
            if (TextUtils.isEmpty(backupUrl)) {
                return false;
            }

            String targetUrl = getTargetUrl(result);

            // Activities implementing IDemotePage handle the URL themselves. Any other activity
            // starts a WebViewActivity for it.
            if (activity instanceof IDemotePage) {
                ((IDemotePage) activity).gotoH5(targetUrl);
            } else {
                WebViewActivity.launch(activity, targetUrl);
            }
            // Records a "NEPDemoteLaunch" event at level 1 that carries the URL actually opened.
            SWBuilder collector = new SWBuilder();
            collector.action("NEPDemoteLaunch").extra("url", targetUrl);
            collector.setLevel(1);
            PacManHelper.eat(collector.build());
            // The current screen is closed after the redirect, and true tells the caller the flow
            // has been taken over.
            activity.finish();
            return true;
        } else if (RESULT_TYPE_PROTECT.equals(type)) {
            ToastUtil.show(activity, result.tips);
            return false;
        } else if (RESULT_TYPE_HIDE.equals(type)) {
            return true;
        }

        // "gray", a null type and any unknown type all end here with false.
        return false;
    }

    /**
     * Adds orderId as a query parameter when one is set. For example, backupUrl "pay/index?x=1"
     * with orderId "A1" gives "pay/index?x=1&orderId=A1". If parsing or building throws, the
     * unmodified backupUrl is returned instead.
     */
    private static String getTargetUrl(RuleResult result) {
        String backupUrl = result.backupUrl;
        if (TextUtils.isEmpty(result.orderId)) {
            return backupUrl;
        } else {
            try {
                Uri.Builder builder = Uri.parse(backupUrl).buildUpon();
                builder.appendQueryParameter("orderId", result.orderId);
                return builder.build().toString();
            } catch (Exception e) {
                return backupUrl;
            }
        }
    }

    /**
     * type selects the branch in processRuleResult. blackList holds account types that cancel the
     * rule, and blackPageList holds activity simple class names that force a true result.
     */
    public static class RuleResult {
        public String type;
        public String backupUrl;
        public String tips;
        public String orderId;
        public ArrayList<String> blackList;
        public ArrayList<String> blackPageList;
    }

    public static class ActivityEmptyConfigResult extends RuleResult {
        /**
         * This default stays when the JSON omits the key, because Gson builds these nested classes
         * through their implicit no-argument constructor.
         */
        public int delayTimes = 2000;
    }

    public static class WebViewConfigsResult {
        /**
         * Holds 6000 unless the configuration overrides it. The same default-keeping rule applies
         * here.
         */
        public long whiteScreenDelayTime = 6000;
        public String whiteScreenJs;
        public int mixedContentMode;
    }

    public static class H5cOfflinePkgConfigResult extends RuleResult {
        public boolean enableWebViewPrepare = false;
        public boolean enableWebResourcePreload = false;
        public boolean enableDnsPrefetch = false;
        public boolean enableOfflinePkg = false;
        /**
         * 60 * 60 * 1000 evaluates to 3,600,000.
         */
        public long htmlTimeout = 60 * 60 * 1000;//h5资源默认过期时间
    }

    public static class H5CPerformanceConfigResult extends RuleResult {
        public String performanceJsCode; // 计算时间戳
        public String performanceResultJsCode; // 获取结果
    }

    public static class StabilityMonitorRuleResult {
        public boolean enableBlock;// 是否开启ANR
        public long blockThreshold;// 卡顿阈值（毫秒）
        public boolean enableJavaCrash;//是否开启java crash监控
    }

    public static class H5CNsToolConfig extends RuleResult {
        public String resultParseRegex;
        public String nsToolUrl;
    }

    public static class CommonConfigResult extends RuleResult {
        /**
         * This starts as an empty map rather than null, so reads are possible even when the
         * payload carries no such entry.
         */
        public Map<String, Long> checkLoadingDelayConfig = new HashMap<>();
    }
}
