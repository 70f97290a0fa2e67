/*
 * Runs the payment screen where the user types the pay password into a grid view. The grid's
 * listener stores the typed password in inputPsw, and when it reports isTextNull it calls pay()
 * itself, unless PayData.openPasswordFreeInfo is set. pay() logs which discount is selected and
 * then passes inputPsw to the presenter through maxLength. The presenter calls back into
 * payResponse and showPayResult, which clear the grid, and the latter also shows the message in
 * tvPayResultTip. Key timestamps go into lists shared on PayData, and "forget password" starts the
 * reset flow, which reopens PayingActivity when it succeeds.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayShortyPresenter;

import java.util.HashMap;
import java.util.Map;

public class PayShortyFragment extends PayFragment implements IPayDialogFragment {
    /**
     * Stored as a tag on the password view under the shared risk-label key, so risk tracking can
     * tell which input the events came from.
     */
    private static final String RISK_LABEL = "pay";
    private GridPasswordView etPwd;
    private TextView tvPayResultTip;
    private IPayShortyPresenter presenter;

    /**
     * Only the password listener writes this, and only when it reports isTextNull; pay() refuses
     * to go on while it is empty.
     */
    private String inputPsw;

    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }

    /**
     * The presenter gets the finished password through maxLength; it is called only from pay().
     */
    public interface IPayShortyPresenter {
        void maxLength(String inputString);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);
        // Sets the inherited method field; the SMS screen sets it to 3 or 9 instead.
        method = 1;

        //-----------输入框-----------
        etPwd = view.findViewById(R.id.et_payshorty_pwd);
        etPwd.setOnPasswordChangedListener(pwdListener);
        etPwd.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);
        // The keyboard opens automatically only in portrait.
        if (!UiUtil.isLandScape(getResources())) {
            etPwd.showKeyBoard();
        }

        //-----------忘记密码-----------
        view.findViewById(R.id.tvForgetPwd).setOnClickListener(this);

        tvPayResultTip=view.findViewById(R.id.tvPayResultTip);

        initView(view);
        // The presenter is created after the views, so a pay() that runs before onCreateView finds
        // it null and goes to the error branch.
        presenter = new EpayPayShortyPresenter(this);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    private boolean shouldDelay(){
        // The delay is needed only when the password view's keyboard is not always on, and it is
        // false before the view exists.
        if (etPwd != null && !etPwd.isAlwaysOn()) {
            return true;
        }
        return false;
    }

    @Override
    public void initView(View view, PayTableShowConfig config) {
        super.initView(view, config);
        refreshFingerprintPayView(view);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked", null);
            routeToIdNameFragment();
        }
    }

    // 跳转重置密码，成功后回到支付页
    private void routeToIdNameFragment() {
        // The reset flow gets getResetPwdJson(false, 1). On success PayingActivity is started
        // again; on failure nothing happens and the user stays here.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {

            @Override
            public void dealResult(ControllerResult controllerResult) {
                if(controllerResult.isSuccess){
                    PayingActivity.startActivity(getActivity());
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is told about the rotation only when the activity locks screen orientation.
        if (UiUtil.shouldLockScreenOrientation(getActivity()) && etPwd != null) {
            etPwd.screenOrientationChange();
        }
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        private boolean isFirstInput = true;//是否第一次输入，用于统计用户输入行为
        @Override
        public void onPwdChanged(boolean isTextNull, String pwdString) {
            // Any change to the grid clears the previous result message.
            tvPayResultTip.setText("");
            // The input event is logged only once for each listener, on the first non-empty
            // password.
            if (isFirstInput && !TextUtils.isEmpty(pwdString)) {
                isFirstInput = false;
                trackData(null, "verifyNameInput", "input", null);
            }
            if (isTextNull) {
                inputPsw = pwdString;
                // With password-free info present the password is stored but no payment starts, so
                // pay() must come from elsewhere.
                if(PayData.openPasswordFreeInfo == null) {
                    pay();
                }
            }
        }

        @Override
        public void riskInput(boolean isDel) {
            super.riskInput(isDel);
            if (isDel) {
                // Deletion and input times are kept in separate static lists on PayData as
                // millisecond strings, and they build up across calls.
                PayData.pwdDelTimeStamps.add(System.currentTimeMillis()+"");
            } else {
                PayData.pwdInputTimeStamps.add(System.currentTimeMillis()+"");
            }
        }
    };
    @Override
    protected void pay() {
        super.pay();
        // Covers both direct calls and button presses that happen before a password is stored.
        if(TextUtils.isEmpty(inputPsw)){
            ToastUtil.show(getActivity(), "请输入支付密码");
            return;
        }
        if (presenter != null) {
            // Only one discount type is reported, checked in this order: red packet, then voucher,
            // then promotion. If none is selected, the key is still put in the map with a null
            // value.
            String preferentialType = null;
            if (PayConstants.getSelectedRedPaperId() != null) {
                preferentialType = "hongbao";
            } else if (PayConstants.getSelectedVoucherId() != null) {
                preferentialType = "voucher";
            } else if (PayConstants.getSelectedPromotionId() != null) {
                preferentialType = "promotion";
            }
            Map<String, String> preferentialTypeMap = new HashMap<String, String>();
            preferentialTypeMap.put("preferentialType", preferentialType);
            trackData("pay", preferentialTypeMap);

            presenter.maxLength(inputPsw);
        } else {
            ExceptionUtil.uploadSentry("EP1943_P", "PayShortyFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void payResponse(Boolean isResultRight) {
        // The grid is cleared whatever the result, so the user can type again.
        etPwd.clearPassword();
    }


    @Override
    protected void refreshPasswdFreePayView(View view) {
        super.refreshPasswdFreePayView(view);
        // Only the last cell of the grid is bound to btnPay, so the binding follows the final
        // digit position rather than each cell.
        TextView[] views = etPwd.getViewArr();
        if (views != null) {
            EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(btnPay);
            editBindButtonUtil.addEditText(views[views.length - 1]);
        }
    }

    @Override
    public boolean showPayResult(String status, String msg) {
        // Clears the grid and shows msg under it. It returns true after the superclass has run.
        super.showPayResult(status, msg);
        etPwd.clearPassword();
        tvPayResultTip.setText(msg);
        return true;
    }

    @Override
    public void showTargetFragment(final View view, final Runnable swapTask) {
        LogUtil.v("showTargetFragment, shouldDelay:"+shouldDelay());
        // With a view and a keyboard that is not always on, the swap waits 150 ms. A null view
        // runs the swap at once, even when a delay would apply.
        if (view != null && shouldDelay()) {
            view.postDelayed(swapTask, 150);
        }else{
            swapTask.run();
        }
    }
}
