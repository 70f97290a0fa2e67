/*
 * Runs a face verification through the Webank cloud face SDK and turns its outcome into either a
 * finish call or a dialog. uploadIndifityInfo posts identity data and gets back a face id,
 * signature and order number. openCloudFaceService builds the SDK input from that response and
 * starts login and then verification. A successful verification leads to fetchFaceResult, which
 * asks the server for the final result. Failures from any step reach either a single-button dialog
 * that ends the flow or a retry dialog whose retry restarts from the upload, and the orderNo field
 * links the upload response to the fallback query for unknown errors.
 */
package com.netease.epay.sdk.face.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.brick.stface.fragment.RetryFragment;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.nighthawk.NightHawkParams;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.tencent.bugly.idasc.crashreport.CrashReport;
import com.tencent.bugly.idasc.proguard.p;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceWebankHelper {
    private SdkActivity activity;
    /**
     * Set only from the upload response; read when building the SDK input and when an unknown
     * verification error falls back to querying the result.
     */
    private String orderNo;

    /**
     * Fixed defaults copied into the SDK bundle on every start; no code here changes them.
     */
    private String color = "black";
    private boolean isRecordVideo = true;
    private boolean isPlayVoice = true;
    private String compareType = "idCard";
    private FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;

    /**
     * The activity hosts the loading indicator, the dialogs and the SDK screens, and is passed to
     * every network call.
     */
    public FaceWebankHelper(SdkActivity activity) {
        this.activity = activity;
    }

    // 关闭微众SDK内置的崩溃上报
    private void closeWbCrashReport() {
        // Turns off Bugly reporting, then sets the static field e of class p to true by
        // reflection; any failure, such as the field not being found, is caught and reported under
        // EP0201 so the face flow still goes on.
        CrashReport.enableBugly(false);
        try {
            Field field = p.class.getDeclaredField("e");
            field.setAccessible(true);
            field.set(null, true);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0201");
        }
    }

    //上传身份信息
    public void uploadIndifityInfo() {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        // A missing controller leaves the biz type null; the cast succeeds on null, so no
        // exception is raised here.
        String faceDetectBizType = controller != null ? controller.getBizType() : null;
        String orderId = BaseData.getBus().orderId;
        JSONObject params = FaceController.getJsonForFace();
        WebankBiz.uploadIdentity(activity, params, faceDetectBizType, orderId, new NetCallback<UploadIndifityResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse resp) {
                super.onUnhandledFail(activity, resp);
                // Server failures end the face flow directly with the server's code and
                // description, after the superclass's default handling runs.
                finishFace(resp.retcode, resp.retdesc);
            }

            @Override
            public void success(FragmentActivity activity, UploadIndifityResp response) {
                // orderNo must be stored before openCloudFaceService, because that method reads
                // the field rather than the response.
                orderNo = response.orderNo;
                openCloudFaceService(response);
            }
        });
    }

    //打开微众服务的入口
    public void openCloudFaceService(UploadIndifityResp indifityResp) {
        // The loading indicator stays up until the SDK login callback answers, and both the
        // success and the failure branch hide it.
        showLoading();

        Bundle bundle = new Bundle();
        // Every value comes from the server response except the order number taken from the field,
        // the fixed version string and the mode field.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                indifityResp.faceId,
                orderNo,
                indifityResp.appId,
                "1.0.0",
                indifityResp.nonce,
                indifityResp.userId,
                indifityResp.sign,
                mode,
                indifityResp.license
        );

        // 服务端获取
        bundle.putSerializable("inputData", inputData);
        bundle.putString("colorMode", color);// 设置刷脸界面颜色主题
        bundle.putBoolean("videoUpload", isRecordVideo);// 设置是否进行录像上传
        bundle.putBoolean("playVoice", isPlayVoice);// 设置是否打开语音播报
        bundle.putString("compareType", compareType);// 设置比对类型

        // Crash reporting is switched off right before each SDK initialisation, including those
        // started from the retry dialog.
        closeWbCrashReport();
        //初始化并启动 WbCloudFaceVerifySdk
        WbCloudFaceVerifySdk.getInstance().initSdk(activity, bundle, new WbCloudFaceVerifyLoginListener() {

            @Override
            public void onLoginSuccess() {
                hideLoading();

                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity,
                        new WbCloudFaceVerifyResultListener() {
                            @Override
                            public void onFinish(WbFaceVerifyResult result) {
                                // A null result is treated as an initialisation failure and ends
                                // through a dialog; a success passes the SDK's own order number,
                                // not the field, to the server query.
                                if (result != null) {
                                    if (result.isSuccess()) {
                                        fetchFaceResult(result.getOrderNo());
                                    } else {
                                        // false marks a verification-stage error, so an unknown
                                        // code falls back to querying the result instead of
                                        // failing.
                                        handleWbFaceError(result.getError(), false);
                                    }
                                } else {
                                    // 没有返回结果可能原因，初始化失败
                                    showSingleButtonDialog("FC01a0", "初始化失败");
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                //登录失败
                hideLoading();
                // true marks a login-stage error, so an unknown code shows a failure dialog
                // instead of querying the result.
                handleWbFaceError(error, true);
            }
        });
    }

    //查看刷脸结果
    private void fetchFaceResult(final String orderNo) {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        String uuid = null;
        String faceDetectBizType = null;
        if (controller != null) {
            uuid = controller.uuid;
            faceDetectBizType = controller.getBizType();
            // The order number is recorded on the controller as verifyId before the query is sent.
            controller.verifyId = orderNo;
        }
        JSONObject params = FaceController.getJsonForFace();
        WebankBiz.fetchFaceResult(activity, params, faceDetectBizType, uuid, orderNo, new NetCallback<FetchFaceResultResp>() {

            @Override
            public void success(FragmentActivity activity, FetchFaceResultResp response) {
                HashMap<String, String> track = new HashMap<>();
                track.put("result", "SUCCESS");
                track.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", track);

                //健壮性数据埋点
                NightHawkMonitor.getInst().report(BizParamGenerator.genFaceSuccessParams("webank"), null);
                // Success is tracked and reported before the flow finishes with the success code
                // and the localised message.
                finishFace("000000", activity.getResources().getString(R.string.epaysdk_face_succ));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                Map<String, String> track = new HashMap<>();
                track.put("result", "FAILED");
                track.put("errorSource", "after");
                track.put("errorCode", response.retcode);
                track.put("errorMsg", response.retdesc);
                track.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", track);

                //健壮性数据埋点
                NightHawkParams nightHawkParams = BizParamGenerator.genFailParams("webank", "1", response.retcode, response.retdesc);
                NightHawkMonitor.getInst().report(nightHawkParams, null);

                // Whether the user may retry depends on WebankErrorUtil's view of the server code;
                // retrying restarts from the identity upload.
                if (WebankErrorUtil.isNeedRetry(response.retcode)) {
                    showRetryDialog(response.retcode, response.retdesc);
                } else {
                    showSingleButtonDialog(response.retcode, response.retdesc);
                }
            }
        });
    }

    //对刷脸错误的处理
    private void handleWbFaceError(WbFaceError error, boolean isLogin) {
        // Code 41000 returns at once, with no dialog, tracking or finish call.
        if (error != null && "41000".equals(error.getCode())) {
            return;
        }
        // Only codes that WebankErrorUtil knows are tracked and mapped; the lookup runs twice,
        // once as the test and once to fetch the info.
        if (error != null && WebankErrorUtil.getErrorInfo(error.getCode()) != null) {
            WebankErrorUtil.ErrorInfo errorInfo = WebankErrorUtil.getErrorInfo(error.getCode());
            // Login errors are tracked as -300060 under action Webank.initSdk, and verification
            // errors as -300061 under Webank.startWbFaceVerifySdk.
            String errorCode = isLogin ? "-300060" : "-300061";
            String errorMsg = "WebankErrorCode : " + error.getCode() + ", Desc : " + error.getDesc() + ", Reason : " + error.getReason();
            Watch.Builder builder = new SWBuilder();
            String action = isLogin ? "Webank.initSdk" : "Webank.startWbFaceVerifySdk";
            BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
            if (controller != null) {
                builder.extra("invokeByH5c", String.valueOf(controller.isInvokeByH5c()));
                builder.extra("faceDetectBizType", controller.getBizType());
                if (!TextUtils.isEmpty(controller.sceneType))
                    builder.extra("sceneType", controller.sceneType);
            }
            builder.action("EPayFaceError")
                    .actionURL(action)
                    .errorCode(errorCode)
                    .errorDes(errorMsg)
                    .extra("WebankErrorCode", String.valueOf(error.getCode()));
            Watch watch = builder.build();
            PacManHelper.eat(watch);

            //健壮性数据埋点
            NightHawkParams params = BizParamGenerator.genFailParams("webank", "FC01a3".equals(errorInfo.mappingErrorCode) ? "3" : "1", errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            NightHawkMonitor.getInst().report(params, null);

            if (errorInfo.isNeedRetry) {
                showRetryDialog(errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            } else {
                showSingleButtonDialog(errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            }
        } else {//未知错误：刷脸后去查询结果，登录时则直接提示失败
            // An unknown or null error after verification still queries the server with the stored
            // orderNo, so that query decides the outcome; at login a null error shows the text
            // 未知错误.
            if (!isLogin) {
                fetchFaceResult(orderNo);
            } else {
                showSingleButtonDialog("FC0101", error != null ? error.getDesc() : "未知错误");
            }
        }
    }

    public void showLoading() {
        LoadingHandler.getInstance().showLoading(activity);
    }

    public void hideLoading() {
        LoadingHandler.getInstance().dismissLoading(activity);
    }

    protected void finishFace(String errorCode, String errorMsg) {
        // Every ending path leads here, passing the code and message on to FaceExitUtil.
        FaceExitUtil.finishFace(activity, errorCode, errorMsg);
    }

    public void showSingleButtonDialog(final String errorCode, final String errorMsg) {
        // The dialog has one button, 确定, and tapping it finishes the flow with the same code and
        // message that were shown.
        OnlyMessageFragment fragment = OnlyMessageFragment.newInstance(errorCode, errorMsg, "确定", new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String requestTag, String requestCode) {
                finishFace(errorCode, errorMsg);
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "DialogFragment");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of that transaction not being restored.
        ft.commitAllowingStateLoss();
    }

    private void showRetryDialog(final String errorCode, final String errorMsg) {
        // The message passes through ErrorCodeUtil.appendStdCodeIfNeed. The left button finishes
        // with the error, and the right one calls uploadIndifityInfo to start a fresh upload and
        // SDK session.
        RetryFragment retryFragment = RetryFragment.getInstance(ErrorCodeUtil.appendStdCodeIfNeed(errorCode, errorMsg), new RetryFragment.ITitleTwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return activity.getString(R.string.epaystface_cancel);
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaystface_nextFail);
            }

            @Override
            public void leftClick() {
                finishFace(errorCode, errorMsg);
            }

            @Override
            public void rightClick() {
                uploadIndifityInfo();
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(retryFragment, "DialogFragment");
        ft.commitAllowingStateLoss();
    }

    public void trackData(String eventCodePage, String eventCodeBtn, String eventLabel, Map<String, String> trackMap) {
        // Does nothing when no face controller is registered; otherwise it adds the real-name
        // status, the controller's tracking biz type and its suggested channel, and sends the
        // event under faceDetect and verifyResult.
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller == null) return;
        // A null map is replaced with a new one; a map the caller passes in is changed in place.
        if (trackMap == null) {
            trackMap = new HashMap<>();
        }
        trackMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        trackMap.put("bizType", controller.getTrackDataBizType());
        trackMap.put("faceServiceProvider", controller.suggestChannel);
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", eventCodePage, eventCodeBtn, eventLabel, trackMap);
    }
}
