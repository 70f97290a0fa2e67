/*
 * Bridges the game to a dialog and permission UI library: extendFunc parses a JSON command and
 * picks a handler by methodId, and answers return through extendFuncCall as the request object
 * with a "result" object added, some also copied by callUniFix. Three kinds of progress dialog and
 * a tip dialog live in fields, so later commands act on the last ones shown until
 * DialogDismissReceiver clears those no longer showing. While an error popup is open, isGameError
 * makes extendFunc drop every command. Permission requests store a PermissionHandler by name,
 * which sdkOnRequestPermissionsResult looks up to finish the flow.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.callback.PermissionListener;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.uikit.UiKitUtils;
import com.netease.yyslscn.R;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import netease.permission.sdk.DialogData;
import netease.permission.sdk.PermissionUtils;
import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressUpdateProxy;
import netease.permission.sdk.UIKitSDK;
import netease.permission.sdk.callback.CommonListenerUtils;
import netease.permission.sdk.dialog.TipDialog;
import netease.permission.sdk.dialog.UIOneBtnPermissionDialog;
import netease.permission.sdk.dialog.UITwoBtnPermissionDialog;
import netease.permission.sdk.dialog.callback.CheckboxListener;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.TipDialogListener;
import netease.permission.sdk.dialog.callback.UIDialogListener;
import netease.permission.sdk.dialog.progress.FullProgressDialog;
import netease.permission.sdk.dialog.progress.IconProgressDialog;
import netease.permission.sdk.dialog.progress.TextProgressDialog;
import netease.permission.sdk.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state is the dialog fields, isGameError, the two permission flags and the handler map.
 * Dialog callbacks and the dismiss receiver change it as well as commands do, so each command sees
 * whatever the last event left.
 */
public class SdkUiKit extends SdkBase {

    private static final String TAG = "UniSDK UiKit";
    /**
     * Each progress dialog field holds the dialog made by the last show command of that kind, or
     * null. Several can be set at once, and then updateProgress, dismissProgressDialog,
     * showErrorDialog and setDialogParameters act on every one that is set. Showing a new dialog
     * of a kind overwrites the field without closing the old one; DialogDismissReceiver nulls a
     * field once its dialog is no longer showing.
     */
    private IconProgressDialog iconProgressDialog;
    private TextProgressDialog textProgressDialog;
    private FullProgressDialog fullProgressDialog;
    /**
     * Set by showTipDialog and read again by its button callbacks for the checkbox state; the
     * receiver nulls it on any broadcast that carries a "type" extra.
     */
    private TipDialog tipDialog;
    /**
     * True only when the DEBUG_MODE prop is 1 at init; it is passed to UIKitSDK and printed in the
     * skin and icon logs.
     */
    private boolean mDebugMode;

    private static final String CHANNEL = "netease_ui_kit";
    /**
     * Set to 1 at init so other modules can see this plugin has started; the unifix feature, by
     * contrast, is only read, once, into hasUniFix.
     */
    private static final String FEATURE_HAS_INIT_UISDK = "FEATURE_HAS_INIT_UISDK";
    private static final String FEATURE_HAS_CHANNEL_UNIFIX = "FEATURE_HAS_CHANNEL_UNIFIX";
    /**
     * Both prop keys are read as the strings "1" or "0" in updateRequestPermissionConfig; any
     * other value leaves the flag as the EB and OVERSEA_CHANNEL props left it.
     */
    private static final String UI_KIT_FIRST_TWO_BTN = "UI_KIT_FIRST_TWO_BTN";
    private static final String UI_KIT_SHOULD_RETRY = "UI_KIT_SHOULD_RETRY";
    private DialogDismissReceiver receiver;
    /**
     * Defaults only: requestPermission overwrites both flags before each request, and each
     * PermissionHandler keeps its own copy.
     */
    private boolean firstTwoBtn = true;
    private boolean shouldRetry = false;
    /**
     * Read once in init, so FEATURE_HAS_CHANNEL_UNIFIX must be set before init for callUniFix to
     * send its copies.
     */
    private boolean hasUniFix = false;
    /**
     * Raised by the exception...Then... methods before their popup shows, and cleared by that
     * popup's callbacks or by any dismiss broadcast. While true, extendFunc logs the methodId and
     * returns, so even dismiss and update commands are dropped without an answer.
     */
    private boolean isGameError = false;
    /**
     * Maps a requested permission name to its handler. A second request for the same name replaces
     * the first entry, and nothing in this class removes entries. ConcurrentHashMap rejects null
     * keys, but requestPermission stores only non-empty names.
     */
    private final Map<String, PermissionHandler> permissionHandlerMap;

    /**
     * Features set here exist from construction, before init runs, and the map is built here so it
     * is ready before any command.
     */
    public SdkUiKit(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("hasUiKit", true);
        permissionHandlerMap = new ConcurrentHashMap<>();
    }

