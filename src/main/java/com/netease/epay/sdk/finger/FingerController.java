/*
 * Runs one of five fingerprint operations, chosen by the integer "type" in the JSON body, and
 * reports the outcome to the caller. The constructor reads every parameter up front. start() then
 * hands off to a request object or to FingerprintActivity. That work later sends a FingerEvent
 * back into deal(). deal() returns the result through the ControllerCallback when one was given,
 * and otherwise exits the SDK directly, so calls run constructor, then start, then deal.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerController extends BaseController {

    /**
     * These codes are matched against the "type" field in both start and deal; any other value
     * reaches start's final branch, which only uploads "EP0020".
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int QUERY = 3;
    public static final int VERIFY = 4;
    public static final int OPEN_DIRECT = 5;

    private int type;
    private boolean isCanSet;
    private String uuid;

    public String openScene, h5cScene, accountId;
    public boolean current;

    public FingerController(JSONObject bodyJson, ControllerCallback callback) {
        super(bodyJson, callback);
        try {
            // getInt throws JSONException when "type" is absent or not numeric, and sneakyThrow
            // rethrows it unchecked so construction fails; the opt calls fall back to defaults
            // instead (isCanSet true, current false, strings empty).
            type = bodyJson.getInt("type");
            isCanSet = bodyJson.optBoolean("isCanSet", true);
            uuid = bodyJson.optString("uuid");
            openScene = bodyJson.optString("openScene");
            h5cScene = bodyJson.optString("h5cScene");
            accountId = bodyJson.optString("accountId");
            current = bodyJson.optBoolean("current", false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * An already opened state wins outright; otherwise the answer depends only on the sign of
     * isShowOpenFinger, so a result of -1 gives false and 0 or more gives true.
     */
    public static boolean parseFingerStatus(Context context, boolean isOpened, boolean isCanShow) {
        if (isOpened) {
            return true;
        } else {
            return LogicUtil.isShowOpenFinger(isCanShow, context) >= 0;
        }
    }

    @Override
    public void start(Context context) {
        if (type == OPEN) {
            new OpenFingerprintRequest().execute(context, isCanSet);
        } else if (type == CLOSE) {
            new CloseFingerprintRequest().execute(context, current);
        } else if (type == QUERY) {
            new QueryFingerprintStatusRequest(context).queryStatus();
        } else if (type == VERIFY) {
            // templateId stays -1 below Android M or when no token is stored, and only otherwise
            // takes the value from isShowOpenFinger.
            int templateId = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (new FingerPrintHelper(context.getApplicationContext()).containsToken()) {
                    templateId = LogicUtil.isShowOpenFinger(true, context);
                }
            }
            FingerprintActivity.gotoFingerprintActivity(context, templateId, VERIFY, uuid);
        } else if (type == OPEN_DIRECT) {
            // OPEN_DIRECT skips the token check and always passes a fixed 0.
            int templateId = 0;
            FingerprintActivity.gotoFingerprintActivity(context, templateId, OPEN_DIRECT, uuid);
        } else {
            ExceptionUtil.uploadSentry("EP0020");
        }
    }

    @Override
    public void deal(BaseEvent event) {
        if (event instanceof FingerEvent) {
            final FingerEvent fingerEvent = (FingerEvent) event;
            // With no callback, QUERY results are copied into an EpayEvent with biztype 908 and
            // passed to ExitUtil.clearAll, while every other type leaves through exitSDK.
            if (callback == null) {
                if (type == QUERY) {
                    EpayEvent epayEvent = new EpayEvent();
                    epayEvent.biztype = 908;
                    epayEvent.isSucc = fingerEvent.isSuccess;
                    epayEvent.code = fingerEvent.code;
                    epayEvent.desp = fingerEvent.msg;
                    epayEvent.isCanShow = fingerEvent.isCanShow;
                    epayEvent.isOpened = fingerEvent.isOpened;
                    epayEvent.isCanSet = fingerEvent.isCanSet;
                    ExitUtil.clearAll(epayEvent);
                } else {
                    exitSDK(fingerEvent);
                }
            } else {
                // For non-QUERY types this object stays empty; if a put fails it is reported under
                // "EP0021" and the result is still sent.
                JSONObject fingerprintJson = new JSONObject();
                if (type == QUERY) {
                    try {
                        fingerprintJson.put("isCanShow", fingerEvent.isCanShow);
                        fingerprintJson.put("isOpened", fingerEvent.isOpened);
                        fingerprintJson.put("isCanSet", fingerEvent.isCanSet);
                    } catch (JSONException e) {
                        ExceptionUtil.handleException(e, "EP0021");
                    }
                }
                exitByCallBack(new ControllerResult(fingerEvent.code, fingerEvent.msg, fingerprintJson, null));
            }
        } else {
            // Events that are not FingerEvents close their activity before the controller exits.
            LogicUtil.finishActivity(event.activity);
            exit(event);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged and no RuntimeException is ever returned, which is what allows the caller to
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
