/*
 * Shows a full-screen fingerprint prompt and starts authentication as soon as its view is built.
 * On success it RSA-encrypts the returned content together with the session id and posts it to
 * "security_validate.htm". Every outcome funnels into quit(), which stops the helper and reports
 * to the "finger" controller. A success code or a user close is delivered directly; any other code
 * switches to password verification and relays that result. show() must run first so onCreateView
 * can read the public key and uuid from the arguments.
 * Opening directly (FingerprintActivity's type 5) posts to "open_fingerprint_pay.htm" instead.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintVerifyFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {

    /**
     * Created in onCreateView and cleared at the end of quit, so a second quit skips
     * stopAuthenticate.
     */
    private FingerPrintHelper helper;

    /**
     * Copied from BaseData.getPK by show and used only as the RSA key for the validation content.
     */
    private String publicKey;

    /**
     * Forwarded both in the validation request body and in the password verification JSON.
     */
    private String uuid;

    /**
     * Matches neither the "000000" nor the "FC0000" branch in quit, so it always leads to password
     * verification.
     */
    private static String USER_CHANGE_VERIFY = "-1000";

    private void quit(final String code, String msg) {
        if (helper != null)
            helper.stopAuthenticate();

        // When no "finger" controller is registered, quit returns here without reporting anything.
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller == null) return;
        // "000000" is reported with no message and the host activity is closed.
        if ("000000".equals(code)) {
            controller.deal(new FingerEvent(code, null));
            getActivity().finish();
        } else if ("FC0000".equals(code)) {
            controller.deal(new FingerEvent(code, msg));
        } else {
            // 切换到密码验证
            ControllerRouter.route("verifyPwd", getActivity(), ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess)
                        controller.deal(new FingerEvent("000000", null));
                    else
                        controller.deal(new FingerEvent(result.code, result.msg));
                }
            });
            // The activity is finished straight after routing, without waiting for the password
            // result.
            getActivity().finish();
        }
        helper = null;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);

        // Without arguments publicKey and uuid stay null, which would then reach RSA.encode and
        // the request body.
        Bundle bundle = getArguments();
        if (bundle != null) {
            publicKey = bundle.getString("key");
            uuid = bundle.getString("uuid");
        }

        View tvRightTxt = rootView.findViewById(R.id.tvRightText);
        tvRightTxt.setVisibility(View.VISIBLE);
        tvRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user give up on the fingerprint and fall through to password
                // verification.
                quit(USER_CHANGE_VERIFY, null);
            }
        });
        FragmentTitleBar titleBar = rootView.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button exits with "FC0000" and a user-exit message, which quit hands
                // to the controller unchanged.
                quit("FC0000", "用户手动退出该业务");
            }
        });

        // authenticate is called during view creation, so a false result, such as no usable
        // sensor, quits with "-107" and goes to password verification before the view is shown.
        helper = new FingerPrintHelper(getActivity().getApplicationContext());
        FingerController finger = (FingerController) ControllerRouter.getController("finger");
        if (finger != null && !TextUtils.isEmpty(finger.accountId)) {
            // the token was made for the account the caller named
            helper.setRequestAccountId(finger.accountId);
        }
        helper.setCallback(this);
        helper.setPurpose(2);
        boolean isSuccess = helper.authenticate();
        if (!isSuccess)
            quit("-107", "指纹相关操作失败");

        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    @Override
    public void onAuthenticationFail(boolean hasTooManyError, final FingerPrintHelper.ErrorInfo errorInfo) {
        // After too many errors a toast is shown, and quit runs 200 ms later on the UI thread via
        // UIDispatcher; a single failed attempt only relabels the prompt and leaves the helper
        // running.
        if (hasTooManyError) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    quit("-107","指纹相关操作失败");
                }
            }, 200);
        } else {
            TextView tvFinger = getView().findViewById(R.id.tvFinger);
            tvFinger.setText("再试一次");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String content) {
        // The body is built when the request is made: content plus bus.sessionId is encrypted with
        // publicKey, wrapped in fingerprintValidItem and tagged "RSA2", and the result goes to
        // listener. Opening directly (FingerprintActivity's type) opens fingerprint pay at the
        // server with it, as FingerController's open does; otherwise the token is validated.
        final FingerController finger = (FingerController) ControllerRouter.getController("finger");
        boolean open = getActivity().getIntent().getIntExtra("type", FingerController.VERIFY) == FingerController.OPEN_DIRECT;
        HttpClient.startRequest(open ? "open_fingerprint_pay.htm" : "security_validate.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");
                JSONObject bodyJson = new JsonBuilder().bus(bus).build();
                JSONObject fingerprintValidItem = new JSONObject();
                LogicUtil.jsonPut(fingerprintValidItem, "validContent", RSA.encode(publicKey, content + bus.sessionId));
                LogicUtil.jsonPut(bodyJson, "fingerprintValidItem", fingerprintValidItem);
                LogicUtil.jsonPut(bodyJson, "encryptType", "RSA2");
                LogicUtil.jsonPut(bodyJson, "uuid", uuid);
                if (finger != null && !TextUtils.isEmpty(finger.accountId)) {
                    LogicUtil.jsonPut(bodyJson, "accountId", finger.accountId);
                }

                return bodyJson;
            }
        }, false, getActivity(), listener);
    }

    /**
     * A server success maps to "000000"; a failure shows retdesc and passes retcode to quit, which
     * sends any code other than "000000" or "FC0000" to password verification. Returning true
     * marks the failure as handled here.
     */
    private NetCallback<Object> listener = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            quit("000000", null);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse res) {
            ToastUtil.show(getActivity(), res.retdesc);
            quit(res.retcode, res.retdesc);
            return true;
        }
    };

    /**
     * Arguments must be set before the fragment is shown, because onCreateView reads "key" and
     * "uuid" from them.
     */
    public void show(SdkActivity activity, String uuid) {
        Bundle args = new Bundle();
        args.putString("key", BaseData.getPK());
        args.putString("uuid", uuid);
        setArguments(args);
        LogicUtil.showFragmentInActivity(this, activity);
    }


}