    /**
     * Marks the plugin as started, reads the unifix feature and the debug prop, applies skin and
     * icon settings, registers the dismiss receiver, then reports success with code 0. Debug mode
     * is passed on first so the skin and icon steps log with it; finishInit is reached on every
     * path unless one of the steps throws.
     */
    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "init");
        SdkMgr.getInst().setPropInt(FEATURE_HAS_INIT_UISDK,1);
        hasUniFix =  SdkMgr.getInst().hasFeature(FEATURE_HAS_CHANNEL_UNIFIX);
        mDebugMode = 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
        UIKitSDK.setDebugMode(mDebugMode);
        initSkin();
        initAppIcon();
        registerReceiver();
        UniSdkUtils.d(TAG, "UiKit.onInitFinish: OK");
        callback.finishInit(0);
    }

    /**
     * Passes SKIN_TYPE to UIKitSDK only when it is non-empty and ends in ".zip", a case-sensitive
     * check: "blue.zip" is applied, while "blue.ZIP" or "blue" is logged and skipped, and an empty
     * value does nothing.
     */
    public void initSkin() {
        String uiKitSkinType = getPropStr("SKIN_TYPE");
        UniSdkUtils.d(TAG, String.format("uiKitSkinType: %s, debugMode: %s", uiKitSkinType, mDebugMode));
        if (!TextUtils.isEmpty(uiKitSkinType)) {
            if (!uiKitSkinType.endsWith(".zip")) {
                UniSdkUtils.d(TAG, "uiKitSkinType 必须以.zip结尾！此时不能初始化uikit的皮肤包！");
                return;
            }
            UIKitSDK.getInstance(myCtx).init(uiKitSkinType);
            UniSdkUtils.d(TAG, "uiKitSkinType 初始化uikit的皮肤包");
        }
    }

    /**
     * APP_ICON_NAME is forwarded only if non-empty, while APP_ICON_TYPE is always forwarded, as 0
     * when the prop is missing.
     */
    public void initAppIcon()
    {
        String appIconName = getPropStr("APP_ICON_NAME");
        int appIconType = SdkMgr.getInst().getPropInt("APP_ICON_TYPE", 0);
        UniSdkUtils.d(TAG, String.format("appIconName: %s, debugMode: %s", appIconName, mDebugMode));
        if (!TextUtils.isEmpty(appIconName)) {
            UIKitSDK.getInstance(myCtx).setAppIcon(appIconName);
            UniSdkUtils.d(TAG, "appIconName 正在设置uikit的APP ICON");
        }
        UIKitSDK.getInstance(myCtx).setAPPIconType(appIconType);
        UniSdkUtils.d(TAG, String.format("setAPPIconType: %s, debugMode: %s", appIconType, mDebugMode));
        UniSdkUtils.d(TAG, "setAPPIconType 正在设置uikit的APP ICON TYPE");
    }

    /**
     * Dispatches on methodId ignoring case, so "ShowTipDialog" works too; unknown ids fall through
     * with no answer. The JSON is parsed before the isGameError check, so malformed JSON is still
     * reported while an error popup is open. A required key missing in a handler makes getString
     * throw JSONException, which lands here and is reported as code 102 through
     * CommonListenerUtils, with no answer to the game.
     */
    @Override
    public void extendFunc(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            if (isGameError) {
                return;
            }
            if ("showProgressDialog".equalsIgnoreCase(methodId)) {
                showProgressDialog(jsonObject);
            } else if ("updateProgress".equalsIgnoreCase(methodId)) {
                updateProgress(jsonObject);
            } else if ("dismissProgressDialog".equalsIgnoreCase(methodId)) {
                dismissProgressDialog(jsonObject);
            } else if ("showErrorDialog".equalsIgnoreCase(methodId)) {
                showErrorDialog(jsonObject);
            } else if ("setDialogParameters".equalsIgnoreCase(methodId)) {
                setDialogParameters(jsonObject);
            } else if ("showCheckboxDialog".equalsIgnoreCase(methodId)) {
                showCheckboxDialog(jsonObject);
            } else if ("showTipDialog".equalsIgnoreCase(methodId)) {
                showTipDialog(jsonObject);
            } else if ("dismissTipDialog".equalsIgnoreCase(methodId)) {
                dismissTipDialog(jsonObject);
            } else if ("requestPermission".equalsIgnoreCase(methodId)) {
                requestPermission(jsonObject);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            CommonListenerUtils.getInstance().onException(102,
                    myCtx.getString(R.string.json_exception), e.getMessage());
        } catch (NullPointerException e) {
            // A NullPointerException from any handler is only logged; the game gets no answer.
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }

    /**
     * Only forwards to the base class; the permission flow continues in
     * sdkOnRequestPermissionsResult instead.
     */
    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The type must match exactly and in lower case; any other value shows nothing and sends no
     * answer. Only the fullscreen path answers with showStatus, while icon and text dialogs are
     * shown without an answer.
     */
    private void showProgressDialog(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if (type.equals("icon")) {
            bindIconProgressDialog(jsonObject);
        }
        if (type.equals("text")) {
            bindTextProgressDialog(jsonObject);
        }
        if (type.equals("fullscreen")) {
            bindFullScreenProgressDialog(jsonObject);
        }

    }

    /**
     * btnNum, content, positive, negative and checkbox are all required through getString, so a
     * one-button request still needs a "negative" key or it fails with code 102 in extendFunc.
     */
    private void showCheckboxDialog(final JSONObject jsonObject) throws JSONException {
        int btnNum = jsonObject.getInt("btnNum");
        String content = jsonObject.getString("content");
        String positiveText = jsonObject.getString("positive");
        String negativeText = jsonObject.getString("negative");
        String checkbox = jsonObject.getString("checkbox");
        // A checkbox value that starts with a brace is wrapped as an object under a "checkbox"
        // key: {"id":1} becomes {"checkbox": {"id":1}}, since the replacement opens the wrapper
        // and the appended brace closes it.
        if (checkbox.startsWith("{")) {
            checkbox = checkbox.replaceFirst("\\{", "{\"checkbox\": {") + "}";
        }
        if (btnNum != 1 && btnNum != 2) {
            // No dialog is shown, so the open dialog keeps its listener.
            return;
        }
        // The dialogs' presses reach the game through this listener, answered on this request.
        ListenerUtils.getInstance().setCheckboxListener(new CheckboxListener() {
            @Override
            public void allow() {
                callGame(jsonObject, true, "checkboxDialogAllow");
            }

            @Override
            public void setCheck(int which, String check) {
            }

            @Override
            public void dismiss() {
                callGame(jsonObject, false, "checkboxDialogDismiss");
            }

            @Override
            public void refuse() {
                callGame(jsonObject, false, "checkboxDialogRefuse");
            }
        });
        // The one-button dialog gets only the positive text; the negative text is used only for
        // two buttons.
        if (btnNum == 1) {
           needWithOneBtnDialog(myCtx, content, positiveText, checkbox);
        } else if (btnNum == 2) {
            needWithTwoBtnDialog(myCtx, content, positiveText, negativeText, checkbox);
        }
    }

    /**
     * Each button of this dialog calls the matching ListenerUtils method, which reaches the
     * CheckboxListener set just before in showCheckboxDialog, so that listener must be registered
     * before the dialog shows. Button texts are set only when non-empty, leaving the library's own
     * texts otherwise.
     */
    private void needWithTwoBtnDialog(Context context, String textContent, String positiveText,
                                      String negativeText, String showType) {
        UITwoBtnPermissionDialog twoBtnPermissionDialog = new UITwoBtnPermissionDialog(context);
        twoBtnPermissionDialog.setCallback(new UIDialogListener() {
            @Override
            public void refuse() {
                ListenerUtils.getInstance().checkboxDialogOnRefuse();
            }

            @Override
            public void allow() {
                ListenerUtils.getInstance().checkboxDialogOnAllow();
            }

            @Override
            public void dismiss() {
                ListenerUtils.getInstance().checkboxDialogOnDismiss();
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        twoBtnPermissionDialog.show();
        if (!TextUtils.isEmpty(positiveText)) {
            twoBtnPermissionDialog.setPositiveButtonText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            twoBtnPermissionDialog.setNegativeButtonText(negativeText);
        }
        checkDialogShowText(twoBtnPermissionDialog, textContent);
    }

    /**
     * With non-empty text, sets the message on either dialog type; with empty text, dismisses the
     * dialog the caller has just shown, so an empty content closes the dialog at once.
     */
    private void checkDialogShowText(Dialog twoBtnPermissionDialog, String textContent) {
        if (!TextUtils.isEmpty(textContent)) {
            if (twoBtnPermissionDialog instanceof UIOneBtnPermissionDialog) {
                ((UIOneBtnPermissionDialog) twoBtnPermissionDialog).setMessage(textContent);
            } else if (twoBtnPermissionDialog instanceof UITwoBtnPermissionDialog) {
                ((UITwoBtnPermissionDialog) twoBtnPermissionDialog).setMessage(textContent);
            }
        } else {
            twoBtnPermissionDialog.dismiss();
        }
    }

    /**
     * Same wiring as the two-button version above, with a single button text.
     */
    private void needWithOneBtnDialog(Context context, String textContent, String buttonText, String type) {
        UIOneBtnPermissionDialog oneBtnPermissionDialog = new UIOneBtnPermissionDialog(context);
        oneBtnPermissionDialog.setCallback(new UIDialogListener() {
            @Override
            public void refuse() {
                ListenerUtils.getInstance().checkboxDialogOnRefuse();
            }

            @Override
            public void allow() {
                ListenerUtils.getInstance().checkboxDialogOnAllow();
            }

            @Override
            public void dismiss() {
                ListenerUtils.getInstance().checkboxDialogOnDismiss();
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        oneBtnPermissionDialog.show();
        if (!TextUtils.isEmpty(buttonText)) {
            oneBtnPermissionDialog.setButtonText(buttonText);
        }
        checkDialogShowText(oneBtnPermissionDialog, textContent);
    }

    /**
     * Sends the same request to every progress dialog that is set; each update method validates on
     * its own, so bad values are logged per dialog, and nothing happens when no dialog is set.
     */
    private void updateProgress(JSONObject jsonObject) throws JSONException {
        if (iconProgressDialog != null) {
            updateIconProgressDialog(jsonObject);
        }
        if (textProgressDialog != null) {
            updateTextProgressDialog(jsonObject);
        }
        if (fullProgressDialog != null){
            updateFullProgressDialog(jsonObject);
        }
    }

    /**
     * Closes every progress dialog that is set. Icon and text dialogs answer closeStatus true
     * straight through extendFuncCall, while the fullscreen one answers through
     * callGameCloseResult and may also reach callUniFix. When several are set, the same request
     * object is answered more than once. The fields stay set; only the receiver clears them.
     */
    private void dismissProgressDialog(JSONObject jsonObject) throws JSONException {
        if (iconProgressDialog != null) {
            closeIconProgressDialog(jsonObject);
        }
        if (textProgressDialog != null) {
            closeTextProgressDialog(jsonObject);
        }
        if (fullProgressDialog != null){
            closeFullProgressDialog(jsonObject);
        }
    }

    /**
     * No answer at all is sent when no tip dialog is set.
     */
    private void dismissTipDialog(JSONObject jsonObject) throws JSONException {
        if (tipDialog != null) {
            closeTipDialog(jsonObject);
        }
    }

    /**
     * type must be "retry" or "exit" exactly. Each set progress dialog gets its own error popup,
     * so two set dialogs give two popups, each answering the game separately.
     */
    private void showErrorDialog(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if (iconProgressDialog != null) {
            if (type.equals("retry")) {
                exceptionIconProgressDialogThenRetry(jsonObject);
            }
            if (type.equals("exit")) {
                exceptionIconProgressDialogThenExit(jsonObject);
            }
        }
        if (textProgressDialog != null) {
            if (type.equals("retry")) {
                exceptionTextProgressDialogThenRetry(jsonObject);
            }
            if (type.equals("exit")) {
                exceptionTextProgressDialogThenExit(jsonObject);
            }
        }
        if (fullProgressDialog != null) {
            if (type.equals("retry")) {
                exceptionFullProgressDialogThenRetry(jsonObject);
            }
            if (type.equals("exit")) {
                exceptionFullProgressDialogThenExit(jsonObject);
            }
        }
    }

    /**
     * Which types apply depends on the dialog: icon takes "icon", "title" and "content", text
     * takes "title" and "content", and fullscreen takes only "content", used as its description. A
     * type a set dialog does not support is ignored for that dialog without an answer.
     */
    private void setDialogParameters(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if (iconProgressDialog != null) {
            if (type.equals("icon")) {
                changeIcon(jsonObject);
            } else if (type.equals("title")) {
                changeTitleForIconProgressDialog(jsonObject);
            } else if (type.equals("content")) {
                changeContentForIconProgressDialog(jsonObject);
            }
        }
        if (textProgressDialog != null) {
            if (type.equals("title")) {
                changeTitleForTextProgressDialog(jsonObject);
            } else if (type.equals("content")) {
                changeContentForTextProgressDialog(jsonObject);
            }
        }
        if (fullProgressDialog != null) {
            if (type.equals("content")) {
                changeDescribeForFullProgressDialog(jsonObject);
            }
        }
    }

    /**
     * The image key here is "picUrl", while bindIconProgressDialog reads "iconUrl"; a missing
     * "picUrl" throws JSONException to extendFunc.
     */
    private void changeIcon(JSONObject jsonObject) throws JSONException {
        String iconUrl = jsonObject.getString("picUrl");
        if (iconProgressDialog != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconProgressDialog.setIcon(iconUrl);
            } else {
                UniSdkUtils.d(TAG, "changeIcon iconUrl路径为空,请检查！！");
            }
        }
    }

    private void changeTitleForIconProgressDialog(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        if (iconProgressDialog != null) {
            if (!TextUtils.isEmpty(title)) {
                iconProgressDialog.setTitle(title);
            } else {
                UniSdkUtils.d(TAG, "changeIcon iconUrl路径为空,请检查！！");
            }
        }
    }

    private void changeTitleForTextProgressDialog(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        if (textProgressDialog != null) {
            if (!TextUtils.isEmpty(title)) {
                textProgressDialog.setTitle(title);
            } else {
                UniSdkUtils.d(TAG, "changeTitleForTextProgressDialog title 为空,请检查！！");
            }
        }
    }

    private void changeDescribeForFullProgressDialog(JSONObject jsonObject) throws JSONException {
        String describe = jsonObject.getString("content");
        if (fullProgressDialog != null) {
            if (!TextUtils.isEmpty(describe)) {
                fullProgressDialog.setDescribe(describe);
            } else {
                UniSdkUtils.d(TAG, "changeTitleForTextProgressDialog title 为空,请检查！！");
            }
        }
    }

    private void changeContentForIconProgressDialog(JSONObject jsonObject) throws JSONException {
        String content = jsonObject.getString("content");
        if (iconProgressDialog != null && !content.equals("")) {
            if (!TextUtils.isEmpty(content)) {
                iconProgressDialog.setContent(content);
            } else {
                UniSdkUtils.d(TAG, "changeContentForIconProgressDialog content为空,请检查！！");
            }
        }
    }

    private void changeContentForTextProgressDialog(JSONObject jsonObject) throws JSONException {
        String content = jsonObject.getString("content");
        if (textProgressDialog != null) {
            if (!TextUtils.isEmpty(content)) {
                textProgressDialog.setContent(content);
            } else {
                UniSdkUtils.d(TAG, "changeContentForTextProgressDialog content为空,请检查！！");
            }
        }
    }

    /**
     * Needs iconUrl, title and desc; isCancelable must pass isBooleanOrNull, so "yes" stops here
     * with only a log. ProgressUpdateProxy builds the dialog, and a null result shows nothing. The
     * duration strings are comma lists given to parseArray, so "300,500" becomes [300, 500]. No
     * answer is sent to the game on any path.
     */
    private void bindIconProgressDialog(JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "bindIconProgressDialog-onStart");
        String iconUrl = jsonObject.getString("iconUrl");
        String title = jsonObject.getString("title");
        String message = jsonObject.getString("desc");
        String cancelable = jsonObject.optString("isCancelable");
        if (!isBooleanOrNull(cancelable)) {
            UniSdkUtils.d(TAG, "bindTextProgressDialog 传入参数不合法 JSONException:");
            return;
        }
        // optBoolean gives false when the key is missing; a string "TRUE", accepted above, reads
        // as true here.
        boolean isCancelable = jsonObject.optBoolean("isCancelable");
        String durationPBAnimate = jsonObject.optString("durationPBAnimate");
        String durationPBIconAnimate = jsonObject.optString("durationPBIconAnimate");
        ProgressData data = new ProgressData();
        data.title = title;
        data.message = message;
        data.picUrl = iconUrl;
        // 0: icon progress dialog
        iconProgressDialog = (IconProgressDialog) ProgressUpdateProxy.getInstance().genProgress(myCtx, 0, data);
        if (iconProgressDialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(durationPBAnimate)) {
            iconProgressDialog.setDurationsPBAnimation(parseArray(durationPBAnimate));
        }
        if (!TextUtils.isEmpty(durationPBIconAnimate)) {
            iconProgressDialog.setDurationsPBIconAnimation(parseArray(durationPBIconAnimate));
        }
        iconProgressDialog.show();
        iconProgressDialog.setDialogCancelable(isCancelable);
    }

    /**
     * Unlike the icon and text versions, this one catches every exception, so a missing
     * backgroundUrl or desc answers showStatus false instead of reaching extendFunc's 102 report.
     * A bad isCancelable or a null dialog from genProgress returns with no answer at all; a shown
     * dialog answers showStatus true.
     */
    private void bindFullScreenProgressDialog(JSONObject jsonObject) {
        try {
            UniSdkUtils.d(TAG, "bindFullScreenProgressDialog-onStart");
            String imgUrl = jsonObject.getString("backgroundUrl");
            String cancelable = jsonObject.optString("isCancelable");
            String desc = jsonObject.getString("desc");
            if (!isBooleanOrNull(cancelable)) {
                UniSdkUtils.d(TAG, "bindFullProgressDialog 传入参数不合法 JSONException:");
                return;
            }
            boolean isCancelable = jsonObject.optBoolean("isCancelable");
            ProgressData data = new ProgressData();
            data.picUrl = imgUrl;
            data.describe = desc;
            // 3: full screen progress dialog
            fullProgressDialog = (FullProgressDialog) ProgressUpdateProxy.getInstance().genProgress(myCtx, 3, data);
            if (fullProgressDialog == null) {
                return;
            }
            fullProgressDialog.show();
            fullProgressDialog.setDialogCancelable(isCancelable);
            callGameShowResult(jsonObject, true, "bindFullScreenProgressDialog");
        } catch (Exception e) {
            callGameShowResult(jsonObject, false, "bindFullScreenProgressDialog");
        }
    }

    /**
     * Needs title, content and mainString; checkBoxString and secondaryString default to an empty
     * string. Every exception, including a missing key, is caught and answered as showStatus
     * false, so the declared JSONException never reaches extendFunc. The dialog is shown before
     * init fills it from DialogData, and the callback is set last.
     */
    private void showTipDialog(final JSONObject jsonObject) throws JSONException {
        try {
            UniSdkUtils.d(TAG, "showTipDialog-onStart");
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String leftButtonName = jsonObject.getString("mainString");
            String cancelable = jsonObject.optString("isCancelable");
            String checkBoxString = jsonObject.optString("checkBoxString");
            String rightButtonName = jsonObject.optString("secondaryString");
            if (!isBooleanOrNull(cancelable)) {
                UniSdkUtils.d(TAG, "showTipDialog 传入参数不合法 JSONException:");
                return;
            }
            boolean isCancelable = jsonObject.optBoolean("isCancelable");
            DialogData dialogData = new DialogData();
            dialogData.title = title;
            dialogData.content = content;
            dialogData.mainString = leftButtonName;
            dialogData.checkBoxString = checkBoxString;
            dialogData.secondaryString = rightButtonName;
            tipDialog = new TipDialog(myCtx);
            tipDialog.show();
            tipDialog.init(dialogData);
            tipDialog.setDialogCancelable(isCancelable);
            // Each press answers with status, true only for allow, plus isCheck read from the
            // tipDialog field at press time. These answers follow the showStatus answer sent
            // below, and each one writes "result" into the same request object.
            tipDialog.setCallback(new TipDialogListener() {
                @Override
                public void refuse() {
                    boolean isCheck = tipDialog.isCheck();
                    callGame(jsonObject, false, isCheck, "tipDialogRefuse");
                }

                @Override
                public void allow() {
                    boolean isCheck = tipDialog.isCheck();
                    callGame(jsonObject, true, isCheck, "tipDialogAllow");
                }

                @Override
                public void dismiss() {
                    boolean isCheck = tipDialog.isCheck();
                    callGame(jsonObject, false, isCheck, "tipDialogDismiss");
                }

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });
            callGameShowResult(jsonObject, true, "showTipDialog");
        } catch (Exception e) {
            callGameShowResult(jsonObject, false, "showTipDialog");
        }
    }


    /**
     * Splits on commas and strips plain spaces only: "100, 200,300" gives [100, 200, 300], and a
     * trailing comma is dropped by split. One bad item, such as the empty middle of "1,,2" or a
     * tab, makes the whole result an empty array. It also raises exception 101 through the
     * permission SDK's CommonListenerUtils.
     */
    public int[] parseArray(String str) {
        try {
            String[] strArray = str.split(",");
            int[] intArray = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                // 去掉可能存在的空格
                strArray[i] = strArray[i].replace(" ", "");
                intArray[i] = Integer.parseInt(strArray[i]);
            }
            return intArray;
        } catch (Exception e) {
            netease.permission.sdk.callback.CommonListenerUtils.getInstance().onException(101,
                    myCtx.getString(R.string.parse_array_exception), e.toString());
            return new int[]{};
        }
    }

    /**
     * Same steps as bindIconProgressDialog without an image: title and desc are required, both
     * duration lists are optional, the dialog comes from ProgressUpdateProxy, and no answer is
     * sent.
     */
    private void bindTextProgressDialog(JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "bindTextProgressDialog-onStart");
        String title = jsonObject.getString("title");
        String message = jsonObject.getString("desc");
        String cancelable = jsonObject.optString("isCancelable");
        if (!isBooleanOrNull(cancelable)) {
            UniSdkUtils.d(TAG, "bindTextProgressDialog 传入参数不合法 JSONException:");
            return;
        }
        boolean isCancelable = jsonObject.optBoolean("isCancelable");
        String durationPBAnimate = jsonObject.optString("durationPBAnimate");
        String durationPBIconAnimate = jsonObject.optString("durationPBIconAnimate");
        ProgressData data = new ProgressData();
        data.title = title;
        data.message = message;
        // 1: text progress dialog
        textProgressDialog = (TextProgressDialog) ProgressUpdateProxy.getInstance().genProgress(myCtx, 1, data);
        if (textProgressDialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(durationPBAnimate)) {
            textProgressDialog.setDurationsPBAnimation(parseArray(durationPBAnimate));
        }
        if (!TextUtils.isEmpty(durationPBIconAnimate)) {
            textProgressDialog.setDurationsPBIconAnimation(parseArray(durationPBIconAnimate));
        }
        textProgressDialog.show();
        textProgressDialog.setDialogCancelable(isCancelable);
    }

    /**
     * Checks run in order: file counts, presence of progress, digits, then range. Examples:
     * progress "50" alone gives update(50); "50" with 3 of 10 files gives update(50, 3, 10); "-5"
     * fails the digit check because of the minus sign; "150" fails the range check; 12 of 10 files
     * is rejected. Only currentFileNum "3" passes, since isNumber("") is true, but totalFile then
     * defaults to -1 and only the progress is shown.
     */
    private void updateIconProgressDialog(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "updateIconProgressDialog-onStart");
        String progress = jsonObject.optString("progress");
        String currentFileNum = jsonObject.optString("currentFileNum");
        String totalFileNum = jsonObject.optString("totalFileNum");
        boolean isProgressMissing = TextUtils.isEmpty(progress);
        boolean isFileNumMissing = TextUtils.isEmpty(currentFileNum) && TextUtils.isEmpty(totalFileNum);
        boolean isFileNumValid = isNumber(currentFileNum) && isNumber(totalFileNum);

        // Non-digit file counts stop the update, while both being absent is allowed.
        if (!isFileNumValid && !isFileNumMissing) {
            UniSdkUtils.d(TAG, "updateIconProgressDialog 传入参数不合法 currentFileNum和totalFileNum需要为数字");
            return;
        }

        // 检查并验证进度值，确保它在 0 到 100 之间
        if (isProgressMissing) {
            UniSdkUtils.d(TAG, "updateIconProgressDialog 传入参数不合法 progress不能为空");
            return;
        }

        if (!isNumber(progress)) {
            UniSdkUtils.d(TAG, "updateIconProgressDialog 传入参数不合法 progress需要为数字");
            return;
        }

        int currentProgress = jsonObject.optInt("progress");
        if (currentProgress < 0 || currentProgress > 100) {
            UniSdkUtils.d(TAG, "updateIconProgressDialog 传入参数不合法 progress需要在0到100之间");
            return;
        }

        // 如果有有效的文件编号，获取文件编号
        int currentFile = jsonObject.optInt("currentFileNum", -1);
        int totalFile = jsonObject.optInt("totalFileNum", -1);

        if (iconProgressDialog != null) {
            // A totalFile of 0 also falls to the progress-only update, so 0 of 0 files shows just
            // the percentage.
            if (currentFile < 0 || totalFile <= 0) {
                // 没有有效的文件编号，只更新进度
                iconProgressDialog.update(currentProgress);
            } else {
                // 有效的文件编号，验证文件编号并更新对话框
                if (currentFile > totalFile) {
                    UniSdkUtils.d(TAG, "updateIconProgressDialog传入参数不合法，currentFileNum不能大于totalFileNum");
                    return;
                }
                // 更新IconProgressDialog进度条
                iconProgressDialog.update(currentProgress, currentFile, totalFile);
            }
        }
    }

    //判断当前字符串是否全为数字
    public static boolean isNumber(String cityName) {
        // Returns true for the empty string, because the loop never runs; callers test emptiness
        // on their own. Any minus sign, decimal point or space gives false, so negative and
        // decimal values never pass. Character.isDigit also accepts digits from other scripts.
        for (int i = 0; i < cityName.length(); i++) {
            System.out.println(cityName.charAt(i));
            // 检查当前字符是否不是数字
            if (!Character.isDigit(cityName.charAt(i))) {
                // 如果当前字符不是数字，则返回false
                return false;
            }
        }
        // 如果循环结束后没有发现非数字字符，则返回true
        return true;
    }

    /**
     * An empty string passes because optString gives "" for a missing key, which optBoolean then
     * reads as false. Only all-lower or all-upper forms pass, so "True" is rejected here even
     * though optBoolean would read it as true.
     */
    public static boolean isBooleanOrNull(String cancelable) {
        // 判断字符串是否为空字符串，或者是 "true"/"false"（含全大写）
        return TextUtils.equals(cancelable, "") ||
                TextUtils.equals(cancelable, "true") ||
                TextUtils.equals(cancelable, "false") ||
                TextUtils.equals(cancelable, "TRUE") ||
                TextUtils.equals(cancelable, "FALSE");
    }

    /**
     * Same checks and outcomes as updateIconProgressDialog, applied to the text dialog: progress
     * "80" with 2 of 5 files gives update(80, 2, 5).
     */
    private void updateTextProgressDialog(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "updateTextProgressDialog-onStart");
        String progress = jsonObject.optString("progress");
        String currentFileNum = jsonObject.optString("currentFileNum");
        String totalFileNum = jsonObject.optString("totalFileNum");
        boolean isProgressMissing = TextUtils.isEmpty(progress);
        boolean isFileNumMissing = TextUtils.isEmpty(currentFileNum) && TextUtils.isEmpty(totalFileNum);
        boolean isFileNumValid = isNumber(currentFileNum) && isNumber(totalFileNum);

        if (!isFileNumValid && !isFileNumMissing) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 currentFileNum和totalFileNum需要为数字");
            return;
        }

        // 检查并验证进度值，确保它在 0 到 100 之间
        if (isProgressMissing) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 progress不能为空");
            return;
        }

        if (!isNumber(progress)) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 progress需要为数字");
            return;
        }

        if (isProgressMissing) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 progress不能为空");
            return;
        }

        if (!isNumber(progress)) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 progress需要为数字");
            return;
        }

        int currentProgress = jsonObject.optInt("progress");
        if (currentProgress < 0 || currentProgress > 100) {
            UniSdkUtils.d(TAG, "updateTextProgressDialog 传入参数不合法 progress需要在0到100之间");
            return;
        }

        // 如果有有效的文件编号，获取文件编号
        int currentFile = jsonObject.optInt("currentFileNum", -1);
        int totalFile = jsonObject.optInt("totalFileNum", -1);

        if (textProgressDialog != null) {
            if (currentFile < 0 || totalFile <= 0) {
                // 没有有效的文件编号，只更新进度
                textProgressDialog.update(currentProgress);
            } else {
                // 有效的文件编号，验证文件编号并更新对话框
                if (currentFile > totalFile) {
                    UniSdkUtils.d(TAG, "updateTextProgressDialog传入参数不合法，currentFileNum不能大于totalFileNum");
                    return;
                }
                // 更新TextProgressDialog进度条
                textProgressDialog.update(currentProgress, currentFile, totalFile);
            }
        }
    }

    /**
     * Only progress is read; file counts are ignored. An empty progress passes the first digit
     * check, since isNumber("") is true, and is then stopped by the emptiness check, while "100"
     * gives update(100).
     */
    private void updateFullProgressDialog(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "updateFullProgressDialog-onStart");
        String progress = jsonObject.optString("progress");

        if (!isNumber(progress)) {
            UniSdkUtils.d(TAG, "updateFullProgressDialog 传入参数不合法 progress需要为数字");
            return;
        }

        // 检查进度条是否为空
        if (TextUtils.isEmpty(progress)) {
            UniSdkUtils.d(TAG, "updateFullProgressDialog 传入参数不合法 progress不能为空");
            return;
        }

        // 检查进度条是否是数字
        if (!isNumber(progress)) {
            UniSdkUtils.d(TAG, "updateFullProgressDialog 传入参数不合法 progress需要为数字");
            return;
        }

        int currentProgress = jsonObject.optInt("progress");
        if (currentProgress < 0 || currentProgress > 100) {
            UniSdkUtils.d(TAG, "updateFullProgressDialog 传入参数不合法 progress需要在0到100之间");
            return;
        }

        if (fullProgressDialog != null) {
            fullProgressDialog.update(currentProgress);
        }
    }

    /**
     * Answers closeStatus true right after callDismiss, without going through callUniFix; a
     * JSONException while building the answer is only logged.
     */
    private void closeIconProgressDialog(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "closeIconProgressDialog-onStart");
        if (iconProgressDialog != null) {
            iconProgressDialog.callDismiss();
            try {
                JSONObject resultObject = new JSONObject();
                resultObject.put("closeStatus", true);
                jsonObject.put("result", resultObject);
                extendFuncCall(jsonObject.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "closeIconProgressDialog-onFinish JSONException:" + e.getMessage());
            }
        }
    }

    private void closeTextProgressDialog(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "closeTextProgressDialog-onStart");
        if (textProgressDialog != null) {
            textProgressDialog.callDismiss();
            try {
                JSONObject resultObject = new JSONObject();
                resultObject.put("closeStatus", true);
                jsonObject.put("result", resultObject);
                extendFuncCall(jsonObject.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "closeTextProgressDialog-onFinish JSONException:" + e.getMessage());
            }
        }
    }

    /**
     * The try makes a failing dismiss answer closeStatus false; either answer may also be copied
     * by callUniFix. With no dialog set, no answer is sent.
     */
    private void closeFullProgressDialog(JSONObject jsonObject) {
        try {
            UniSdkUtils.d(TAG, "closeFullProgressDialog-onStart");
            if (fullProgressDialog != null) {
                fullProgressDialog.callDismiss();
                UniSdkUtils.d(TAG, "closeFullProgressDialog-onFinish");
                callGameCloseResult(jsonObject, true, "closeFullProgressDialog");
            }
        } catch (Exception e) {
            callGameCloseResult(jsonObject, false, "closeFullProgressDialog");
        }

    }

    /**
     * Same shape as closeFullProgressDialog, for the tip dialog.
     */
    private void closeTipDialog(JSONObject jsonObject) {
        try {
            UniSdkUtils.d(TAG, "closeTipDialog-onStart");
            if (tipDialog != null) {
                tipDialog.callDismiss();
                UniSdkUtils.d(TAG, "closeTipDialog-onFinish");
                callGameCloseResult(jsonObject, true, "closeTipDialog");
            }
        } catch (Exception e) {
            callGameCloseResult(jsonObject, false, "closeTipDialog");
        }

    }

    /**
     * Checks message and btnText before raising isGameError, so an empty value only logs and
     * leaves commands flowing. Every button of the exit popup closes the progress dialog and
     * answers status true; refuse and allow also close the popup itself first. Each path lowers
     * isGameError before answering, so commands the game sends in reply are not dropped.
     */
    private void exceptionIconProgressDialogThenExit(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionIconProgressDialogThenExit-onStart");
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;

        if (iconProgressDialog != null) {
            iconProgressDialog.exceptionThenExit(message, btnText, new UIDialogListener() {
                @Override
                public void refuse() {
                    isGameError = false;
                    iconProgressDialog.dismissUIOneBtnPermissionDialog();
                    iconProgressDialog.callDismiss();
                    callGame(jsonObject,true, "exceptionIconProgressDialogThenExit");
                }

                @Override
                public void allow() {
                    isGameError = false;
                    iconProgressDialog.dismissUIOneBtnPermissionDialog();
                    iconProgressDialog.callDismiss();
                    callGame(jsonObject,true, "exceptionIconProgressDialogThenExit");
                }

                @Override
                public void dismiss() {
                    isGameError = false;
                    iconProgressDialog.callDismiss();
                    callGame(jsonObject,true, "exceptionIconProgressDialogThenExit");
                }

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });
        }
    }

    /**
     * Writes {"status": ...} under "result" in the caller's own request object and sends it whole,
     * so the game gets back every field it sent; a later answer on the same object replaces
     * "result". botton only labels the log line. This overload does not call callUniFix.
     */
    private void callGame(JSONObject jsonObject, boolean status,  String botton) {
            try {
                JSONObject resultObject = new JSONObject();
                resultObject.put("status", status);
                jsonObject.put("result", resultObject);
                extendFuncCall(jsonObject.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, botton + "-onFinish JSONException:" + e.getMessage());
            }
    }


    /**
     * Same answer as callGame, then the copy through callUniFix; the fullscreen error popups use
     * it.
     */
    private void callGameForFullProgress(JSONObject jsonObject, boolean status,  String botton) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", status);
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            callUniFix(jsonObject, botton);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, botton + "-onFinish JSONException:" + e.getMessage());
        }
    }

    /**
     * Answer for show commands, shaped like {"methodId":"showTipDialog", ...,
     * "result":{"showStatus":true}}.
     */
    private void callGameShowResult(JSONObject jsonObject, boolean status,  String botton) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("showStatus", status);
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            callUniFix(jsonObject, botton);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, botton + "-onFinish JSONException:" + e.getMessage());
        }
    }

    /**
     * Answer for close commands, with closeStatus as the result key.
     */
    private void callGameCloseResult(JSONObject jsonObject, boolean status,  String botton) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("closeStatus", status);
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            callUniFix(jsonObject, botton);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, botton + "-onFinish JSONException:" + e.getMessage());
        }
    }

    /**
     * Tip dialog answer: status tells which button was pressed and isCheck gives the checkbox
     * state, so allow with the box ticked sends {"status":true,"isCheck":true}.
     */
    private void callGame(JSONObject jsonObject, boolean status, boolean isCheck,  String botton) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", status);
            resultObject.put("isCheck", isCheck);
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            callUniFix(jsonObject, botton);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, botton + "-onFinish JSONException:" + e.getMessage());
        }
    }

    /**
     * This runs only when FEATURE_HAS_CHANNEL_UNIFIX was present at init. It rewrites a copy of
     * the request, so the game's later answers keep the original: "showTipDialog" becomes
     * "showTipDialog4UniFix", channel becomes "channel_unifix", and the copy is then sent through
     * SdkMgr.ntExtendFunc. The endsWith check stops a doubled suffix.
     */
    private void callUniFix(JSONObject jsonObject, String botton) {
        if (hasUniFix) {
            try {
                jsonObject = new JSONObject(jsonObject.toString());
                String methodId = jsonObject.optString("methodId");
                if (!methodId.endsWith("4UniFix")) {
                    methodId += "4UniFix";
                }
                jsonObject.put("methodId", methodId);
                jsonObject.put("channel", "channel_unifix");
                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, botton + "-callUniFix JSONException:" + e.getMessage());
            }
        }
    }

    /**
     * Like the icon exit path, but refuse only lowers isGameError and leaves both dialogs open
     * with no answer; allow and dismiss close both and answer status true.
     */
    private void exceptionTextProgressDialogThenExit(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionTextProgressDialogThenExit-onStart");
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;
        if (textProgressDialog != null) {
            textProgressDialog.exceptionThenExit(message, btnText, new UIDialogListener() {
                @Override
                public void refuse() {
                    isGameError = false;
                }

                @Override
                public void allow() {
                    isGameError = false;
                    textProgressDialog.dismissUIOneBtnPermissionDialog();
                    textProgressDialog.callDismiss();
                    callGame(jsonObject,true ,"exceptionTextProgressDialogThenExit");
                }

                @Override
                public void dismiss() {
                    isGameError = false;
                    textProgressDialog.dismissUIOneBtnPermissionDialog();
                    textProgressDialog.callDismiss();
                    callGame(jsonObject,true, "exceptionTextProgressDialogThenExit");
                }

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });
        }
    }

    /**
     * Checks the dialog first, then the texts, then raises isGameError. Allow closes only the
     * error popup and keeps the progress dialog, answering status true, so later updates still
     * reach it; dismiss closes both and answers false. Refuse only lowers the flag.
     */
    private void exceptionTextProgressDialogThenRetry(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionTextProgressDialogThenRetry-onStart");
        if (textProgressDialog == null) {
            return;
        }
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;
        textProgressDialog.exceptionThenRetry(message, btnText, new UIDialogListener() {
            @Override
            public void refuse() {
                isGameError = false;
            }

            @Override
            public void allow() {
                isGameError = false;
                textProgressDialog.dismissUIOneBtnPermissionDialog();
                callGame(jsonObject,true, "exceptionTextProgressDialogThenRetry");
            }

            @Override
            public void dismiss() {
                isGameError = false;
                textProgressDialog.dismissUIOneBtnPermissionDialog();
                textProgressDialog.callDismiss();
                callGame(jsonObject,false, "exceptionTextProgressDialogThenRetry");
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * Same retry flow for the icon dialog: allow answers true and keeps the progress dialog, while
     * dismiss closes both and answers false.
     */
    private void exceptionIconProgressDialogThenRetry(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionPD1ThenRetry-onStart");
        if (iconProgressDialog == null) {
            return;
        }
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;
        iconProgressDialog.exceptionThenRetry(message, btnText, new UIDialogListener() {
            @Override
            public void refuse() {

            }

            @Override
            public void allow() {
                isGameError = false;
                iconProgressDialog.dismissUIOneBtnPermissionDialog();
                callGame(jsonObject,true, "exceptionIconProgressDialogThenRetry");
            }

            @Override
            public void dismiss() {
                isGameError = false;
                iconProgressDialog.dismissUIOneBtnPermissionDialog();
                iconProgressDialog.callDismiss();
                callGame(jsonObject,false, "exceptionIconProgressDialogThenRetry");
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * Retry flow for the fullscreen dialog, whose popup takes a TipDialogListener. Allow closes
     * the popup and answers true; dismiss answers false without closing the progress dialog. Both
     * answers also go through callUniFix.
     */
    private void exceptionFullProgressDialogThenRetry(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionFullProgressDialogThenRetry-onStart");
        if (fullProgressDialog == null) {
            return;
        }
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;
        fullProgressDialog.exceptionThenRetry(message, btnText, new TipDialogListener() {
            @Override
            public void refuse() {
                isGameError = false;
            }

            @Override
            public void allow() {
                isGameError = false;
                fullProgressDialog.dismissUIOneBtnPermissionDialog();
                callGameForFullProgress(jsonObject,true, "exceptionFullProgressDialogThenRetry");
            }

            @Override
            public void dismiss() {
                isGameError = false;
                callGameForFullProgress(jsonObject,false, "exceptionFullProgressDialogThenRetry");
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * Unlike the icon and text exit paths, dismiss answers status false here, and only allow
     * closes the popup before closing the progress dialog. Both answers also go through
     * callUniFix.
     */
    private void exceptionFullProgressDialogThenExit(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "exceptionFullProgressDialogThenExit-onStart");
        String message = jsonObject.getString("message");
        String btnText = jsonObject.getString("btnText");
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnText)) {
            UniSdkUtils.d(TAG, "showErrorDialog message或btnText 参数为空 请检查！！");
            return;
        }
        isGameError = true;
        if (fullProgressDialog != null) {
            fullProgressDialog.exceptionThenExit(message, btnText, new TipDialogListener() {
                @Override
                public void refuse() {
                    isGameError = false;
                }

                @Override
                public void allow() {
                    isGameError = false;
                    fullProgressDialog.dismissUIOneBtnPermissionDialog();
                    fullProgressDialog.callDismiss();
                    callGameForFullProgress(jsonObject,true, "exceptionFullProgressDialogThenExit");
                }

                @Override
                public void dismiss() {
                    isGameError = false;
                    fullProgressDialog.callDismiss();
                    callGameForFullProgress(jsonObject,false, "exceptionFullProgressDialogThenExit");
                }

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });
        }
    }

    /**
     * Validates in three steps, each answering with a string status and stopping: an empty
     * permissionName or firstText, or a name outside the android.permission. and
     * android.permission-group. prefixes, gives "Parameter exception"; a name missing from
     * UiKitUtils.validPermissionList gives "Permission invalid exception". For example
     * "custom.READ" fails the prefix step. Later outcomes come through the listener below as
     * "onPermissionGet", "onPermissionDenied" or "onPermissionNeverAskAgain".
     */
    private void requestPermission(final JSONObject jsonObject) throws JSONException {
        UniSdkUtils.d(TAG, "requestPermission-onStart");
        String permissionName = jsonObject.optString("permissionName");
        String firstText = jsonObject.optString("firstText");
        if (TextUtils.isEmpty(permissionName) || TextUtils.isEmpty(firstText)) {
            UniSdkUtils.d(TAG, "requestPermission 异常，permissionName,firstText均不能为空，请检查");
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", "Parameter exception");
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            return;
        }
        if (!permissionName.startsWith("android.permission.") && !permissionName.startsWith("android.permission-group.")) {
            // 非系统权限
            UniSdkUtils.d(TAG, "requestPermission 异常，permissionName,firstText均不能为空，请检查");
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", "Parameter exception");
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            return;
        }
        if (!isPermissionValid(permissionName)) {
            // 权限不合法
            UniSdkUtils.d(TAG, "requestPermission 异常，permissionName不合法，请检查");
            JSONObject resultObject = new JSONObject();
            resultObject.put("status", "Permission invalid exception");
            jsonObject.put("result", resultObject);
            extendFuncCall(jsonObject.toString());
            return;
        }

        // Each outcome writes its own status string into the request object and answers the game;
        // a JSONException there is reported as code 103 instead.
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionNeverAskAgain(String permission) {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("status", "onPermissionNeverAskAgain");
                    jsonObject.put("result", resultObject);
                    extendFuncCall(jsonObject.toString());
                    UniSdkUtils.d(TAG, "permission onPermissionNeverAskAgain callback:" + jsonObject);
                } catch (JSONException e) {
                    CommonListenerUtils.getInstance().onException(103,
                            myCtx.getString(R.string.call_back_exception), e.getMessage());
                    UniSdkUtils.d(TAG, "onPermissionNeverAskAgain-onFinish JSONException:" + e.getMessage());
                }
            }

            @Override
            public void onPermissionDenied(String permission) {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("status", "onPermissionDenied");
                    jsonObject.put("result", resultObject);
                    extendFuncCall(jsonObject.toString());
                    UniSdkUtils.d(TAG, "permission onPermissionDenied callback:" + jsonObject);
                } catch (JSONException e) {
                    CommonListenerUtils.getInstance().onException(103,
                            myCtx.getString(R.string.call_back_exception), e.getMessage());
                    UniSdkUtils.d(TAG, "onPermissionDenied-onFinish JSONException:" + e.getMessage());
                }
            }

            @Override
            public void onPermissionGet(String permission) {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("status", "onPermissionGet");
                    jsonObject.put("result", resultObject);
                    extendFuncCall(jsonObject.toString());
                    UniSdkUtils.d(TAG, "permission onPermissionGet callback:" + jsonObject);
                } catch (JSONException e) {
                    CommonListenerUtils.getInstance().onException(103,
                            myCtx.getString(R.string.call_back_exception), e.getMessage());
                    UniSdkUtils.d(TAG, "onPermissionGet JSONException:" + e.getMessage());
                }
            }
        };
        // 初期化
        firstTwoBtn = true;
        // Each request starts with both flags true, then the game's props may change them; the
        // handler receives those values at construction.
        shouldRetry = true;
        updateRequestPermissionConfig();
        PermissionHandler permissionHandler = new PermissionHandler(this, listener, jsonObject, firstTwoBtn, shouldRetry);
        // A handler without a request activity is dropped: nothing is stored, no dialog shows and
        // the game gets no answer. Otherwise it is stored under the requested name before the
        // check starts, so a later result can find it; sdkOnRequestPermissionsResult looks it up
        // by the first name the system returns.
        if (permissionHandler.getPermissionRequestActivity() != null) {
            permissionHandlerMap.put(permissionName, permissionHandler);
            needWithPermissionCheck(permissionHandler);
            UniSdkUtils.d(TAG, "Requesting Permission Success");
        } else {
            UniSdkUtils.d(TAG, "Requesting Permission Failed");
        }
    }

    /**
     * Exact, case-sensitive linear search; an empty list rejects every name.
     */
    private boolean isPermissionValid(String permissionName) {
        String[] validPermissionList = UiKitUtils.validPermissionList;
        // 遍历每个合法权限，检查是否与传入的权限相同
        for (String validPermission : validPermissionList) {
            if (TextUtils.equals(validPermission, permissionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * EB and OVERSEA_CHANNEL are checked first, and a 1 in either wins over a 0 in the other: EB 0
     * with OVERSEA_CHANNEL 1 gives firstTwoBtn false and shouldRetry true. With both at the
     * default -1, the flags keep the values requestPermission set. The UI_KIT props, read last,
     * override each flag on its own, so EB 1 with UI_KIT_FIRST_TWO_BTN "1" ends with both flags
     * true.
     */
    private void updateRequestPermissionConfig() {
        final int eb = SdkMgr.getInst().getPropInt("EB", -1);
        final int overseaChannel = SdkMgr.getInst().getPropInt("OVERSEA_CHANNEL", -1);
        UniSdkUtils.d(TAG, "updateRequestPermissionConfig: 这个方法走到了");
        UniSdkUtils.d(TAG, String.format("updateRequestPermissionConfig: eb = %s, overseaChannel = %s", eb, overseaChannel));
        if (eb == 1 || overseaChannel == 1) {
            firstTwoBtn = false;
            shouldRetry = true;
        } else if (eb == 0 || overseaChannel == 0) {
            firstTwoBtn = true;
            shouldRetry = false;
        }

        // 检查UiKit的两个开关，确定申请权限相关业务
        final String strFirstTwoBtn = SdkMgr.getInst().getPropStr(UI_KIT_FIRST_TWO_BTN);
        if ("1".equals(strFirstTwoBtn)) {
            firstTwoBtn = true;
        } else if ("0".equals(strFirstTwoBtn)) {
            firstTwoBtn = false;
        }

        final String strShouldRetry = SdkMgr.getInst().getPropStr(UI_KIT_SHOULD_RETRY);
        if ("1".equals(strShouldRetry)) {
            shouldRetry = true;
        } else if ("0".equals(strShouldRetry)) {
            shouldRetry = false;
        }
        UniSdkUtils.d(TAG, String.format("updateRequestPermissionConfig: strFirstTwoBtn: %s, shouldRetry: %s", firstTwoBtn, shouldRetry));

    }

    /**
     * Reports the UI library's version through UIKitSDK.getVersion.
     */
    @Override
    public String getSDKVersion() {
        return UIKitSDK.getVersion();
    }

    /**
     * 请求权限检测
     * @param permissionHandler 权限请求相关事件的封装
     */
    public void needWithPermissionCheck(PermissionHandler permissionHandler) {
        // Only the first entry of the handler's array picks the path: WRITE_SETTINGS or
        // SYSTEM_ALERT_WINDOW go to the settings-screen flow, anything else to the runtime request
        // flow.
        String[] permissionArray = permissionHandler.getPermissionArray();
        UniSdkUtils.d(TAG, "permission needWithPermissionCheck: " + Arrays.toString(permissionArray));
        // 请求权限
        if (isSensitivePermission(permissionArray[0])) {
            UniSdkUtils.d(TAG, "requestSensitivePermission: " + Arrays.toString(permissionArray));
            requestSensitivePermission(permissionHandler);
        } else {
            UniSdkUtils.d(TAG, " requestNormalPermission: " + Arrays.toString(permissionArray));
            requestNormalPermission(permissionHandler);
        }
    }

    private boolean isSensitivePermission(String permission) {
        return TextUtils.equals(permission, Manifest.permission.WRITE_SETTINGS)
                || TextUtils.equals(permission, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * 请求特殊权限
     */
    protected void requestSensitivePermission(PermissionHandler permissionHandler) {
        String[] permissionArray = permissionHandler.getPermissionArray();
        // 修改系统设置权限
        if (TextUtils.equals(permissionArray[0], Manifest.permission.WRITE_SETTINGS)) {
            UniSdkUtils.d(TAG, "requestWriteSettingsPermission: " + Arrays.toString(permissionArray));
            requestWriteSettingsPermission(permissionHandler);
        }
        // 悬浮框权限
        if (TextUtils.equals(permissionArray[0], Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            UniSdkUtils.d(TAG, "requestSystemAlertWindow: " + Arrays.toString(permissionArray));
            requestSystemAlertWindow(permissionHandler);
        }
    }

    /**
     * 请求修改设置权限
     * 大于M申请修改系统设置权限，不需要运行时请求
     */
    protected void requestWriteSettingsPermission(PermissionHandler permissionHandler) {
        // Below Android M it returns without calling the handler. If the permission is held or
        // Settings.System.canWrite is true, onNeed reports it at once. Otherwise, with no
        // rationale flag the system settings screen opens with request code 1009; with one, the
        // explanation dialog shows instead.
        String[] permissionArray = permissionHandler.getPermissionArray();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(myCtx, permissionArray) || Settings.System.canWrite(myCtx)) {
            // 可以设置，则之前获取过Settings权限
            permissionHandler.getPermissionRequestActivity().onNeed();
            UniSdkUtils.d(TAG, "requestWriteSettingsPermission: onNeed()");
            return;
        }

        if (!PermissionUtils.shouldShowRequestPermissionRationale((Activity) myCtx, permissionArray)) {
            // 第一次申请权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + myCtx.getPackageName()));
            HookManager.startActivityForResult((Activity) myCtx, intent, 1009);
        } else {
            // 不是第一次申请权限了
            chooseDisplayDialog(permissionHandler);
        }
    }

    /**
     * 请求系统悬浮框权限
     * 大于M申请悬浮窗权限，不需要运行时请求
     */
    protected void requestSystemAlertWindow(PermissionHandler permissionHandler) {
        // Same flow as requestWriteSettingsPermission, checked with Settings.canDrawOverlays and
        // opening the overlay settings screen.
        String[] permissionArray = permissionHandler.getPermissionArray();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(myCtx, permissionArray) || Settings.canDrawOverlays(myCtx)) {
            // 可以设置，则之前获取过悬浮窗权限
            permissionHandler.getPermissionRequestActivity().onNeed();
            UniSdkUtils.d(TAG, "requestSystemAlertWindow: onNeed()");
            return;
        }

        if (!PermissionUtils.shouldShowRequestPermissionRationale((Activity) myCtx, permissionArray)) {
            // 第一次申请权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + myCtx.getPackageName()));
            HookManager.startActivityForResult((Activity) myCtx, intent, 1009);
        } else {
            // 不是第一次申请权限了
            chooseDisplayDialog(permissionHandler);
        }
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after never
     * ask again, so a stored flag tells them apart. True means a past denial, which shows the
     * explanation dialog again. False with the flag set, which sdkOnRequestPermissionsResult
     * writes after any handled result, means never ask again; false without it means a first
     * request, which also shows the dialog.
     */
    protected void requestNormalPermission(PermissionHandler permissionHandler) {
        String[] permissionArray = permissionHandler.getPermissionArray();
        if (PermissionUtils.hasSelfPermissions(myCtx, permissionArray)) {
            permissionHandler.getPermissionRequestActivity().onNeed();
            UniSdkUtils.d(TAG, "requestNormalPermission: onNeed()");
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale((Activity) myCtx, permissionArray)) {
            //第一次申请权限被用户拒绝了
            chooseDisplayDialog(permissionHandler);
        } else {
            // 之前已申请过且不再显示说明，视为用户选择了不再询问
            boolean hasGranted = SPUtils.getBoolean(myCtx, getKey(permissionArray), false);
            if (hasGranted) {
                permissionHandler.getPermissionRequestActivity().onNeverAskAgain();
                return;
            }

            // 第一次申请权限，展示说明弹窗
            chooseDisplayDialog(permissionHandler);
        }
    }

    /**
     * Builds the preference key from a resource string plus the array text, such as the prefix
     * followed by "[android.permission.CAMERA]"; the same names in another order give another key.
     */
    private String getKey(String[] permissionArray) {
        return myCtx.getString(R.string.has_request_permission) + Arrays.toString(permissionArray);
    }

    /**
     * The handler's captured firstTwoBtn decides: true shows the two-button dialog, false the
     * one-button dialog.
     */
    private void chooseDisplayDialog(PermissionHandler permissionHandler) {
        if (permissionHandler.getFirstTwoBtn()) {
            UniSdkUtils.d(TAG, "展示一个按钮的弹窗");
            needWithTwoBtnDialog(permissionHandler);
        } else {
            UniSdkUtils.d(TAG, "展示两个按钮的弹窗");
            needWithOneBtnDialog(permissionHandler);
        }
    }

    /**
     * Picks the text by request count: 0 uses firstText, any later count uses retryText. An empty
     * choice dismisses the dialog just shown, so a retry with no retryText closes the dialog at
     * once.
     */
    private void checkDialogShowText(Dialog twoBtnPermissionDialog, PermissionHandler permissionHandler) {
        String firstText = permissionHandler.getFirstText();
        String retryText = permissionHandler.getRetryText();
        if (permissionHandler.getRequestTimes() == 0) {
            if (!TextUtils.isEmpty(firstText)) {
                if (twoBtnPermissionDialog instanceof UIOneBtnPermissionDialog) {
                    ((UIOneBtnPermissionDialog) twoBtnPermissionDialog).setMessage(firstText);
                } else if (twoBtnPermissionDialog instanceof UITwoBtnPermissionDialog) {
                    ((UITwoBtnPermissionDialog) twoBtnPermissionDialog).setMessage(firstText);
                }
            } else {
                twoBtnPermissionDialog.dismiss();
            }
        } else {
            if (!TextUtils.isEmpty(retryText)) {
                if (twoBtnPermissionDialog instanceof UIOneBtnPermissionDialog) {
                    ((UIOneBtnPermissionDialog) twoBtnPermissionDialog).setMessage(retryText);
                } else if (twoBtnPermissionDialog instanceof UITwoBtnPermissionDialog) {
                    ((UITwoBtnPermissionDialog) twoBtnPermissionDialog).setMessage(retryText);
                }
            } else {
                twoBtnPermissionDialog.dismiss();
            }
        }
    }

    /**
     * allow calls proceed and refuse calls refuse on the handler's request activity, while dismiss
     * does nothing. Only the positive text is applied.
     */
    private void needWithOneBtnDialog(PermissionHandler permissionHandler) {
        UIOneBtnPermissionDialog oneBtnPermissionDialog = new UIOneBtnPermissionDialog(myCtx);
        oneBtnPermissionDialog.setCallback(new UIDialogListener() {
            @Override
            public void refuse() {
                permissionHandler.getPermissionRequestActivity().refuse();
            }

            @Override
            public void allow() {
                permissionHandler.getPermissionRequestActivity().proceed();
            }

            @Override
            public void dismiss() {
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        oneBtnPermissionDialog.show();
        if (!TextUtils.isEmpty(permissionHandler.getPositiveText())) {
            oneBtnPermissionDialog.setButtonText(permissionHandler.getPositiveText());
        }
        checkDialogShowText(oneBtnPermissionDialog, permissionHandler);
    }

    /**
     * The two-button form also applies the negative text; sdkOnRequestPermissionsResult calls it
     * for the retry prompt whatever firstTwoBtn says.
     */
    private void needWithTwoBtnDialog(PermissionHandler permissionHandler) {
        UITwoBtnPermissionDialog twoBtnPermissionDialog = new UITwoBtnPermissionDialog(myCtx);
        twoBtnPermissionDialog.setCallback(new UIDialogListener() {
            @Override
            public void refuse() {
                permissionHandler.getPermissionRequestActivity().refuse();
            }

            @Override
            public void allow() {
                permissionHandler.getPermissionRequestActivity().proceed();
            }

            @Override
            public void dismiss() {
            }

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        twoBtnPermissionDialog.show();

        if (!TextUtils.isEmpty(permissionHandler.getPositiveText())) {
            twoBtnPermissionDialog.setPositiveButtonText(permissionHandler.getPositiveText());
        }
        if (!TextUtils.isEmpty(permissionHandler.getNegativeText())) {
            twoBtnPermissionDialog.setNegativeButtonText(permissionHandler.getNegativeText());
        }
        checkDialogShowText(twoBtnPermissionDialog, permissionHandler);
    }

    /**
     * Acts only for request code 1009 when the first returned name has a stored handler; an empty
     * permissions array or an unknown name does nothing beyond the base class. Every handled
     * result marks the array as asked, which requestNormalPermission later uses to tell a first
     * request from never ask again. All granted calls onNeed.
     */
    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "handleOnRequestPermissionsResult");
        String[] needRequestAgain = new String[0];
        PermissionRequestActivity permissionRequestActivity = null;
        PermissionHandler permissionHandler = null;
        if (permissions.length > 0) {
            permissionHandler = permissionHandlerMap.get(permissions[0]);
        }
        if (permissionHandler != null) {
            needRequestAgain = permissionHandler.getPermissionArray();
            permissionRequestActivity = permissionHandler.getPermissionRequestActivity();
        }
        if (null != permissionRequestActivity && requestCode == 1009) {
            // 写入该权限表示已经请求过，用于区分是否第一次申请权限和用户勾选Never ask again的情况.
            SPUtils.putBoolean(myCtx, getKey(needRequestAgain), true);

            if (PermissionUtils.verifyPermissions(grantResults)) {
                SPUtils.putBoolean(myCtx,"HAS_BEEN_SET_NEVER_ASK_AGAIN_" + Arrays.toString(needRequestAgain),false);
                permissionRequestActivity.onNeed();
            } else {
                // Both the granted and the denied branch reset the stored never-ask flag; only the
                // final branch below sets it true again.
                permissionHandler.requestTimesPlus();
                SPUtils.putBoolean(myCtx,"HAS_BEEN_SET_NEVER_ASK_AGAIN_" + Arrays.toString(needRequestAgain),false);
                // A rationale means the user denied but may still be asked; without one the denial
                // is final and goes to the never-ask branch.
                if (PermissionUtils.shouldShowRequestPermissionRationale((Activity) myCtx, needRequestAgain)) {
                    // 权限申请被拒，第一时间弹该弹窗
                    if (permissionHandler.getRequestTimes() == 1) {
                        // The count is 1 only on the first denial; the retry dialog raises it to
                        // 2, so a second denial reports onPermissionDenied. Without shouldRetry
                        // the first denial is reported at once. The retry prompt shows retryText,
                        // since the count is no longer 0.
                        if (permissionHandler.getShouldRetry()) {
                            needWithTwoBtnDialog(permissionHandler);
                            permissionHandler.requestTimesPlus();
                        } else {
                            permissionRequestActivity.onPermissionDenied();
                        }
                        return;
                    } else {
                        permissionRequestActivity.onPermissionDenied();
                    }
                } else {
                    permissionHandler.setNeverAskAgain(true);
                    SPUtils.putBoolean(myCtx, "HAS_BEEN_SET_NEVER_ASK_AGAIN_" + Arrays.toString(needRequestAgain), true);
                    permissionRequestActivity.onNeverAskAgain();
                }
            }
        }
    }
    public Context getContext() {
        return myCtx;
    }

    /**
     * The account, order and manager hooks below do nothing and the login getters return null;
     * this class serves only the UI and permission commands.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * Unregisters the dismiss receiver before the base exit, so no broadcast changes the fields
     * afterwards.
     */
    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit");
        unregisterReceiver();
        super.exit();
    }

    /**
     * From Android 13 the receiver is registered as not exported, so only broadcasts from this app
     * or the system reach it; earlier versions take no flag. A failure is only logged and the
     * field stays set, so unregisterReceiver later catches the resulting error as well.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("netease.permission.sdk.broadcast.dismiss");
        receiver = new DialogDismissReceiver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                myCtx.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                myCtx.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Clears the field even when unregistering fails, so a second exit does nothing.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                myCtx.unregisterReceiver(receiver);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, e.getMessage());
            }
            receiver = null;
        }
    }

    /**
     * Every dismiss broadcast clears isGameError. A "type" extra of any value clears only
     * tipDialog. With no extra, the progress dialogs no longer showing are cleared, so later
     * update, dismiss and error calls skip them until a new show; one shown after the dismiss,
     * before the broadcast arrived, is kept.
     */
    private class DialogDismissReceiver extends BroadcastReceiver {
        /*
         * 用于接收uikit内部dialog的消失信号
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isGameError = false;
            String type = intent.getStringExtra("type");
            if (type != null) {
                if (tipDialog != null) {
                    tipDialog = null;
                }
            } else {
                if (iconProgressDialog != null && !iconProgressDialog.isShowing()) {
                    iconProgressDialog = null;
                }if (textProgressDialog != null && !textProgressDialog.isShowing()) {
                    textProgressDialog = null;
                }if (fullProgressDialog != null && !fullProgressDialog.isShowing()) {
                    fullProgressDialog = null;
                }
            }
        }
    }
}
