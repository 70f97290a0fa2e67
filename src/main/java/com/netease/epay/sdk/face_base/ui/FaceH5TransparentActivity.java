/*
 * Runs face verification through a web page. Once the base class has a name, it checks the
 * agreement info and camera permission. It then uploads identity data with WebankBiz and opens
 * FaceWebViewActivity at the returned faceUrl. The controller is looked up by the faceH5 route key
 * on each use. Refusals and failures end through closeFaceController. On success, the upload
 * response's orderNo and channel are stored on the controller as verifyId and suggestChannel
 * before this activity finishes. Agreement text from the main config feeds both the permission
 * explanation and the consent dialog.
 */
package com.netease.epay.sdk.face_base.ui;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IOuterDaService;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc: 通过H5做相关刷脸校验。
 */
public class FaceH5TransparentActivity extends BaseFaceTransparentActivity {

    /**
     * Ties the camera request made in go2FaceActivity to the check in onSDKPermissionGranted.
     */
    private static final int REQ_CODE_FACE = 10;

    @Override
    public BaseFaceController getFaceController() {
        return (BaseFaceController) ControllerRouter.getController("faceH5");
    }

    /**
     * With no usable agreement info, the upload starts at once without any camera check. Otherwise
     * a missing camera permission is requested first. With permission already held, an H5C call
     * skips the consent dialog and other calls see it. trueName is not used here.
     */
    @Override
    protected void go2FaceActivity(String trueName) {

        if (!hasAgreementInfo()) {
            uploadIndifityInfo(FaceH5TransparentActivity.this);
        } else if (PermissionUtils.hasSelfPermissions(FaceH5TransparentActivity.this, Manifest.permission.CAMERA)) {
            BaseFaceController faceController = getFaceController();
            if (faceController != null && faceController.isInvokeByH5c()) {
                //H5C发起时跳过授权确认
                uploadIndifityInfo(FaceH5TransparentActivity.this);
            } else {
                showAgreementDialog();
            }
        } else {
            requestSDKPermission(REQ_CODE_FACE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        // After a grant the upload starts directly, so the consent dialog is never shown on this
        // path.
        if (REQ_CODE_FACE == requestCode) {
            uploadIndifityInfo(this);
        }
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String refuseStatus) {
        super.onSDKPermissionDenied(requestCode, refuseStatus);
        // The denial is recorded through PacManHelper before the flow closes with FC0102.
        SWBuilder builder = new SWBuilder();
        builder.action("face_permission_denied").errorCode("EP0208").errorDes(getString(R.string.epaysdk_permission_open_camera_denied));
        PacManHelper.eat(builder.build());
        closeFaceController("FC0102", getString(R.string.epaysdk_permission_open_camera_denied));
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        // Cancelling the permission prompt is treated like the user leaving, and closes with
        // FC0000.
        closeFaceController("FC0000", "用户手动退出该业务");
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected String getSDKPermissionDesc(String permissionDesc) {
        // Joins the permission description and the agreement message with a full-width comma. With
        // no agreement info the message part is empty, giving "desc，".
        return String.format("%s，%s", permissionDesc, getDialogMessage());
    }

    @Override
    protected String getSDKPermissionDescLeftBtn() {
        return getString(R.string.epaysdk_permission_open_camera_left_button);
    }

    @Override
    protected String getSDKPermissionDescRightBtn() {
        return getString(R.string.epaysdk_permission_open_camera_right_button);
    }

    /**
     * Agreement info counts as usable with inline content, or with both a link address and a
     * title. For example, a title with no address counts as none.
     */
    private boolean hasAgreementInfo() {
        if (this.agreementInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(this.agreementInfo.agreementContent)) {
            return true;
        } else {
            return !TextUtils.isEmpty(this.agreementInfo.agreementAddress) && !TextUtils.isEmpty(this.agreementInfo.agreementTitle);
        }
    }

    private String getDialogMessage() {
        if (!hasAgreementInfo()) return "";
        if (!TextUtils.isEmpty(this.agreementInfo.agreementContent)) {
            return this.agreementInfo.agreementContent;
        }

        // A title that already contains 《 is used as is; otherwise it is wrapped in 《》. Title X
        // with address u yields the link <a href="u">《X》</a> after the prompt text.
        String dialogMessage = agreementInfo.agreementTitle.contains("《")
                ? "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">%s</a>"
                : "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">《%s》</a>";
        return String.format(dialogMessage, agreementInfo.agreementAddress, agreementInfo.agreementTitle);
    }

    private void showAgreementDialog() {
        // The right button starts the upload and the left one closes with FC0000; each click is
        // tracked before it acts.
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void rightClick() {
                trackBaseData(null, "beiginButton", "click", null);
                uploadIndifityInfo(FaceH5TransparentActivity.this);
            }

            @Override
            public void leftClick() {
                trackBaseData(null, "back", "click", null);
                closeFaceController("FC0000", "用户手动退出该业务");
            }

            @Override
            public String getMsg() {
                return getDialogMessage();
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_face_agreement_dialog_left_button);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_permission_open_camera_right_button);
            }
        });

