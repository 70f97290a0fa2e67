package com.netease.epay.sdk.risk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.General;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.hybrid.RiskConfirmHandler;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskCardFragment;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;
import com.netease.epay.sdk.risk.ui.RiskGeneralFragment;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;
import com.netease.epay.sdk.risk.ui.RiskUrsLoginPwdFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds one verification run; the activity, the deferred action and the parsed business data are
 * per-instance state shared by the flow's steps.
 */
public class RiskController extends BaseController {

    /**
     * Read without a null check by checkRisk, deal, allowSwitchVerifyItem2FaceDetect and
     * hasPayFingerPrint, so the controller JSON must carry a "response" entry before start runs.
     */
    public NewBaseResponse response;
    public JSONObject interceptedParams;
    /**
     * Copied from the challenge type only in the riskVerify and riskNotice branches of checkRisk;
     * in every other branch it keeps its earlier value, false on a fresh instance.
     */
    public boolean fromBaseVerify;

    /**
     * Stays null unless start finds that its context implements IAddCardPage.
     */
    public String scene;

    /**
     * Written only after RiskActivity has been launched, and run once the activity calls
     * onActivityCreated; branches of checkRisk that return early leave it unset.
     */
    private ITodoCallback todoCallback;
    /**
     * Set in onActivityCreated; deal finishes it and the verify dialog uses it as the launch
     * context for the web page.
     */
    private RiskActivity actv;
    /**
     * Built from bus.extraJsonData, or empty when that text is missing or fails to parse, so the
     * optString helpers below always get a default instead of failing.
     */
    private JSONObject riskBizData;
    private String uuid;

