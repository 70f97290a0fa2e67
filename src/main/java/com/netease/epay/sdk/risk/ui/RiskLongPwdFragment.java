/*
 * Risk challenge by the long pay password: its digest goes to handleInputCompleted.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.risk.R;

public class RiskLongPwdFragment extends RiskFragment {

    /**
     * The field is protected so subclasses can reach it. EntranceController.InputStep changes its
     * input type and hint, and reads the raw text instead of a digest.
     */
    protected EditText etPwd;

    public static RiskLongPwdFragment newInstance() {
        return new RiskLongPwdFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_pwd, null);
        initTitleBar(root, "支付密码验证");
        etPwd = root.findViewById(R.id.et_risk_pwd);
        Button confirm = root.findViewById(R.id.btn_risk_confirm);
        new EditBindButtonUtil(confirm).addEditText(etPwd);
        confirm.setOnClickListener(v -> {
            String pwd = etPwd.getText().toString();
            // Empty text is ignored. Otherwise only the MD5 digest, never the typed password, goes
            // to handleInputCompleted, and the field is then cleared so a retry starts empty.
            if (!TextUtils.isEmpty(pwd)) {
                handleInputCompleted(DigestUtil.getMD5(pwd));
                etPwd.setText("");
            }
        });
        forceShowKeyboard(etPwd);
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    protected String getChallengeType() {
        // The challenge type this page answers. The grid page answers "shortPwd" instead.
        return "pwd";
    }
}
