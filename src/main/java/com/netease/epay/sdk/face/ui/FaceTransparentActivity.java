/*
 * Decides where the face flow goes after the transparent entry activity, using settings held by
 * its base class. A degraded flow either stops, when the controller was invoked by H5, or switches
 * to the H5 face path. A biz type starting with h5cScene_sdkFace is handled here with a camera
 * permission check and an identity upload. Otherwise the masked name, motion sequence and
 * agreement fields are bundled, and the begin activity for the suggested channel is started.
 */
package com.netease.epay.sdk.face.ui;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face.util.FaceWebankHelper;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.face_base.ui.BaseFaceTransparentActivity;

public class FaceTransparentActivity extends BaseFaceTransparentActivity {


    @Override
    public BaseFaceController getFaceController() {
        return (BaseFaceController) ControllerRouter.getController("face");
    }

    @Override
    protected void go2FaceActivity(String realName) {

        BaseFaceController controller = getFaceController();
        // This check comes first, so a degraded flow reaches degradeToH5Face only when the
        // controller is not H5-invoked.
        if (controller != null && controller.isInvokeByH5c() && faceDegraded) {
            return;
        }

        // instanceof is also false for a null controller, so a degraded flow without a controller
        // goes on to the steps below.
        if (faceDegraded && controller instanceof FaceController) {
            ((FaceController) controller).degradeToH5Face();
            finish();
            return;
        }

        if (invokeByH5c()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("maskName", formatUserName(realName));
        bundle.putString("extra_sequences", livenessSeq);
        Class clz;
        if (agreementInfo != null) {
            if (!TextUtils.isEmpty(agreementInfo.agreementTitle)) {
                bundle.putString("agreementText", agreementInfo.agreementTitle);

            }

            if (!TextUtils.isEmpty(agreementInfo.agreementAddress)) {
                bundle.putString("agreementUrl", agreementInfo.agreementAddress);
            }

            bundle.putBoolean("agreementCheckFlag", agreementInfo.defaultChooseAgreement);
        }
        // Defaults to the ST begin activity, so an unmatched or null channel still starts it, but
        // without the ST-only extras. Only WEBANK_SDK switches the class and adds checkType.
        clz = FaceBeginStActivity.class;
        if ("ST".equals(suggestChannel)) {
            clz = FaceBeginStActivity.class;
            bundle.putString("extra_difficulty", livenessLevel);
            bundle.putString("extra_detectTimeout", detectTimeout);
            bundle.putString("extra_hackThreshold", hackThreshold);
        } else if ("WEBANK_SDK".equals(suggestChannel)) {
            clz = FaceBeginWebankActivity.class;
            bundle.putString("checkType", checkType);
        }
        JumpUtil.go2Activity(this, clz, bundle);
        finish();
    }


    /**
     * Returns true when it has taken over the flow, either by failing with FC0102 for a missing
     * camera permission or by starting the identity upload. In both cases go2FaceActivity returns
     * without starting a begin activity or calling finish.
     */
    private boolean invokeByH5c() {

        BaseFaceController controller = getFaceController();
        if (controller == null) {
            return false;
        }
        String bizType = controller.getBizType();
        if (bizType != null && bizType.startsWith("h5cScene_sdkFace")) {

            if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
                FaceExitUtil.finishFace(this, "FC0102", "未赋予权限");
            } else {
                FaceWebankHelper faceWebankHelper = new FaceWebankHelper(FaceTransparentActivity.this);
                faceWebankHelper.uploadIndifityInfo();
            }
            return true;
        }

        return false;

    }


    /**
     * Masks every character except the last. For example, a three-character name becomes "**"
     * followed by its last character, a one-character name stays as it is, and null or empty gives
     * "".
     */
    private String formatUserName(String realName) {
        if (TextUtils.isEmpty(realName))
            return "";

        StringBuilder sb = new StringBuilder();
        int index = 0;
        int length = realName.length();
        while (index < length - 1) {
            sb.append('*');
            index++;
        }
        sb.append(realName.charAt(length - 1));

        return sb.toString();
    }
}
