/*
 * Stand-in for the liveness wrapper's camera screen (the wrapper and the SenseTime engine are not
 * served). It reads the detection settings, checks the licence and then needs the camera engine,
 * which this stand-in does not have: without a licence it fails with
 * STID_E_LICENSE_FILE_NOT_FOUND, else with STID_E_CAPABILITY_NOT_SUPPORTED. Failures show the
 * holder's dialog, whose button ends the screen through finishFace.
 */
package com.netease.epay.brick.stface;

import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.util.LicenseUtil;
import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.netease.epay.brick.stface.view.FaceDialogHolder;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class MotionLivenessActivity extends FragmentActivity {
    protected FaceDialogHolder mDialogHolder;
    protected int[] mSequences;
    protected int mCurrentMotionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogHolder = new FaceDialogHolder(this);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mSequences = extras.getIntArray("extra_sequences");
        getWindow().getDecorView().post(this::begin);
    }

    private void begin() {
        mCurrentMotionIndex = 0;
        if (!LicenseUtil.checkLicenseFile()) {
            failWithResultCode(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND, null);
        } else {
            failWithResultCode(ResultCode.STID_E_CAPABILITY_NOT_SUPPORTED, null);
        }
    }

    protected void rebegin() {
        begin();
    }

    public void failWithResultCode(final ResultCode resultCode, String tReqId) {
        final String code = ResultCodeUtil.resultCodeToString(resultCode);
        final String msg = ResultCodeUtil.getMapErrorNotice(this, resultCode);
        dataCollect("livingDetectResult", code, null);
        mDialogHolder.showSingleButtonDialog(code, msg, "确定", () -> finishFace(code, msg, null));
    }

    public void failExit(String code, String msg) {
        finishFace(code, msg, null);
    }

    public void successExit(String faceId, byte[] faceResult, String callBack, List<byte[]> bmpByteArrays) {
        finishFace("000000", null, callBack);
    }

    protected void showSingleButtonDialog(String code, String msg, String btnText) {
        mDialogHolder.showSingleButtonDialog(code, msg, btnText, () -> finishFace(code, msg, null));
    }

    protected JSONObject getLivenessImgs(List<byte[]> bmpByteArrays) {
        JSONObject json = new JSONObject();
        JSONArray imgs = new JSONArray();
        if (bmpByteArrays != null) {
            for (byte[] img : bmpByteArrays) {
                imgs.put(Base64.encodeToString(img, Base64.NO_WRAP));
            }
        }
        try {
            json.put("imgs", imgs);
        } catch (Exception ignored) {
        }
        return json;
    }

    protected void dataCollect(String eventName, Map<String, String> map) {
        dataCollect(eventName, null, map);
    }

    protected void dataCollect(String eventName, String desc, Map<String, String> map) {
    }

    protected void finishFace(String retCode, String retDesc, String result) {
        finish();
    }
}
