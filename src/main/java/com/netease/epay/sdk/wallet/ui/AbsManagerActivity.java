/*
 * Drives a payment-settings screen with entries for setting or resetting the payment password,
 * changing it, toggling fingerprint pay, toggling the gen protection, updating the reserved phone
 * number and opening a self-help page. All account state is read and written through abstract
 * hooks, so a subclass supplies the data and this class only routes clicks through
 * ControllerRouter and updates views from the results. onCreateSdkActivity binds views and calls
 * refreshViewState. A local broadcast and the password flow set isNeedRefresh, and onResume
 * consumes that flag by calling the subclass's refresh. CoreData.biz is set for each routed flow
 * and reset to BIZ_WALLET in onDestroy.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.finger.FingerController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsManagerActivity extends SdkActivity implements View.OnClickListener {
    private TextView tvSetPwd;
    private View vDivierNoShortGone;
    private View vTextViewNoShortGone;
    private View vSetForgetPwd;

    private TextView tvHelpSelf;

    private View vModifyPwd;
    private View vSwitchGen;
    private View vSwitchFinger;
    private CheckBox checkBoxFinger;
    private CheckBox checkBoxGen;

    private TextView tvMaskPhoneNo;
    private TextView tvModifySecurePhoneNo;

    /**
     * Set by the add-card broadcast and by the password flow. It is cleared and acted on only in
     * onResume, so several triggers lead to a single refresh.
     */
    private boolean isNeedRefresh = false;

    /**
     * Read from the launch intent in onCreate, defaulting to true. When false, onCreateSdkActivity
     * blanks the hint text and shrinks it to 12dp.
     */
    private boolean showModifyPwdHint;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    };

    /**
     * Only ever makes the fingerprint row visible and never hides it. checkBoxFinger must already
     * be bound, which refreshViewState ensures by finding it first.
     */
    private void dealFingerViews(boolean isCanSetOpen) {
        if (isCanSetOpen) {
            findViewById(R.id.fl_open_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_finger_tips).setVisibility(View.VISIBLE);
            checkBoxFinger.setChecked(isOpenFingerprintPay());
        }
    }

    /**
     * Rebinds checkBoxGen on every call so refreshViewState can set it right after. The rows are
     * shown when hasRisk is true but never hidden here.
     */
    private void dealGenProtect(boolean hasRisk) {
        checkBoxGen = findViewById(R.id.cb_gen_status);
        if (hasRisk) {
            findViewById(R.id.fl_close_gen).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_close_gen_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * vDivierNoShortGone and vTextViewNoShortGone hide the modify-password entry, since
     * vTextViewNoShortGone is bound to the same view as vModifyPwd. tvSetPwd is the same view as
     * vSetForgetPwd, so its label switches between set and forget.
     */
    private void dealHasShortpwd(boolean hasShortPwd) {
        if (!hasShortPwd) {
            vDivierNoShortGone.setVisibility(View.GONE);
            vTextViewNoShortGone.setVisibility(View.GONE);
            tvSetPwd.setText("设置支付密码");
        } else {
            vDivierNoShortGone.setVisibility(View.VISIBLE);
            vTextViewNoShortGone.setVisibility(View.VISIBLE);
            tvSetPwd.setText("忘记支付密码");
        }
    }

    private void onModifyPwd() {
        CoreData.biz = BizType.BIZ_MODIFY_PWD;
        ControllerRouter.route("modifyPwd", this, null, null);
    }

    /**
     * The mode passed to getResetPwdJson is 1 when a short password exists (forget/reset) and 2
     * when none exists (set).
     */
    private void onSetorForgetPwd() {
        if (hasShortPwd()) {
            //点击忘记/重置支付密码
            CoreData.biz = BizType.BIZ_FORGET_PWD;
            trackData("findPasswordClick", null);
        } else {
            //点击设置支付密码
            CoreData.biz = BizType.BIZ_SET_PWD;
            trackData("setPasswordClick", null);
        }
        ControllerRouter.route("resetPwd", this, ControllerJsonBuilder.getResetPwdJson(false, hasShortPwd() ? 1 : 2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult data) {
                if (data.isSuccess) {
                    // On success, updates both the view and the subclass state so later
                    // hasShortPwd calls return true.
                    dealHasShortpwd(true);
                    updateHasShortPwd(true);
                }
            }
        });
        // Set as soon as the flow starts, regardless of its outcome, so the screen refreshes when
        // it resumes.
        isNeedRefresh = true;
    }

    private void onSwitchFinger() {
        String fingerSwitchState;
        // A checked box means fingerprint pay is on, so a click asks to turn it off through a
        // confirm dialog with mode 2. An unchecked box opens it directly with mode 1.
        if (checkBoxFinger.isChecked()) {
            fingerSwitchState = "closeFingerPay";
            DialogFragment confirmFragment = (DialogFragment) TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return "确定暂停使用指纹支付";
                }

                @Override
                public String getRight() {
                    return "暂停使用";
                }

                @Override
                public void rightClick() {
                    ControllerRouter.route("finger", AbsManagerActivity.this, ControllerJsonBuilder.getFingerJson(2, false, null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult data) {
                            if (data.isSuccess) {
                                dealFingerSwitchResult(false, null);
                            } else {
                                // A failed close leaves fingerprint pay on and shows the
                                // controller's message.
                                dealFingerSwitchResult(true, data.msg);
                            }
                        }
                    });
                }
            });
            confirmFragment.show(getSupportFragmentManager(), "closeFinger_confirm");
        } else {
            fingerSwitchState = "openFingerPay";
            ControllerRouter.route("finger", this, ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprintPay(), null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult data) {
                    if (data.isSuccess) {
                        dealFingerSwitchResult(true, null);
                    } else {
                        // A failed open leaves it off. No toast is shown when the code is
                        // "FC0000"; any other failure shows data.msg.
                        dealFingerSwitchResult(false, "FC0000".equals(data.code) ? null : data.msg);
                    }
                }
            });
        }
        // Tracking records the state the user asked for at click time, before the confirm dialog
        // or the controller has answered.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("state", fingerSwitchState);
        trackData("fingerPayClick", paramMap);
    }

    private void trackData(String action, Map<String, String> map) {
        WalletDATrackUtil.trackCommonData(action, "payManagement", "payManagement", map);
    }

    /**
     * Handles results of both opening and closing. clearAllFragments also removes the confirm
     * dialog. The subclass state and the checkbox are updated together so they
     * stay consistent, and a toast is shown only for a non-empty hint.
     */
    public void dealFingerSwitchResult(boolean isOpen, String hint) {
        LogicUtil.clearAllFragments(this);
        updateIsOpenFingerprintPay(isOpen);
        checkBoxFinger.setChecked(isOpen);
        if (!TextUtils.isEmpty(hint)) {
            ToastUtil.show(this, hint);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == vSetForgetPwd) {
            onSetorForgetPwd();
        } else if (v == vModifyPwd) {
            //点击修改支付密码
            trackData("fmodifyPasswordClick", null);
            onModifyPwd();
        } else if (v == vSwitchGen) {
            onSwitchGen();
        } else if (v == vSwitchFinger) {
            //指纹支付开关
            onSwitchFinger();
        } else if (v == tvModifySecurePhoneNo) {
            //维护预留手机号
            trackData("modifyMobileClick", null);
            // The current masked protect phone is passed as "verifyPhone" to the modifyPhone flow.
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "verifyPhone", getMaskProtectPhone());
            ControllerRouter.route("modifyPhone", this, params,
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult data) {
                            if (data.activity != null) {
                                // The flow's own activity is finished before the result is
                                // applied, whether or not it succeeded.
                                data.activity.finish();
                            }
                            // The new phone is applied only when the flow succeeds and returns a
                            // String. It is stored through the subclass and then re-read for
                            // display.
                            if (data.isSuccess && data.obj instanceof String) {
                                ToastUtil.show(AbsManagerActivity.this, R.string.epaysdk_modify_success);
                                setMaskProtectPhone((String) data.obj);
                                tvMaskPhoneNo.setText(getMaskProtectPhone());
                            }
                        }
                    });
        } else if (v == tvHelpSelf) {
            WebViewActivity.launch(this, getSelfHelperUrl());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate so the flag is already set if super.onCreate leads into
        // onCreateSdkActivity, which reads it.
        showModifyPwdHint = intent.getBooleanExtra("showModifyPwdHint", true);
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        //注册广播接收器，接收添加新卡成功的通知，收到后在onResume中刷新页面
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.netease.epay.sdk.add.card.suc");
        // Listens for the add-card success action. The receiver only raises isNeedRefresh, and the
        // refresh itself waits for onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, refreshFilter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        View v = findViewById(android.R.id.content);
        if (v != null) {
            // The content-root background is replaced with the logo background, and a content
            // description names it.
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            v.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        tvSetPwd = findViewById(R.id.tv_forget_pwd);
        vDivierNoShortGone = findViewById(R.id.v_divier1);
        vTextViewNoShortGone = findViewById(R.id.tv_modify_pwd);

        vSetForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvModifySecurePhoneNo = findViewById(R.id.tvModifySecurePhoneNo);
        tvMaskPhoneNo = findViewById(R.id.tvMaskPhoneNo);
        tvHelpSelf = findViewById(R.id.tv_help_self);
        vModifyPwd = findViewById(R.id.tv_modify_pwd);
        vSwitchGen = findViewById(R.id.v_close_gen);
        vSwitchFinger = findViewById(R.id.v_switch_finger);
        // tvModifySecurePhoneNo and tvHelpSelf are not wired here; refreshViewState attaches their
        // listeners only when their entries are shown.
        vSetForgetPwd.setOnClickListener(this);
        vModifyPwd.setOnClickListener(this);
        vSwitchGen.setOnClickListener(this);
        vSwitchFinger.setOnClickListener(this);

        if (!showModifyPwdHint) {
            TextView tvModifyPwdHint = findViewById(R.id.tvModifyPwdHint);
            tvModifyPwdHint.setText("");
            tvModifyPwdHint.setHeight(UiUtil.dp2px(this, 12));
        }

        refreshViewState();
    }


    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // Resets the biz type that the password flows set while this screen was open.
        CoreData.biz = BizType.BIZ_WALLET;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    /**
     * Re-reads every abstract state hook and updates the views, so a subclass can call it again
     * after refresh. Order matters: checkBoxGen is bound inside dealGenProtect before it is set,
     * and checkBoxFinger is bound before dealFingerViews uses it.
     */
    protected void refreshViewState() {
        //维护预留手机号
        if (showModifyPhoneEntrence()) {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.VISIBLE);
            tvMaskPhoneNo.setText(getMaskProtectPhone());
            tvModifySecurePhoneNo.setOnClickListener(this);
        } else {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.GONE);
        }

        //无密加固状态
        dealGenProtect(hasProtect());
        if (checkBoxGen != null) {
            checkBoxGen.setChecked(isFreePassProtect());
        }

        dealHasShortpwd(hasShortPwd());

        //指纹支付
        checkBoxFinger = findViewById(R.id.cb_finger_status);
        // Whether the fingerprint row is shown depends on FingerController.parseFingerStatus,
        // using the current open state and whether fingerprint pay can be set.
        dealFingerViews(FingerController.parseFingerStatus(this, isOpenFingerprintPay(), isCanSetFingerprintPay()));

        if (showSelfHelpEntrence()) {
            findViewById(R.id.llHelpSelf).setVisibility(View.VISIBLE);
            tvHelpSelf.setOnClickListener(this);
        } else {
            findViewById(R.id.llHelpSelf).setVisibility(View.GONE);
        }
    }

    private void onSwitchGen() {
        // The mode is 1 when the box is checked and 2 when it is not. The checkbox is flipped only
        // after the controller reports success, so a failed or cancelled request leaves it
        // unchanged.
        ControllerRouter.route("close_risk", this, ControllerJsonBuilder.getCloseRiskJson(checkBoxGen.isChecked() ? 1 : 2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult data) {
                if (data.isSuccess) {
                    checkBoxGen.setChecked(!checkBoxGen.isChecked());
                }
            }
        });
    }

    /**
     * Called after a successful set or reset flow so the subclass's record agrees with the view.
     */
    protected abstract void updateHasShortPwd(boolean hasShortPwd);

    protected abstract void updateIsOpenFingerprintPay(boolean isOpen);

    protected abstract void setMaskProtectPhone(String maskProtectPhone);

    /**
     * Called from onResume when isNeedRefresh was set. A subclass is expected to reload its data
     * here.
     */
    protected abstract void refresh();

    protected abstract String getSelfHelperUrl();

    /**
     * @return 是否支持手机号维护
     */
    protected abstract boolean showModifyPhoneEntrence();

    /**
     * Read both to display the masked phone and to pass it as "verifyPhone" when the modify-phone
     * flow starts.
     */
    protected abstract String getMaskProtectPhone();

    /**
     * Decides only whether the gen-protection rows are shown. isFreePassProtect decides the
     * checkbox state.
     */
    protected abstract boolean hasProtect();

    protected abstract boolean hasShortPwd();

    protected abstract boolean isOpenFingerprintPay();

    /**
     * Passed to parseFingerStatus and also into the open-fingerprint request JSON.
     */
    protected abstract boolean isCanSetFingerprintPay();

    protected abstract boolean isFreePassProtect();

    protected abstract boolean showSelfHelpEntrence();


}
