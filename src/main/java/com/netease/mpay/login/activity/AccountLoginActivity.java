package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.view.content.AccountLoginView;

/**
 * Finishes a pending account login by password, or by the code sent to the account's mobile;
 * the view's events go to InputListener. An answer naming a related account opens the related
 * login page.
 */
public class AccountLoginActivity extends BaseLoginActivity<AccountLoginParams> {
    public static final int MODE_SMS = 2;

    AccountLoginView contentView;

    public AccountLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AccountLoginParams createParams(Intent intent) {
        return new AccountLoginParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserConfig cfg = new AccountStorage(context, params.getDevId()).configStore().getUserConfig();
        contentView = new AccountLoginView(context, params.verifyConfig, new InputListener(this), buildViewState(cfg));
        contentView.show();
    }

    void switchMode(int mode) {
        if (mode == MODE_SMS) {
            contentView.showSmsLogin();
        } else {
            contentView.showPasswordLogin();
        }
    }
}
