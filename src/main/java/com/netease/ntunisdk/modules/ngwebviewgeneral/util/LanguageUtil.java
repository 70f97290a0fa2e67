/*
 * Works out the user-facing texts for the web view's permission, camera-failure and save-image
 * dialogs, and publishes them through public static fields that other code reads after the setters
 * run. init first turns the caller's language code into a target Locale, then fills the camera and
 * save-image fields. getPermissionText runs separately for each permission code and overwrites the
 * shared permission fields each time. Each text is chosen in layers: a string resource looked up
 * in the target locale, then the SDK-supplied language info when present, and for permission
 * texts, any custom tips in WebviewParams.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "UniSDK LanguageUtil";

    /**
     * Filled by getPermissionText: msg is the reason text, sure and cancel are the button labels,
     * and settingTip and refuseTip are the follow-up tips. They start empty and keep whatever the
     * last call left.
     */
    public static String msg = "";
    public static String sure = "";
    public static String cancel = "";
    public static String settingTip = "";
    public static String refuseTip = "";
    public static String cameraTip = "";
    public static String enablePermissionTip = "false";

    /**
     * Filled during init by the save-image setters, from the SDK info when present and otherwise
     * from localized resources.
     */
    public static String saveImageTittle = "";
    public static String saveImageSure = "";
    public static String saveImageCancel = "";
    public static String saveImageSuccessTip = "";
    public static String saveImageFailTip = "";

    /**
     * Locale used by getStringForLanguageCode; null means the context's own configuration is used.
     * Only initLanguageSettings sets it and nothing clears it, so an empty code on a later init
     * keeps the earlier locale.
     */
    public static Locale mTargetLocale;

    public static void init(Context context, WebviewParams webviewParams) {
        // The locale must be set first, because every resource lookup in the following setters
        // reads mTargetLocale.
        initLanguageSettings(webviewParams.getLanguageCode());
        getOpenCameraFailTipText(context, webviewParams);
        getSaveImageSuccessText(context, webviewParams);
        getSaveImageFailText(context, webviewParams);
        getSaveImageDialogText(context, webviewParams);
    }

    /**
     * Does nothing on an empty code or a null conversion result, leaving mTargetLocale as it was.
     */
    private static void initLanguageSettings(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            NgWebviewLog.e(TAG, "initLanguageSettings languageCode is null");
            return;
        }
        String[] languageStrArr = StrUtil.uniSDKLanguageCodeToLocalCode(languageCode);
        if (languageStrArr == null) {
            NgWebviewLog.e(TAG, "initLanguageSettings languageStrArr is null");
            return;
        }

        if (languageStrArr.length == 2) {
            NgWebviewLog.d(TAG, "languageStrArr[0]: " + languageStrArr[0] + ", languageStrArr[1]: " + languageStrArr[1]);
            // The language is lower-cased and the region upper-cased, so {"EN","us"} gives en_US.
            // Any other array length uses only the first element, as a language-only locale.
            mTargetLocale = new Locale(languageStrArr[0].toLowerCase(), languageStrArr[1].toUpperCase());
        } else {
            NgWebviewLog.d(TAG, "languageStrArr[0]: " + languageStrArr[0]);
            mTargetLocale = new Locale(languageStrArr[0].toLowerCase());
        }
    }

    /**
     * Sets the shared permission dialog texts for one code. Resource strings come first, then the
     * SDK language info if present, then the custom tips from webviewParams, and each later layer
     * overwrites the earlier one.
     */
    public static void getPermissionText(Context context, int permissionCode, WebviewParams webviewParams) {
        switch (permissionCode) {
            case 329:
                msg = getStringForLanguageCode(context, R.string.ng_wv_storage_description);
                settingTip = getStringForLanguageCode(context, R.string.ng_wv_open_storage_tips);
                break;
            case 327:
                msg = getStringForLanguageCode(context, R.string.ng_wv_need_camera_permission);
                settingTip = getStringForLanguageCode(context, R.string.ng_wv_camera_permission_tip);
                break;
            // Unknown codes clear msg and settingTip but leave refuseTip unchanged.
            default:
                msg = "";
                settingTip = "";
                break;
        }
        NgWebviewLog.d(TAG, "getPermissionReason--local msg: " + msg);
        NgWebviewLog.d(TAG, "getPermissionSettingTip--local msg: " + settingTip);
        // Button labels are loaded for every code, unknown ones included.
        sure = getStringForLanguageCode(context, R.string.ng_wv_continue);
        cancel = getStringForLanguageCode(context, R.string.ng_wv_cancel);

        // 如果SDK传了多语言，他们需要使用SDK传过来的。
        if (webviewParams.getGmbridgeLauangeInfo() != null) {
            // Once SDK info is present, its values replace the resource texts as they are, even
            // when null or empty. refuseTip is set only here or by a custom refuse tip, so
            // otherwise it keeps its value from an earlier call.
            switch (permissionCode) {
                case 329:
                    msg = webviewParams.getGmbridgeLauangeInfo().mNeedStoragePermission;
                    settingTip = webviewParams.getGmbridgeLauangeInfo().mSetStoragePermissionInAppTip;
                    refuseTip = webviewParams.getGmbridgeLauangeInfo().mStoragePermissionInAppTip;
                    break;
                case 327:
                    msg = webviewParams.getGmbridgeLauangeInfo().mNeedCameraPermission;
                    settingTip = webviewParams.getGmbridgeLauangeInfo().mSetCameraPermissionInAppTip;
                    refuseTip = webviewParams.getGmbridgeLauangeInfo().mCameraPermissionInAppTip;
                    break;
                default:
                    msg = "";
                    break;
            }
            NgWebviewLog.d(TAG, "getPermissionReason--file msg: " + msg);
            NgWebviewLog.d(TAG, "getPermissionSettingTip--file msg: " + settingTip);
            NgWebviewLog.d(TAG, "getPermissionRefuseTip--file msg: " + refuseTip);
            sure = webviewParams.getGmbridgeLauangeInfo().mFloatAlertOk;
            cancel = webviewParams.getGmbridgeLauangeInfo().mFloatAlertCancel;
        }
        // 如果业务侧自定义了多语言，需要使用业务侧传参的。
        if (TextUtils.isEmpty(webviewParams.getPermissionTips())) {
            // do nothing, use original language
        } else if (permissionCode == 327) {
            // A custom tip applies only to codes 327 and 329 and replaces msg, but not settingTip
            // or the buttons.
            msg = webviewParams.getPermissionTips();
        } else if (permissionCode == 329) {
            msg = webviewParams.getPermissionTips();
        }
        if (TextUtils.isEmpty(webviewParams.getPermissionTipsOfRefuse())) {
            // do nothing, use original language
        } else {
            // A non-empty custom refuse tip overrides refuseTip for every code, unknown ones
            // included.
            refuseTip = webviewParams.getPermissionTipsOfRefuse();
        }
    }

    /**
     * As in the save-image setters below, the SDK info wins outright when present, so a null field
     * there gives a null tip instead of falling back to the resource.
     */
    public static void getOpenCameraFailTipText(Context context, WebviewParams webviewParams) {
        if (webviewParams.getGmbridgeLauangeInfo() != null) {
            cameraTip = webviewParams.getGmbridgeLauangeInfo().mOpenCameraFailTip;
        } else {
            cameraTip = getStringForLanguageCode(context, R.string.ng_wv_open_camera_fail_tip);
        }
    }

    public static void getSaveImageSuccessText(Context context, WebviewParams webviewParams) {
        if (webviewParams.getGmbridgeLauangeInfo() != null) {
            saveImageSuccessTip = webviewParams.getGmbridgeLauangeInfo().mSaveImageSuccessTip;
        } else {
            saveImageSuccessTip = getStringForLanguageCode(context, R.string.uni_wv_save_image_success_tip);
        }
    }

    public static void getSaveImageFailText(Context context, WebviewParams webviewParams) {
        if (webviewParams.getGmbridgeLauangeInfo() != null) {
            saveImageFailTip = webviewParams.getGmbridgeLauangeInfo().mSaveImageFailTip;
        } else {
            saveImageFailTip = getStringForLanguageCode(context, R.string.uni_wv_save_image_fail_tip);
        }
    }

    public static void getSaveImageDialogText(Context context, WebviewParams webviewParams){
        if (webviewParams.getGmbridgeLauangeInfo() != null) {
            saveImageTittle = webviewParams.getGmbridgeLauangeInfo().mSaveImageTittle;
            saveImageSure = webviewParams.getGmbridgeLauangeInfo().mSaveImageOk;
            saveImageCancel = webviewParams.getGmbridgeLauangeInfo().mSaveImageCancel;
        } else {
            saveImageTittle = getStringForLanguageCode(context, R.string.uni_wv_save_image_tittle);
            saveImageSure = getStringForLanguageCode(context, R.string.uni_wv_save_image_sure);
            saveImageCancel = getStringForLanguageCode(context, R.string.uni_wv_save_image_cancel);
        }
    }

    /**
     * Returns the resource string in mTargetLocale, or in the context's current configuration when
     * no locale is set. Any exception during lookup is logged and yields an empty string.
     */
    public static String getStringForLanguageCode(Context context, int StringResId) {
        NgWebviewLog.d(TAG, "getStringForLanguageCode....");
        try {
            if (mTargetLocale == null) {
                String languageStrOfLocal = context.getResources().getString(StringResId);
                NgWebviewLog.d(TAG, "getStringForLanguageCode languageStrOfLocal: " + languageStrOfLocal);
                return languageStrOfLocal;
            }

            Resources resources = context.getResources();
            // Copies the configuration so the API 24+ branch can build a separate localized
            // context without changing the caller's resources.
            Configuration config = new Configuration(resources.getConfiguration());
            Context localizedContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(mTargetLocale);
                localizedContext = context.createConfigurationContext(config);
            } else {
                // Before API 24 the locale is written into the context's own Resources, so later
                // lookups through that context also use it.
                config.locale = mTargetLocale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                localizedContext = context;
            }
            String languageStrOfCustom = localizedContext.getResources().getString(StringResId);
            NgWebviewLog.d(TAG, "getStringForLanguageCode languageStrOfCustom: " + languageStrOfCustom);
            return languageStrOfCustom;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getStringForLanguage Exception: " + e.getMessage());
            return "";
        }
    }
}
