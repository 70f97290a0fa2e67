/*
 * Handles fingerprint requests from an H5 page. The message type selects one action: opening or
 * closing fingerprint payment through the "finger" controller route, deleting a stored token, or
 * starting a fingerprint prompt for a silent open or a verify. Prompting paths create a
 * FingerPrintHelper with this handler as its callback. They store the helper on the H5cWebView
 * under "fingerprint" and queue the page's JsCallback in a "pendingCallback" list on the same
 * view. The latest message and callback are kept in fields, so the later success or failure
 * callback can answer the page. cancelFingerprint tears this down and runs on success, on a
 * locking failure, on stopVerify and on activity destroy.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.HybridLifeCycle;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.BiometricAuthMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BiometricAuthHandler extends FinanceHandler<BiometricAuthMsg> implements LifecycleObserver, FingerPrintHelper.SimpleAuthenticationCallback, HybridLifeCycle {

    private static final String OP_TYPE_OPEN = "openBiometric";
    private static final String OP_TYPE_OPEN_SILENTLY = "openSilently";
    private static final String OP_TYPE_VERIFY = "verify";
    private static final String OP_TYPE_CLOSE = "close";
    private static final String OP_TYPE_STOP_VERIFY = "stopVerify";
    private static final String OP_TYPE_DELETE_TOKEN = "deleteToken";
    /**
     * Key under which the web view holds the JsCallbacks still waiting for a fingerprint result;
     * the list grows by one for each prompt that starts and is removed whole by cancelFingerprint.
     */
    public static final String KEY_OBJ_PENDING_CALLBACK = "pendingCallback";

    private static final String KEY_OBJ_FINGERPRINT = "fingerprint";
    /**
     * Overwritten on every valid request, so these fields always refer to the most recent message
     * and callback; the fingerprint callbacks answer through them, not through the callbacks
     * stored in the pending list.
     */
    private BiometricAuthMsg biometricAuthMsg;
    /**
     * Set only when the request's view is an H5cWebView; while it is null, cancelFingerprint does
     * nothing.
     */
    private H5cWebView h5cWebView;
    private JsCallback jsCallback;

    @Override
    protected BiometricAuthMsg buildMsgFromJson(JSONObject jsonObj) {
        return new BiometricAuthMsg(jsonObj);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BiometricAuthMsg msg, JsCallback jsCallback) {
        // An absent or invalid message is answered with code 3 before any field is overwritten, so
        // an earlier waiting request keeps its message and callback.
        if (msg == null || !msg.validate()) {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }
        biometricAuthMsg = msg;
        this.jsCallback = jsCallback;
        // Open and close use the unwrapped context, while silent open, verify and delete receive
        // the context as passed in.
        Context realContext = getRealContext(context);

        // The type checks are separate ifs, but the type strings all differ, so at most one branch
        // runs; a type matching none of them reaches no branch and no confirm is sent here.
        if (TextUtils.equals(OP_TYPE_OPEN, msg.type)) {
            handleOpen(realContext, msg, jsCallback);
        }

        // The view is kept so that cancelFingerprint can later find the helper and pending list
        // stored on it.
        if (webView instanceof H5cWebView) {
            this.h5cWebView = (H5cWebView) webView;
        }

        if (TextUtils.equals(OP_TYPE_OPEN_SILENTLY, msg.type)) {
            handleOpenSilently(webView, context, jsCallback, msg);
        }

        if (TextUtils.equals(OP_TYPE_VERIFY, msg.type)) {
            handleVerify(webView, context, jsCallback, msg);
        }

        if (TextUtils.equals(OP_TYPE_CLOSE, msg.type)) {
            handleClose(realContext, jsCallback, msg);
        }

        if (TextUtils.equals(OP_TYPE_STOP_VERIFY, msg.type)) {
            // The field already holds this request's callback, so every queued verify or
            // silent-open callback is answered with code 8 before this request gets code 0.
            cancelFingerprint(OP_TYPE_STOP_VERIFY);
            jsCallback.confirm(createRep(0, null));

        }
        if (TextUtils.equals(OP_TYPE_DELETE_TOKEN, msg.type)) {
            handleDeleteToken(context, jsCallback, msg);
        }

    }

    private void handleDeleteToken(Context context, JsCallback jsCallback, BiometricAuthMsg msg) {
        if (!LogicUtil.isSupportFingerPrint(context)) {
            jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
        } else {
            // An empty accountId falls back to the current account, so the token of the signed-in
            // account is deleted.
            String realLoginId = TextUtils.isEmpty(msg.accountId) ? BaseData.getCurrentAccountId() : msg.accountId;
            FingerPrintHelper.deleteToken(realLoginId, context);
            jsCallback.confirm(FinanceRep.createRep(0, "删除token成功", command));
        }
    }

    // 1. 打开指纹支付
    private void handleOpen(Context realContext, BiometricAuthMsg msg, final JsCallback jsCallback) {
        if (!LogicUtil.isSupportFingerPrint(realContext)) {
            jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
        } else {
            // The open scene, h5c scene and account id go to the "finger" controller; its result
            // is passed straight through, success as code 0 and failure with the controller's own
            // code and message.
            JSONObject controllerJson = ControllerJsonBuilder.getFingerOpenDirectly(msg.openScene);
            LogicUtil.jsonPut(controllerJson, "h5cScene", msg.h5cScene);
            LogicUtil.jsonPut(controllerJson, "accountId", msg.accountId);
            ControllerRouter.route("finger", realContext, controllerJson, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        jsCallback.confirm(FinanceRep.createRep(0, null, command));
                    } else {
                        jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                    }
                }
            });
        }
    }

    // 2. 静默打开指纹支付, 检测手机是否支持指纹、调起指纹、生成token，(callback)
    private void handleOpenSilently(WebView webView, Context context, JsCallback jsCallback, BiometricAuthMsg msg) {
        if (webView instanceof H5cWebView) {
            H5cWebView h5cWebView = (H5cWebView) webView;
            this.h5cWebView = h5cWebView;
            // Observing the activity lifecycle lets onDestroy cancel a running prompt;
            // cancelFingerprint removes the observer again.
            if (context instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) context).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(this);
                }
            }
            if (LogicUtil.isSupportFingerPrint(context)) {
                FingerPrintHelper fingerPrintHelper = new FingerPrintHelper(context);
                if (!TextUtils.isEmpty(msg.accountId)) {
                    fingerPrintHelper.setRequestAccountId(msg.accountId);
                }
                fingerPrintHelper.setCallback(this);
                // generateToken runs before authenticate on this path only; verify skips it and
                // sets a purpose instead.
                fingerPrintHelper.generateToken();
                // On a false return the page gets code 7 at once and nothing is stored; on true
                // the answer arrives later through onAuthenticationSucceeded or
                // onAuthenticationFail.
                boolean isOK = fingerPrintHelper.authenticate();
                if (isOK) {
                    h5cWebView.registerObj(KEY_OBJ_FINGERPRINT, fingerPrintHelper);
                    LogUtil.d("FingerPrint", "create new fingerprint " + fingerPrintHelper);
                    // The list is read back, extended and registered again, and it is created on
                    // first use. For example, two prompts started on one view leave two entries
                    // until cancelFingerprint clears them.
                    @SuppressWarnings("unchecked") List<JsCallback> list = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(jsCallback);
                    h5cWebView.registerObj(KEY_OBJ_PENDING_CALLBACK, list);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(7, null, command));
                }

            } else {
                jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
            }

        } else {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
        }

    }

    // 3. 指纹验证, 检测手机是否支持指纹、调起指纹，返回指纹支付token (callback)
    private void handleVerify(WebView webView, Context context, JsCallback jsCallback, BiometricAuthMsg msg) {
        if (webView instanceof H5cWebView) {
            H5cWebView h5cWebView = (H5cWebView) webView;
            this.h5cWebView = h5cWebView;
            if (context instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) context).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(this);
                }
            }

            // Verification needs API level 23 (M) or higher; older devices get code 3 with the SDK
            // level appended to the message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                jsCallback.confirm(FinanceRep.createRep(3, "os版本过低：" + Build.VERSION.SDK_INT, command));
                return;
            }
            FingerPrintHelper fingerPrintHelper = new FingerPrintHelper(context);
            if (!TextUtils.isEmpty(msg.accountId)) {
                fingerPrintHelper.setRequestAccountId(msg.accountId);
            }

            if (LogicUtil.isSupportFingerPrint(context)) {
                fingerPrintHelper.setCallback(this);
                // The purpose is set only on this path; silent open leaves the helper's default
                // and calls generateToken instead.
                fingerPrintHelper.setPurpose(2);
                boolean isOk = fingerPrintHelper.authenticate();
                if (isOk) {
                    LogUtil.d("FingerPrint", "create new fingerprint " + fingerPrintHelper);
                    h5cWebView.registerObj(KEY_OBJ_FINGERPRINT, fingerPrintHelper);
                    @SuppressWarnings("unchecked") List<JsCallback> list = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(jsCallback);
                    h5cWebView.registerObj(KEY_OBJ_PENDING_CALLBACK, list);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(7, null, command));
                }

            } else {
                jsCallback.confirm(FinanceRep.createRep(7, "不支持指纹", command));
            }
        } else {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
        }
    }

    // 4. 关闭指纹  (callback)
    private void handleClose(Context realContext, final JsCallback jsCallback, BiometricAuthMsg msg) {
        // Routes without a fingerprint-support check; the account id is added and the controller's
        // outcome is forwarded as in handleOpen.
        JSONObject controllerJson = ControllerJsonBuilder.getFingerJson(2, false, null);
        LogicUtil.jsonPut(controllerJson, "accountId", msg.accountId);
        ControllerRouter.route("finger", realContext, controllerJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    jsCallback.confirm(FinanceRep.createRep(0, null, command));
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });

    }

    @Override
    public void onAuthenticationFail(boolean failNeedCancel, FingerPrintHelper.ErrorInfo errorInfo) {
        // failNeedCancel marks a locking failure: the prompt is torn down and the current callback
        // gets code 7 with isLocked true, plus the error code and message when errorInfo exists.
        if (failNeedCancel) {
            cancelFingerprint("onAuthenticationFail isLock");
        }
        // The message is left empty and the detail goes into repResult. rep holds that object by
        // reference, so keys added below still reach the page.
        FinanceRep rep = FinanceRep.createRep(7, "", command);
        JSONObject repResult = new JSONObject();
        LogicUtil.jsonPut(repResult, "isLocked", failNeedCancel);
        rep.result = repResult;
        //lock
        if (failNeedCancel && jsCallback != null) {
            if (errorInfo != null) {
                LogicUtil.jsonPut(repResult, "errorCode", errorInfo.code);
                LogicUtil.jsonPut(repResult, "msg", errorInfo.msg);
            }
            jsCallback.confirm(rep);
        } else if (biometricAuthMsg != null) {
            //internal callback
            if (!TextUtils.isEmpty(biometricAuthMsg.internalCallback)) {
                if (jsCallback != null && errorInfo != null) {
                    LogicUtil.jsonPut(repResult, "errorCode", errorInfo.code);
                    LogicUtil.jsonPut(repResult, "msg", errorInfo.msg);
                    jsCallback.newInstance(biometricAuthMsg.internalCallback).confirm(rep);
                }
            }
        }
    }

    @Override
    public void onAuthenticationSucceeded(String result) {
        JSONObject jsonObject = new JSONObject();
        // The page receives the helper's result with the top bus sessionId appended, encoded by
        // RSA.encode under BaseData's key, not the raw result.
        String finalToken = RSA.encode(BaseData.getPK(), result + ControllerRouter.getTopBus().sessionId);
        LogicUtil.jsonPut(jsonObject, "token", finalToken);
        FinanceRep rep = FinanceRep.createRep(0, "", command);
        rep.result = jsonObject;
        jsCallback.confirm(rep);
        // Cancelling after confirming works because cancelFingerprint skips the field's callback:
        // the succeeding request gets only its code 0 reply, while other waiting callbacks get
        // code 7.
        cancelFingerprint("success");
    }

    /**
     * Lifecycle / HybridLifeCycle
     **/

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Bound both as an ON_DESTROY lifecycle observer and as the HybridLifeCycle hook, so
        // leaving the page stops a running prompt and answers waiting callbacks.
        cancelFingerprint("page destroy");
    }

    @SuppressWarnings("unchecked")
    private void cancelFingerprint(String anchor) {
        LogUtil.i("cancelFingerprint: %s", anchor);
        if (h5cWebView != null) {
            // 取消指纹并释放内存
            FingerPrintHelper fp = (FingerPrintHelper) h5cWebView.getObj(KEY_OBJ_FINGERPRINT);
            if (fp != null) {
                fp.stopAuthenticate();
            }
            // The entry is removed even when no helper was found, so a second cancel finds nothing
            // and only logs.
            h5cWebView.removeObj(KEY_OBJ_FINGERPRINT);
            LogUtil.d("FingerPrint", "cancel fingerprint " + fp);
            // 移除lifecycle observer
            Context realContext = getRealContext(h5cWebView.getContext());
            if (realContext instanceof SdkActivity) {
                Lifecycle lifecycle = ((SdkActivity) realContext).getLifecycle();
                if (lifecycle != null) {
                    lifecycle.removeObserver(this);
                }
            }
            // 提示该指纹等待流程
            List<JsCallback> jsCallbacks = (List<JsCallback>) h5cWebView.getObj(KEY_OBJ_PENDING_CALLBACK);
            if (jsCallbacks != null && !jsCallbacks.isEmpty()) {
                for (JsCallback callback : jsCallbacks) {
                    // Expired callbacks and the one in the field are skipped; the rest get code 8
                    // when the anchor is stopVerify and 7 otherwise. For example, a destroy with
                    // two queued verify calls sends code 7 to each one that is not the current
                    // callback.
                    if (!callback.isExpired() && jsCallback != callback) {
                        callback.confirm(createRep(TextUtils.equals(OP_TYPE_STOP_VERIFY, anchor) ? 8 : 7, null));
                    }
                }
            }
            // Clearing the list after notifying means this method answers each queued callback at
            // most once.
            h5cWebView.removeObj(KEY_OBJ_PENDING_CALLBACK);
        }
    }
}
