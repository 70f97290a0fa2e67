/*
 * Risk challenge by the account's login password: its digest goes to handleInputCompleted.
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

public class RiskUrsLoginPwdFragment extends RiskFragment {

    public static RiskUrsLoginPwdFragment newInstance() {
        return new RiskUrsLoginPwdFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It reuses the long password page's layout; only the title, the hint and the challenge
        // type differ.
        View root = inflater.inflate(R.layout.epaysdk_frag_risk_pwd, null);
        initTitleBar(root, "登录密码验证");
        // The field is a local, not a field of the class as in RiskLongPwdFragment, so subclasses
        // cannot reach it. No keyboard is forced open here either.
        final EditText etPwd = root.findViewById(R.id.et_risk_pwd);
        etPwd.setHint("请输入账号的登录密码");
        Button confirm = root.findViewById(R.id.btn_risk_confirm);
        new EditBindButtonUtil(confirm).addEditText(etPwd);
        confirm.setOnClickListener(v -> {
            String pwd = etPwd.getText().toString();
            // Empty text is ignored. Otherwise the MD5 digest goes on and the field is cleared for
            // a retry.
            if (!TextUtils.isEmpty(pwd)) {
                handleInputCompleted(DigestUtil.getMD5(pwd));
                etPwd.setText("");
            }
        });
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    protected String getChallengeType() {
        // This is sent as the challenge type even though the input is a login password digest.
        return "ursToken";
    }
}
