/*
 * What the one-key page does when it comes back: after the bank's form page closed it asks the
 * server for the bind's result, and a bound card goes on to the short password step of the page
 * that binds (IShortPwdConfig).
 */
package com.netease.epay.sdk.base_card.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_card.ui.CardBankWebViewActivity;

public class AddCardOpenLogic {
    private final CardBankDetailFragment host;
    private final CardBankDetailPresenter presenter;

    public AddCardOpenLogic(CardBankDetailFragment host, CardBankDetailPresenter presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    public void hostResume() {
        if (!CardBankWebViewActivity.formClosed || presenter.card == null) {
            return;
        }
        CardBankWebViewActivity.formClosed = false;
        presenter.queryBankForm("BIND_RESULT", new NetCallback<QueryBankFormInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo info) {
                if (info != null && !TextUtils.isEmpty(info.quickPayId)) {
                    presenter.setShortPwd(info.quickPayId);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // not bound (yet): the page stays for another try
            }
        });
    }
}
