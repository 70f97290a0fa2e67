/*
 * Base for the invisible activity that prepares a face-verification session and then hands off to
 * a subclass. On create it requests faceDetect_main_config.data and copies the liveness settings,
 * agreement info and degrade flag into fields. goNext then takes one of three paths: it stops a
 * degraded H5C call, goes straight to go2FaceActivity for identity-in-param scenes, or first
 * fetches get_identity_info.htm to obtain the real name. Every failure path shows a message
 * fragment whose dismissal calls closeFaceController. That call finishes this activity and reports
 * the code through the controller's deal. Subclasses supply the controller and decide what happens
 * once a name is known.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Desc: 人脸透明页基类
 */
public abstract class BaseFaceTransparentActivity extends SdkActivity {
    /**
     * These fields are filled only in the main-config success callback, before goNext runs, so
     * subclasses can read them from go2FaceActivity on.
     */
    protected String suggestChannel;
    protected String checkType;//检测类型
    protected String livenessSeq;//要检测的动作序列
    protected String livenessLevel;//检测强度
    protected String hackThreshold;//攻击阈值
    protected String detectTimeout;//刷脸超时时间
    protected FaceMain.AgreementInfo agreementInfo;

    /**
     * True only when the response's faceDegrade is non-null and true; a null Boolean counts as not
     * degraded.
     */
    protected boolean faceDegraded = false;
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);

        // The config request starts immediately; every later step runs from its callbacks.
        getMainInfo();
    }

    /**
     * Sends the controller's bizType as faceDetectBizType when a controller is registered.
     * Otherwise the bare base body is sent.
     */
    private void getMainInfo() {
        JSONObject data = new JsonBuilder().build();
        final BaseFaceController faceController = getFaceController();
        if (faceController != null) {
            LogicUtil.jsonPut(data, "faceDetectBizType", faceController.getBizType());
        }
        HttpClient.startRequest("faceDetect_main_config.data", data, false, this, new NetCallback<FaceMain>() {
            @Override
            public void success(FragmentActivity activity, FaceMain model) {

                if (faceController != null) {
                    // suggestChannel is also copied onto the controller so that deal can report it
                    // later.
                    faceController.suggestChannel = model.suggestChannel;
                }
                suggestChannel = model.suggestChannel;
                livenessSeq = model.livenessSeq;
                livenessLevel = model.livenessLevel;
                hackThreshold = model.hackThreshold;
                detectTimeout = model.detectTimeout;
                checkType = model.checkType;
                agreementInfo = model.agreementInfo;
                faceDegraded = (model.faceDegrade != null && model.faceDegrade);
                // goNext is called only after all fields are set, since it and go2FaceActivity
                // read them.
                goNext();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse resp) {
                // The server's retcode and retdesc are shown, then forwarded unchanged to
                // closeFaceController when the message is dismissed.
                OnlyMessageFragment fragment = OnlyMessageFragment.getInstance(resp.retcode, resp.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String code, String msg) {
                        closeFaceController(code, msg);
                    }
                });
                LogicUtil.showFragmentInActivity(fragment, BaseFaceTransparentActivity.this);
            }
        }, !AppUtils.isEpayApp(this));
    }

    /**
     * Reads msg from the NEPFaceNoneIdentityConfig JSON. An empty config, unparsable JSON or an
     * empty msg falls back to the epaysdk_none_identity string resource.
     */
    private String getNonIdentityTip() {
        String nonIdentityMsg = null;
        String configStr = ConfigQuery.getInstance().query("NEPFaceNoneIdentityConfig");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject json = new JSONObject(configStr);
                nonIdentityMsg = json.optString("msg");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0202_P");
            }
        }
        if (TextUtils.isEmpty(nonIdentityMsg)) {
            nonIdentityMsg = getString(R.string.epaysdk_none_identity);
        }
        return nonIdentityMsg;
    }

    private void goNext() {
        final BaseFaceController faceController = getFaceController();
        //H5C降级阻断
        if(faceController!=null && faceController.isInvokeByH5c() && faceDegraded){
            // A degraded H5C call ends here with FC01d9, before any identity lookup.
            closeFaceController("FC01d9", "降级阻断");
            return;
        }

        if (faceController == null) {
            finish();
            return;
        }
        // Identity-in-param scenes use the trueName from params without a request. All other
        // scenes fetch identity from the server, sending getDataForFace as the body.
        if (faceController.checkUnidentified()) {
            go2FaceActivity(faceController.trueName);
        } else {
            HttpClient.startRequest("get_identity_info.htm", faceController.getDataForFace(), false, this, new NetCallback<IdentityData>() {
                @Override
                public void success(FragmentActivity activity, IdentityData model) {
                    // The name is stored in BaseData first and then read back through
                    // BaseData.userName, so go2FaceActivity gets whatever setUserName kept.
                    BaseData.setUserName(model.identityInfo.trueName);
                    BaseData.identityInfo = model.identityInfo;
                    String trueName = BaseData.userName;
                    if (!TextUtils.isEmpty(trueName)) {
                        go2FaceActivity(trueName);
                    } else {
                        // An empty name goes through the same handler as a server FC0104, so the
                        // user gets the add-card choice with the configured tip.
                        parseFailureBySelf(new NewBaseResponse<Void>("FC0104", getNonIdentityTip()));
                    }
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse resp) {
                    final String code = resp.retcode;
                    final String msg = resp.retdesc;
                    // FC0104 offers two buttons: left closes with that code and message, right
                    // starts card binding. Any other code shows a single message and then closes.
                    // Both branches return true, so every failure is handled here.
                    if ("FC0104".equals(resp.retcode)) {
                        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                            @Override
                            public String getCode() {
                                return code;
                            }

                            @Override
                            public void leftClick() {
                                closeFaceController(code, msg);
                            }

                            @Override
                            public void rightClick() {
                                goAddCard();
                            }

                            @Override
                            public String getRight() {
                                return getString(R.string.epaysdk_need_add_card);
                            }

                            @Override
                            public String getMsg() {
                                return msg;
                            }
                        });

                        fragment.show(getSupportFragmentManager(), "TwoButtonMessageFragment");
                        return true;
                    } else {
                        OnlyMessageFragment fragment = OnlyMessageFragment.getInstance(code, msg, new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        });
                        LogicUtil.showFragmentInActivity(fragment, BaseFaceTransparentActivity.this);
                        return true;
                    }

                }
            });
        }
    }

    /**
     * Routes to the card controller. Whatever the card flow returns, the face flow then closes
     * with FC0104 and the card result's message.
     */
    private void goAddCard() {
        ControllerRouter.route(
                "card", this, ControllerJsonBuilder.getCardJson(false, 3, null),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        closeFaceController("FC0104", result.msg);
                    }
                }
        );
    }


    /**
     * The activity is finished before deal runs. Without a controller, the activity just finishes
     * and no result is reported.
     */
    protected void closeFaceController(final String code, final String msg) {
        BaseFaceTransparentActivity.this.finish();
        BaseFaceController faceController = getFaceController();
        if (faceController != null) {
            faceController.deal(new BaseEvent(code, msg, null));
        }

    }

    /**
     * Returns the controller registered for this flow, or null; getMainInfo and
     * closeFaceController tolerate null.
     */
    public abstract BaseFaceController getFaceController();

    /**
     * Called once a real name is known, taken either from params or from the identity response.
     */
    protected abstract void go2FaceActivity(String trueName);
}