        LogicUtil.showFragmentInActivity(fragment, this);
        // The enter event is tracked after the dialog has been handed to the activity.
        trackBaseData(null, null, "enter", null);
    }

    private void uploadIndifityInfo(final FragmentActivity context) {
        // orderId is read from the current bus before the controller check and passed through to
        // the upload.
        final String orderId = BaseData.getBus().orderId;
        final BaseFaceController controller = getFaceController();
        // With no controller there is nothing for deal to run on, so the SDK fails directly
        // through ExitUtil with FC0106.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP0209");
            ExitUtil.failCallback("FC0106", "SDK内部出现错误退出");
            return;
        }
        JSONObject data = controller.getDataForFace();
        // Marks the request as the H5 variant, on top of the fields from getDataForFace.
        LogicUtil.jsonPut(data, "faceVerifyTermType", "h5");
        WebankBiz.uploadIdentity(context, data, controller.getBizType(), orderId, new NetCallback<UploadIndifityResp>() {
            @Override
            public void success(FragmentActivity activity, UploadIndifityResp model) {
                // Stored on the controller so that deal can later return verifyId and
                // suggestChannel.
                controller.verifyId = model.orderNo;
                controller.suggestChannel = model.channel;
                // This activity finishes right after launching the page; no result is reported
                // from here on success.
                FaceWebViewActivity.launch(context, model.faceUrl,null,true,null,true,null,true);
                if (ControllerRouter.supportPluginMode()) {
                    // In plugin mode the upload outcome is tracked under the current orderId, with
                    // "1" on success and "0" on failure.
                    ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "1");
                }
                FaceH5TransparentActivity.this.finish();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse resp) {
                OnlyMessageFragment fragment = OnlyMessageFragment.getInstance(resp.retcode, resp.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String code, String msg) {
                        closeFaceController(code, msg);
                    }
                });

                LogicUtil.showFragmentInActivity(fragment, FaceH5TransparentActivity.this);
                if (ControllerRouter.supportPluginMode()) {
                    ApiProxyManager.get().visit(IOuterDaService.class).trackEvent("1060300219", BaseData.getBus().orderId, "0");
                }
            }

        });
    }

    /**
     * SDK及下属包埋点统一助手方法
     *
     * @param errorCode   错误码
     * @param elementName 埋点模块名
     * @param elementType 埋点数据类型
     * @param detail      扩展字段
     */
    public void trackBaseData(String errorCode, String elementName, String elementType, Map<String, String> detail) {
        // Does nothing without a controller. A caller's detail map is changed in place, gaining
        // isRealName and bizType; bizType may be null when getTrackDataBizType matches nothing.
        BaseFaceController faceController = getFaceController();
        if (faceController == null) return;
        if (detail == null) detail = new HashMap<>();
        detail.put("isRealName", String.valueOf(BaseData.isRealName()));
        detail.put("bizType", faceController.getTrackDataBizType());
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyBegin", errorCode, elementName, elementType, detail);
    }

}
