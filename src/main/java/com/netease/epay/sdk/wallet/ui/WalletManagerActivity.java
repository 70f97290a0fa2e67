/*
 * The wallet's pay settings screen: the account's settings come from get_account_info.htm, and
 * refresh asks for them again. The rows and their flows are AbsManagerActivity's.
 */
package com.netease.epay.sdk.wallet.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Caches the account's pay settings in one Info object that all the overridden getters read.
 * refresh requests get_account_info.htm, and only a non-null answer with non-null accountInfo
 * replaces the cache, copies hasShortPwd into BaseData, and redraws through refreshViewState. The
 * update and set methods change the cached copy locally without sending a request.
 */
public class WalletManagerActivity extends AbsManagerActivity {
    /**
     * Starts as an empty Info so the getters have an object to read before the first answer
     * arrives.
     */
    private AccountInfoDto.Info info = new AccountInfoDto.Info();

    @Override
    protected void onCreateSdkActivity(android.os.Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        refresh();
    }

    @Override
    protected void refresh() {
        HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>() {
            @Override
            public void success(FragmentActivity activity, AccountInfoDto dto) {
                // A null answer or null accountInfo keeps the previous info and BaseData flag and
                // skips the redraw.
                if (dto != null && dto.accountInfo != null) {
                    info = dto.accountInfo;
                    // BaseData.hasShortPwd is set together with info.hasShortPwd here and in
                    // updateHasShortPwd, so the static flag tracks the cached value.
                    BaseData.hasShortPwd = info.hasShortPwd;
                    refreshViewState();
                }
            }
        });
    }

    @Override
    protected void updateHasShortPwd(boolean hasShortPwd) {
        // Changes only the local copy; the next refresh replaces it with whatever the server
        // answers.
        info.hasShortPwd = hasShortPwd;
        BaseData.hasShortPwd = hasShortPwd;
    }

    @Override
    protected void updateIsOpenFingerprintPay(boolean isOpen) {
        info.isOpenFingerprintPay = isOpen;
    }

    @Override
    protected void setMaskProtectPhone(String maskProtectPhone) {
        info.maskProtectPhone = maskProtectPhone;
    }

    @Override
    protected String getSelfHelperUrl() {
        return info.selfHelpUrl;
    }

    @Override
    protected boolean showModifyPhoneEntrence() {
        // A null or empty masked phone hides the modify-phone entry.
        return !TextUtils.isEmpty(info.maskProtectPhone);
    }

    @Override
    protected String getMaskProtectPhone() {
        return info.maskProtectPhone;
    }

    @Override
    protected boolean hasProtect() {
        return info.hasRiskProtect;
    }

    @Override
    protected boolean hasShortPwd() {
        return info.hasShortPwd;
    }

    @Override
    protected boolean isOpenFingerprintPay() {
        return info.isOpenFingerprintPay;
    }

    @Override
    protected boolean isCanSetFingerprintPay() {
        return info.isCanSetFingerprintPay;
    }

    @Override
    protected boolean isFreePassProtect() {
        return info.isFreePassProtect;
    }

    @Override
    protected boolean showSelfHelpEntrence() {
        return !TextUtils.isEmpty(info.selfHelpUrl);
    }
}
