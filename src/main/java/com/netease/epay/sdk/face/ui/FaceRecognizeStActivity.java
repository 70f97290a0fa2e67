/*
 * Extends a motion-liveness capture activity so that it reports failures to monitoring and sends a
 * successful capture to the server for validation. After successExit, a background task builds a
 * request body from the encoded liveness result, the signature and some controller fields. It also
 * builds a separate body that holds the captured images, and passes both bodies to startRequest.
 * When the validation response carries a livenessId, that id is stored on the face controller and
 * the images are uploaded under it. The response code then decides whether to finish, offer a
 * retry or show a one-button dialog, and every finish goes through FaceExitUtil, with which the
 * activity stays registered from onCreate to onDestroy.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.MotionLivenessActivity;
import com.netease.epay.brick.stface.util.JsonUtils;
import com.netease.epay.brick.stface.util.LicenseUtil;
import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.nighthawk.NightHawkParams;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.model.FaceValidateResp;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face.util.StErrorUtil;
import com.netease.epay.sdk.face.view.SdkFaceDialogHolder;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses state inherited from the base activity: mDialogHolder, mSequences, mCurrentMotionIndex and
 * clientRequestId.
 */
public class FaceRecognizeStActivity extends MotionLivenessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDialogHolder is dereferenced here, so it must already exist once super.onCreate
        // returns.
        mDialogHolder.setDecorator(new SdkFaceDialogHolder(this));
        // Paired with unRegActivity in onDestroy; FaceExitUtil.finishFace is later called with
        // this activity.
        FaceExitUtil.regActivity(this);
    }

    @Override
    public void failExit(String code, String msg) {
        // Code "-200" is not sent as an error event; finishFace maps this same code to a manual
        // exit. Every other code is logged as EPayFaceError before the base class handles the
        // exit.
        if (!"-200".equals(code)) {
            Watch.Builder builder = new SWBuilder().action("EPayFaceError")
                    .errorCode(code)
                    .errorDes("FaceRecognizeStActivity.failExit:" + msg);
            PacManHelper.eat(builder.build());
        }
        super.failExit(code, msg);
    }

    @Override
    public void failWithResultCode(ResultCode resultCode, String tReqId) {

        Watch.Builder builder = new SWBuilder()
                .action("EPayFaceError")
                .errorCode(ResultCodeUtil.resultCodeToString(resultCode))
                .errorDes("FaceRecognizeStActivity.failWithResultCode:" + resultCode.name());
        // The bounds check stops a null sequence, or an index outside 0..length-1, from throwing.
        // For example, index 3 with three motions is skipped, and then no STActionStep is
        // attached.
        if (mSequences != null && mCurrentMotionIndex < mSequences.length && mCurrentMotionIndex >= 0)
            builder.extra("STActionStep", String.valueOf(mSequences[mCurrentMotionIndex]));
        if (tReqId != null)
            builder.extra("STReqId", tReqId);
        // The MD5 is taken whether or not the file exists. The base64 content is attached, and the
        // file deleted, only when it exists. A null path reports the placeholder string in place
        // of an MD5.
        if (resultCode == ResultCode.STID_E_LICENSE_INVALID) {
            // 上报证书文件内容及MD5，随后删除证书文件
            String licenseMd5 = "LicenseUtil.livenessLicPath_is_null";
            if (LicenseUtil.livenessLicPath != null) {
                File file = new File(LicenseUtil.livenessLicPath);
                licenseMd5 = FileUtil.getMd5(file);
                if (file.exists()) {
                    String licenseStr = FileUtil.fileToBase64(file);
                    builder.extra("STLicFile", licenseStr);
                    // Deletion comes after the content has been read into the event, so the report
                    // still carries it.
                    file.delete();
                }
            }
            builder.extra("STLicFileMd5", licenseMd5);
        } else if (resultCode == ResultCode.STID_E_MODEL_INVALID) {
            // Reports the MD5 of the three model files and of the license, passing each path
            // string straight to getMd5.
            builder.extra("st_file_align_model_md5", FileUtil.getMd5(LicenseUtil.alignModelPath));
            builder.extra("st_file_detect_model_md5", FileUtil.getMd5(LicenseUtil.detectModelPath));
            builder.extra("st_file_liveness_model_md5", FileUtil.getMd5(LicenseUtil.frameModelPath));
            builder.extra("st_file_interactive_lic_md5", FileUtil.getMd5(LicenseUtil.livenessLicPath));

        }
        // The error event is sent before the monitoring report, and both happen before the base
        // class learns of the failure.
        PacManHelper.eat(builder.build());

        // License, model and bundle-id result codes are classed "3", and every other code "1". For
        // example, STID_E_MODEL_EXPIRE gives "3" and any code outside those five gives "1".
        NightHawkParams params = BizParamGenerator.genFailParams(
                "st",
                (resultCode == ResultCode.STID_E_LICENSE_INVALID || resultCode == ResultCode.STID_E_LICENSE_EXPIRE ||
                        resultCode == ResultCode.STID_E_MODEL_INVALID || resultCode == ResultCode.STID_E_MODEL_EXPIRE ||
                        resultCode == ResultCode.STID_E_LICENSE_BUNDLE_ID_INVALID) ? "3" : "1",
                ResultCodeUtil.resultCodeToString(resultCode),
                resultCode.name());
        NightHawkMonitor.getInst().report(params, null);
        super.failWithResultCode(resultCode, tReqId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceExitUtil.unRegActivity(this);
    }


    /**
     * jsonFirst goes to the validation endpoint at once, and jsonImg is used only when a
     * livenessId comes back. Both are captured so that the retry dialog can resend the same
     * bodies.
     */
    protected void startRequest(final JSONObject jsonFirst, final JSONObject jsonImg) {
        dataCollect("requestFaceDetect", null);
        HttpClient.startRequest("validate_liveness_info_v2.data",
                jsonFirst,
                false,
                this,
                new NetCallback<FaceValidateResp>() {
                    @Override
                    public void success(FragmentActivity activity, FaceValidateResp faceValidateResp) {
                        // Tracks the success with clientRequestId and reports it to monitoring
                        // before deciding whether to finish.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "SUCCESS");
                        map.put("frid", clientRequestId);
                        trackData(null, "faceResult", "callResult", map);
                        NightHawkMonitor.getInst().report(BizParamGenerator.genFaceSuccessParams("st"), null);
                        // A response that arrives after the activity is gone or finishing is
                        // tracked and reported, but finishes nothing.
                        if (activity != null && !activity.isFinishing()) {
                            finishFace("000000", getResources().getString(R.string.epaysdk_face_succ));
                        }
                    }

                    @Override
                    public FaceValidateResp onBodyJson(String bodyString) {
                        try {
                            JSONObject jsonObject = new JSONObject(bodyString);
                            String livenessId = jsonObject.optString("livenessId");

                            // optString gives "" for a missing key, so a body without livenessId
                            // skips both storing the id and uploading the images.
                            if (!TextUtils.isEmpty(livenessId)) {
                                // Without a face controller there is nowhere to keep the id, so
                                // the flow fails with FC0106 and does no upload.
                                FaceController faceController = (FaceController) ControllerRouter.getController("face");
                                if (faceController != null) {
                                    faceController.verifyId = livenessId;
                                    JsonUtils.jsonPut(jsonImg, "livenessId", livenessId);
                                    uploadImg(jsonImg);
                                } else {
                                    ExceptionUtil.uploadSentry("EP0207");
                                    ExitUtil.failCallback("FC0106", "SDK内部出现错误退出");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is reported, then still handed on to the
                            // default parsing.
                            ExceptionUtil.handleException(e, "EP0206_P");
                        }
                        return super.onBodyJson(bodyString);
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "FAILED");
                        map.put("errorSource", "after");
                        map.put("errorCode", newBaseResponse.retcode);
                        map.put("errorMsg", newBaseResponse.retdesc);
                        map.put("frid", clientRequestId);
                        trackData(null, "faceResult", "callResult", map);
                        NightHawkParams params = BizParamGenerator.genFailParams("st", "1", newBaseResponse.retcode, newBaseResponse.retdesc);
                        NightHawkMonitor.getInst().report(params, null);

                        if (activity != null && !activity.isFinishing()) {

                            String retcode = newBaseResponse.retcode;
                            // 090082 offers a retry that calls rebegin(), while 090107 to 090109
                            // retry only the request, with the same bodies. In both cases
                            // declining finishes with the server code. 090083 and 090084 show one
                            // button labelled epaysdk_known, and any other code shows one labelled
                            // epaysdk_ok.
                            switch (retcode) {
                                case "090082":
                                    mDialogHolder.showRetryDialog(newBaseResponse.retdesc, new Runnable() {
                                        @Override
                                        public void run() {

                                            rebegin();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            finishFace(newBaseResponse.retcode, newBaseResponse.retdesc);
                                        }
                                    });
                                    break;
                                case "090083":
                                case "090084":
                                    showSingleButtonDialog(newBaseResponse.retcode, newBaseResponse.retdesc, getString(R.string.epaysdk_known));
                                    break;
                                case "090107":
                                case "090108":
                                case "090109":
                                    mDialogHolder.showRetryDialog(newBaseResponse.retdesc, new Runnable() {
                                        @Override
                                        public void run() {

                                            // Sends a new request with a fresh callback, so if a
                                            // livenessId comes back again the images are uploaded
                                            // again.
                                            startRequest(jsonFirst, jsonImg);

                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            finishFace(newBaseResponse.retcode, newBaseResponse.retdesc);
                                        }
                                    });
                                    break;

                                default:
                                    showSingleButtonDialog(newBaseResponse.retcode, newBaseResponse.retdesc, getString(R.string.epaysdk_ok));
                                    break;

                            }
                        }

                    }
                });
    }

    @Override
    public void successExit(String faceId, byte[] faceResult, String callBack, List<byte[]> bmpByteArrays) {

        Map<String, String> dataC = new HashMap<>();
        dataC.put("result", "success");
        dataCollect("livingDetectResult", dataC);

        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // jsonFirst starts from the controller's common face fields. The result bytes are
                // base64-encoded and nested as livenessInfo.livenessEncodeFile, and callBack is
                // sent as signature.
                JSONObject jsonFirst = FaceController.getJsonForFace();
                String livenessEncodeFile = SdkBase64.encode(faceResult);
                JSONObject jsonLiveness = new JSONObject();
                LogicUtil.jsonPut(jsonLiveness, "livenessEncodeFile", livenessEncodeFile);
                LogicUtil.jsonPut(jsonFirst, "livenessInfo", jsonLiveness);

                LogicUtil.jsonPut(jsonFirst, "signature", callBack);

                // Biz type and uuid are added only when a face controller is registered; otherwise
                // the request goes out without them.
                FaceController faceController = (FaceController) ControllerRouter.getController("face");
                if (faceController != null) {
                    LogicUtil.jsonPut(jsonFirst, "faceDetectBizType", faceController.getBizType());
                    LogicUtil.jsonPut(jsonFirst, "uuid", faceController.uuid);
                }

                // The images go in their own body, which is sent only after the validation
                // response supplies a livenessId.
                JSONObject jsonImg = new JsonBuilder().build();
                JSONObject livenessImgs = getLivenessImgs(bmpByteArrays);
                LogicUtil.jsonPut(jsonImg, "livenessImgs", livenessImgs);

                startRequest(jsonFirst, jsonImg);

            }
        });

    }


    @Override
    protected void dataCollect(String eventName, String desc, Map<String, String> map) {

    }

    /**
     * Returns without tracking when there is no face controller. Otherwise it adds the real-name
     * flag, biz type and suggested channel to lab, creating lab when it is null. It then records a
     * faceDetect/verifyResult event. A caller's map is modified in place and gains these three
     * keys.
     */
    public void trackData(String stage, String errorCode, String msg, Map<String, String> lab) {


        FaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller == null) {
            return;
        }


        if (lab == null) {
            lab = new HashMap<>();
        }
        lab.put("isRealName", String.valueOf(BaseData.isRealName()));
        lab.put("bizType", controller.getTrackDataBizType());
        lab.put("faceServiceProvider", controller.suggestChannel);
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", stage, errorCode, msg, lab);
    }

    /**
     * No activity is passed and success does nothing, so the outcome of the upload never changes
     * the face flow.
     */
    private void uploadImg(JSONObject jsonImg) {
        HttpClient.startRequest("liveness_img_upload.data",
                jsonImg,
                false,
                null,
                new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object o) {
                    }
                });
    }


    @Override
    protected void finishFace(String retCode, String retDesc, String result) {

        // "-200" is passed on as FC0000 with the manual-exit message; a liveness result code becomes
        // its FC01A code (StErrorUtil), as its dialog shows it; other codes pass through unchanged.
        if ("-200".equals(retCode)) {
            FaceExitUtil.finishFace(this, "FC0000", "用户手动退出该业务");
        } else {
            FaceExitUtil.finishFace(this, StErrorUtil.stdMappingCode(retCode), retDesc);
        }

    }

    /**
     * Passes null as result; only the code and the description decide how the flow exits.
     */
    private void finishFace(String retCode, String retDesc) {
        finishFace(retCode, retDesc, null);
    }

}