    public RiskController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        try {
            // Without a "response" entry only the EP0308 report is made, and response,
            // interceptedParams and riskBizData all stay null.
            if (jsonObject.has("response")) {
                response = (NewBaseResponse) jsonObject.get("response");
                // The casts fail with ClassCastException when an entry has another type; the outer
                // catch passes it on unchanged.
                interceptedParams = (JSONObject) jsonObject.get("interceptedParams");
                try {
                    if (bus != null && !TextUtils.isEmpty(bus.extraJsonData)) {
                        riskBizData = new JSONObject(bus.extraJsonData);
                    } else {
                        riskBizData = new JSONObject();
                    }
                    // optString gives "" when the key is absent, but if parsing throws first, this
                    // line is skipped and uuid stays null.
                    uuid = riskBizData.optString("uuid");
                } catch (Exception e) {
                    // Falls back to an empty object so later lookups still return their defaults;
                    // only the EP0309 report marks the failure.
                    riskBizData = new JSONObject();
                    ExceptionUtil.uploadSentry("EP0309");
                }
            } else {
                ExceptionUtil.uploadSentry("EP0308");
            }
        } catch (Throwable thrown) {
            // rethrow unchanged, including checked exceptions
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Tests the challenge fields in strict priority, and the first non-null one decides the step.
     * Branches that end the flow at once, open a web page or start face verification return early.
     * All other branches open RiskActivity and defer showing the fragment until the activity
     * exists.
     */
    public void checkRisk(Context context) {
        SdkFragment frag = null;


        // This return code gets only a message fragment, without looking at riskType; its callback
        // passes the chosen code and message straight to deal.
        if ("050002".equals(response.retcode)) {
            frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String code, String message) {
                    deal(new BaseEvent(code, message));

                }
            });
        } else {
            RiskChallengeType riskChallengeType = response.riskType;

            // With no challenge type there is nothing to verify, so the response's own code and
            // text are handed to deal and no activity opens.
            if (riskChallengeType == null) {
                deal(new BaseEvent(response.retcode, response.retdesc));
                return;
            }

            RiskVerify riskVerify = riskChallengeType.riskVerify;

            if (riskVerify != null) {

                fromBaseVerify = riskChallengeType.fromBaseVerify;
                if (fromBaseVerify) {
                    Hybrid.addHandlerType("riskConfirm", RiskConfirmHandler.class);
                    WebViewActivity.launch(context, riskVerify.riskVerifyFaceDetectUrl);
                    return;
                } else {
                    frag = getRiskVerifyDialog(riskVerify.riskVerifyFaceDetectMsg, riskVerify.riskVerifyFaceDetectUrl);
                }
            } else {
                RiskNotice riskNotice = riskChallengeType.riskNotice;
                if (riskNotice != null) {
                    fromBaseVerify = riskChallengeType.fromBaseVerify;
                    // Clearing the notice means a later checkRisk on the same response object
                    // skips it and falls through to the next challenge field.
                    riskChallengeType.riskNotice = null;
                    frag = RiskTipsFragment.getInstance(riskNotice.riskNoticeToken, riskNotice.riskNoticeMsg);
                } else {
                    General general = riskChallengeType.general;
                    if (general != null) {
                        // The first argument is the negation of hasSilentCheck, so a general
                        // challenge without a silent check passes true.
                        frag = RiskGeneralFragment.getInstance(!general.hasSilentCheck, general.isAuthVerify, general.appActive);
                    } else {
                        String quickPaySms = riskChallengeType.smsContent;
                        if (quickPaySms != null) {
                            // All SMS and voice branches share RiskSmsFragment and differ only in
                            // the type string. Their order is quick-pay SMS, card list, account
                            // SMS, voice, then quick-pay voice.
                            frag = RiskSmsFragment.getInstance(riskChallengeType.isQuickPayMobile, "sms", quickPaySms);
                        } else if (!TextUtils.isEmpty(riskChallengeType.cardArray)) {
                            ArrayList<String> array = new ArrayList<>();
                            // The card list is split on semicolons, for example "A;B;" gives ["A",
                            // "B"], because String.split drops trailing empty pieces.
                            Collections.addAll(array, response.riskType.cardArray.split(";"));
                            frag = RiskCardFragment.getInstance(array);
                        } else {
                            String ursSms = response.riskType.ursSmsContent;
                            if (ursSms != null) {
                                frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "urs_mobile_sms", ursSms);
                            } else {
                                String voiceCode = response.riskType.voiceContent;
                                if (voiceCode != null) {
                                    frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "sms_mobile_vvc", voiceCode);
                                } else {
                                    String voiceCodeQP = response.riskType.voiceQPContent;
                                    if (voiceCodeQP != null) {
                                        frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "sms_qp_vvc", voiceCodeQP);
                                    } else if (riskChallengeType.pwd != null) {
                                        frag = RiskLongPwdFragment.newInstance();
                                    } else {
                                        String faceType = response.riskType.faceType;
                                        if (faceType != null) {
                                            // An "auditing" face state only shows the response
                                            // message; no verification starts.
                                            if ("auditing".equals(faceType)) {
                                                frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                                                    @Override
                                                    public void callback(String code, String message) {
                                                        deal(new BaseEvent(code, message));
                                                    }
                                                });
                                            } else {
                                                JSONObject jsonObject;
                                                // Only the "unverified" state passes quickPayId and
                                                // the extra state argument to the face JSON.
                                                if ("unverified".equals(response.riskType.faceType)) {
                                                    jsonObject = ControllerJsonBuilder.getFaceJson("risk", null, response.quickPayId, "unverified");
                                                } else {
                                                    jsonObject = ControllerJsonBuilder.getFaceJson("risk", null);
                                                }
                                                // The cast needs the caller's context to be an
                                                // SdkActivity; startFace opens RiskActivity itself,
                                                // hence the return.
                                                startFace((SdkActivity) context, jsonObject);
                                                return;
                                            }
                                        } else {
                                            FingerprintDto fingerprint = riskChallengeType.fingerPrint;
                                            if (fingerprint != null) {
                                                // The fingerprint fragment needs both a result of 1
                                                // from isShowOpenFinger and a stored token; either
                                                // failing falls back to the six-digit password
                                                // fragment.
                                                if (LogicUtil.isShowOpenFinger(fingerprint.isCanUseFingerprintPay, context) == 1) {
                                                    if (new FingerPrintHelper(context.getApplicationContext()).containsToken()) {
                                                        frag = RiskFpFragment.newInstance();
                                                    } else {
                                                        frag = RiskShortPwdFragment.newInstance();
                                                    }
                                                } else {
                                                    frag = RiskShortPwdFragment.newInstance();
                                                }
                                            } else if (riskChallengeType.shortPwd != null) {
                                                frag = RiskShortPwdFragment.newInstance();
                                            } else {
                                                String dcepSms = riskChallengeType.dcepSms;
                                                if (dcepSms != null) {
                                                    frag = RiskSmsFragment.getInstance(riskChallengeType.isQuickPayMobile, "ecny_mobile_sms", dcepSms);
                                                } else {
                                                    String dcepSmsVvc = riskChallengeType.dcepSmsVvc;
                                                    if (dcepSmsVvc != null) {
                                                        frag = RiskSmsFragment.getInstance(riskChallengeType.isQuickPayMobile, "ecny_mobile_vvc", dcepSmsVvc);
                                                    } else {
                                                        String ursToken = riskChallengeType.ursToken;
                                                        // With no account token left, the flow ends: a toast
                                                        // with the response text, then deal with "050002".
                                                        if (ursToken == null) {
                                                            ToastUtil.show(context, response.retdesc);
                                                            deal(new BaseEvent("050002", response.retdesc));
                                                            return;
                                                        } else if ("password".equals(ursToken)) {
                                                            frag = RiskUrsLoginPwdFragment.newInstance();
                                                        } else if ("sms".equals(response.riskType.ursToken)) {
                                                            // For the SMS token type the account id goes where
                                                            // the other SMS branches pass message content.
                                                            frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "ursTokenSms", getRiskAccountId());
                                                        } else {
                                                            ToastUtil.show(context, response.retdesc);
                                                            deal(new BaseEvent("050002", response.retdesc));
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The fragment cannot be shown yet because RiskActivity is only being started; the
        // callback below shows it once onActivityCreated runs.
        JumpUtil.go2Activity(context, RiskActivity.class, null);

        // An effectively final copy is needed because the anonymous callback captures it.
        SdkFragment finalFrag = frag;
        todoCallback = new ITodoCallback() {
            @Override
            public void todo(RiskActivity activity) {
                LogicUtil.showFragmentInActivity(finalFrag, activity);
            }
        };
    }

    /**
     * Opens RiskActivity first, then defers routing to face verification until the activity
     * exists. For another account's risk it adds bind-scene fields to the caller's params object
     * in place.
     */
    private void startFace(SdkActivity activity, final JSONObject params) {
        JumpUtil.go2Activity(activity, RiskActivity.class, null);

        if (isRiskOnOtherAccount()) {
            LogicUtil.jsonPut(params, "sceneType", "authBind");
            LogicUtil.jsonPut(params, "bindAccountId", getRiskAccountId());
            LogicUtil.jsonPut(params, "bizType", "verify");
        }

        todoCallback = new ITodoCallback() {
            @Override
            public void todo(RiskActivity activity) {
                ControllerRouter.route("face", activity, params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        BaseEvent event = new BaseEvent(result.code, result.msg);
                        // Only the bindAccount business type attaches an extra object, and it gets
                        // livenessId and challengeType only when the face result carries
                        // otherParams.
                        if(RiskController.this.shouldCarryRiskBizData()){
                            JSONObject obj = new JSONObject();
                            event.obj = obj;
                            if (result.otherParams != null) {
                                LogicUtil.jsonPut(obj, "livenessId", result.otherParams.opt("verifyId"));
                                LogicUtil.jsonPut(obj, "challengeType", "faceDetect");
                            }
                        }

                        RiskController.this.deal(event);
                    }
                }
                );
                // RiskActivity is finished right after routing, so it serves only as a host for
                // starting the face flow.
                activity.finish();
            }
        };
    }

    /**
     * Starts face verification for accountId on its own, outside any controller instance. The
     * result goes to whatever controller is registered as "risk" when it arrives; if none is
     * registered, the result is dropped.
     */
    public static void switchToFace(final Context context, final String beforeSwitchVerifyItem, String accountId) {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "sceneType", "authBind");
        LogicUtil.jsonPut(params, "bindAccountId", accountId);
        LogicUtil.jsonPut(params, "bizType", "verify");

        ControllerRouter.route("face", context, params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        BaseController controller = (BaseController)ControllerRouter.getController("risk");
                        if (controller != null) {
                            BaseEvent event = new BaseEvent(result.code, result.msg);
                            // Only a successful face result adds the switch details; the two item
                            // fields record which verification was replaced by face detection.
                            if (result.isSuccess) {
                                JSONObject obj = new JSONObject();
                                LogicUtil.jsonPut(obj, "beforeSwitchVerifyItem", beforeSwitchVerifyItem);
                                LogicUtil.jsonPut(obj, "afterSwitchVerifyItem", "faceDetect");
                                LogicUtil.jsonPut(obj, "challengeType", "faceDetect");
                                LogicUtil.jsonPut(obj, "livenessId", result.otherParams.opt("verifyId"));

                                event.obj = obj;
                            }
                            controller.deal(event);
                        }
                    }
                }
        );
    }

    public void onActivityCreated(RiskActivity activity) {
        actv = activity;
        todoCallback.todo(activity);
    }

    @Override
    public void start(Context context) {
        // checkRisk runs after the base start, and scene is assigned after checkRisk returns, so
        // nothing checkRisk reads at once sees the new scene.
        super.start(context);

        checkRisk(context);

        // risk started from an add-card page gets the bind-card scene
        if (context instanceof IAddCardPage) {
            scene = "BIND_BANK_CARD";
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // Closes RiskActivity first so no verification screen stays open after the result is
        // delivered.
        if (actv != null) {
            actv.finish();
        }

        if (callback == null) {
            // Without a caller callback the event leaves the SDK unchanged.
            exitSDK(event);
        } else {
            String code;
            // The code passed on is normalized: "000000" and codes starting with "-" pass through,
            // and any other code, such as "123", becomes "050002".
            if (TextUtils.equals(event.code, "000000")) {
                code = event.code;
            } else {
                if (event.code.startsWith("-")) {
                    code = event.code;
                } else {
                    code = "050002";
                }
            }
            ControllerResult controllerResult = new ControllerResult(code, event.msg);
            // When switching to face detection is allowed, a non-null event object becomes the
            // result's extra params.
            if(response.allowSwitchVerifyItem2FaceDetect) {
                if (event.obj != null) {
                    controllerResult.otherParams = (JSONObject) event.obj;
                }
            }
            // This check runs last, so for bindAccount the event object, even a null one, decides
            // otherParams.
            if(shouldCarryRiskBizData()){
                controllerResult.otherParams = (JSONObject)event.obj;
            }
            exitByCallBack(controllerResult);
        }

    }

    /**
     * Builds the dialog for a restricted account: the left button ends with a user-abort code, the
     * right one opens the unlock page. autoDismiss returns false, so the buttons' own actions
     * decide what happens next.
     */
    protected SdkFragment getRiskVerifyDialog(String msg, final String url) {
        return TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public boolean autoDismiss() {
                return false;
            }

            @Override
            public String getLeft() {
                return "取消";
            }

            @Override
            public String getRight() {
                return "申请解除限制";
            }

            @Override
            public void leftClick() {
                deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }

            @Override
            public void rightClick() {
                Hybrid.addHandlerType("riskConfirm", RiskConfirmHandler.class);
                // The dialog is shown inside RiskActivity after onActivityCreated, so actv is set
                // by the time this runs.
                WebViewActivity.launch(actv, url);
            }
        });
    }

    public JSONObject getSecuritySubmitExtraParams() {
        JSONObject extraParams = new JSONObject();
        // The account id is AES-encrypted with a key derived from the top bus and then
        // Base64-encoded.
        LogicUtil.jsonPut(extraParams, "bindAccount", SdkBase64.encode(AES.encode(getRiskAccountId(), DigestUtil.getAesKey(ControllerRouter.getTopBus()))));
        LogicUtil.jsonPut(extraParams, "businessType", "bindAccount");
        // A new random UUID on every call, separate from the uuid field read in the constructor.
        LogicUtil.jsonPut(extraParams, "uuid", UUID.randomUUID().toString());

        return extraParams;
    }

    public String getEncryptMobile() {
        // Prefers "encryptMobile", falls back to "accountId", and returns "" when neither key is
        // present.
        return riskBizData.optString("encryptMobile", riskBizData.optString("accountId", ""));
    }

    public String getSubmitResultUrl() {

        // The bindAccount business type submits to the security endpoint; every other type,
        // including an empty one, uses the risk challenge endpoint.
        if (shouldUseSecurityVerifySubmit()) {
            return "security_validate.htm";
        } else {
            return "risk_challenge.htm";
        }
    }

    public boolean allowSwitchVerifyItem2FaceDetect() {
        return response.allowSwitchVerifyItem2FaceDetect;
    }


    public boolean isRiskOnOtherAccount() {
        // True only for the bindAccount type with a non-empty display account id, since
        // getRiskDisplayAccountId returns null otherwise.
        return !TextUtils.isEmpty(getRiskDisplayAccountId());
    }

    public String getRiskDisplayAccountId() {
        String bizType = riskBizData.optString("risk_biz_type", "");
        String displayAccountId = riskBizData.optString("displayAccountId", "");
        if ("bindAccount".equals(bizType) && !TextUtils.isEmpty(displayAccountId)) {
            return displayAccountId;
        } else {
            return null;
        }
    }

    public String getRiskAccountId() {
        // Returns "" when the key is absent, which is what the encryption and face params then
        // receive.
        return riskBizData.optString("accountId", "");
    }

    // whether riskBizData goes into the result's extra params
    public boolean shouldCarryRiskBizData(){
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    /**
     * Uses the same test as shouldCarryRiskBizData, so submit endpoint and result payload switch
     * together.
     */
    public boolean shouldUseSecurityVerifySubmit() {
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    public boolean hasPayFingerPrint() {
        // Assumes riskType is non-null, as checkRisk guaranteed for any flow that reached a
        // fragment.
        return response.riskType.fingerPrint != null;
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception passes through
     * without a throws clause. The RuntimeException return type only lets the caller write
     * "throw", which keeps the compiler's flow analysis satisfied.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A deferred action taking the created RiskActivity; each run of checkRisk or startFace stores
     * one.
     */
    interface ITodoCallback {
        void todo(RiskActivity activity);
    }

}
