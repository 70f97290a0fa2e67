/*
 * Start screen for the liveness check. It reads difficulty, action sequence, timeout and hack
 * threshold from intent strings into fields, applying defaults for missing or bad values. The next
 * button stays disabled while LicenseUtil.copy runs on a background thread. Afterwards the UI
 * thread either enables the button or shows an error dialog whose button ends the flow. Clicking
 * next registers a FaceHandler and asks for camera permission with REQ_CODE_FACE; when permission
 * is granted, FaceRecognizeStActivity starts with the parsed values as extras.
 */
package com.netease.epay.sdk.face.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.brick.stface.util.LicenseUtil;
import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.ISTFaceService;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face.util.FaceHandler;
import com.netease.epay.sdk.face.view.SdkFaceDialogHolder;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public class FaceBeginStActivity extends FaceBeginBaseActivity {

    /**
     * These are set in onCreateSdkActivity only when an intent exists; otherwise the default 0,
     * null and 0f values are passed on.
     */
    private int detectLevel;
    private int[] actions;
    private int detectTimeout;
    private float hackThreshold;

    /**
     * Written on the background thread and read in the Runnable it posts to the UI thread
     * afterwards.
     */
    private boolean livenessCode;

    /**
     * 解析检测难度，从intent中解析。
     */
    private int parseLevel() {
        // Matching ignores case, so "hard" gives 3. A null or unrecognised value gives 2.
        String level = getIntent().getStringExtra("extra_difficulty");
        if (level != null) {
            level = level.toUpperCase();
        }
        if ("EASY".equals(level)) {
            return 1;
        } else if ("NORMAL".equals(level)) {
            return 2;
        } else if ("HARD".equals(level)) {
            return 3;
        } else if ("HELL".equals(level)) {
            return 4;
        }

        return 2;
    }

    private void go2FaceRecognize() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_difficulty", detectLevel);
        bundle.putIntArray("extra_sequences", actions);
        // The int timeout is widened to long for putLong.
        bundle.putLong("extra_detectTimeout", detectTimeout);
        bundle.putFloat("extra_hackThreshold", hackThreshold);
        Intent intent = new Intent(this, FaceRecognizeStActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 解析检测序列，从intent中解析。
     */
    private int[] parseSequences() {
        // Comma-separated action names map to codes; for example, "blink,nod" gives {0, 3}. Any
        // unknown entry, including one with a stray space such as " nod", discards the whole list
        // and returns the default {1, 3}. An empty or missing string also gives the default.
        String str = getIntent().getStringExtra("extra_sequences");
        if (!TextUtils.isEmpty(str)) {
            String[] sequences = str.split(",");
            int[] result = new int[sequences.length];
            for (int i = 0; i < sequences.length; i++) {
                switch (sequences[i]) {
                    case "blink":
                        result[i] = 0;
                        break;
                    case "openMouth":
                        result[i] = 1;
                        break;
                    case "headShake":
                        result[i] = 2;
                        break;
                    case "nod":
                        result[i] = 3;
                        break;
                    default:
                        return new int[]{1, 3};
                }
            }
            return result;
        }

        return new int[]{1, 3};
    }

    private void parseDetectTimeout() {
        String str = getIntent().getStringExtra("extra_detectTimeout");
        if (!TextUtils.isEmpty(str)) {
            try {
                // The parsed value is used without a range check. Unparsable text is reported as
                // EP0203 and falls back to 10.
                detectTimeout = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                ExceptionUtil.handleException(e, "EP0203");
                detectTimeout = 10;
            }
        } else {
            detectTimeout = 10;
        }
    }

    private void parseHackThreshold() {
        String str = getIntent().getStringExtra("extra_hackThreshold");
        if (!TextUtils.isEmpty(str)) {
            try {
                // Unparsable text is reported as EP0204 and falls back to 0.95.
                hackThreshold = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                ExceptionUtil.handleException(e, "EP0204");
                hackThreshold = 0.95f;
            }
        } else {
            hackThreshold = 0.95f;
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        if (getIntent() != null) {
            detectLevel = parseLevel();
            actions = parseSequences();
            parseDetectTimeout();
            parseHackThreshold();
        }
        // The button stays disabled until the license copy result arrives.
        setNextBtnEnable(false);
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                livenessCode = LicenseUtil.copy(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (livenessCode) {
                            setNextBtnEnable(true);
                        } else {
                            setNextBtnEnable(false);
                            String errorMsg;
                            final String errorCode;
                            // A missing license file gives FC01A0 with its notice; otherwise the
                            // failure is reported as FC01A1 with the model-file notice.
                            if (!LicenseUtil.checkLicenseFile()) {
                                ResultCode code = ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
                                errorMsg = ResultCodeUtil.getMapErrorNotice(FaceBeginStActivity.this, code);
                                errorCode = "FC01A0";
                            } else {
                                ResultCode code = ResultCode.STID_E_DETECTION_MODEL_FILE_NOT_FOUND;
                                errorMsg = ResultCodeUtil.getMapErrorNotice(FaceBeginStActivity.this, code);
                                errorCode = "FC01A1";
                            }
                            String confirm = getResources().getString(R.string.epaysdk_ok);
                            SdkFaceDialogHolder faceDialogHolder = new SdkFaceDialogHolder(FaceBeginStActivity.this);
                            // The dialog's only button ends the face flow with the same code and
                            // message that were shown.
                            faceDialogHolder.showSingleButtonDialog(errorCode, errorMsg, confirm, new Runnable() {
                                @Override
                                public void run() {
                                    FaceExitUtil.finishFace(FaceBeginStActivity.this, errorCode, errorMsg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNextButtonClick() {
        // FaceHandler is registered before visit so the service lookup can resolve; each click
        // registers a new handler.
        ApiProxyManager.get().register(ISTFaceService.class, new FaceHandler());
        ApiProxyManager.get().visit(ISTFaceService.class).requestSDKPermission(this,
                REQ_CODE_FACE, Manifest.permission.CAMERA);
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        // Other request codes fall through with no action.
        switch (requestCode) {
            case REQ_CODE_FACE:
                go2FaceRecognize();
                break;
        }
    }
}
