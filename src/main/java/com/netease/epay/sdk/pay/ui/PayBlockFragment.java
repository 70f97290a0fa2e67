/*
 * Pay fragment that inflates the epaysdk_frag_ebank layout and, when paying, asks the server for
 * the verify items of the current pay chooser. It handles some failures itself before falling back
 * to the default handling.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.GetPayMethodVerifyItemsBiz;

public class PayBlockFragment extends PayFragment implements IPayDialogFragment {

    public static PayBlockFragment getInstance() {
        return new PayBlockFragment();
    }

    @Override
    void pay() {
        // Runs the inherited pay steps first, then requests verify items for
        // PayData.nowPayChooser.
        super.pay();
        new GetPayMethodVerifyItemsBiz().execute(getActivity(), PayData.nowPayChooser, new NetCallback<VerifyPolicys>() {
            @Override
            public void success(FragmentActivity activity, VerifyPolicys resp) {
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse resp) {
                if (onSuggestionError(PayBlockFragment.this.getActivity(), null, resp, false))
                    return true;
                if (ErrorConstant.alertErrorList.contains(resp.retcode)) {
                    LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(resp.retcode, resp.retdesc, null), "alertError", PayBlockFragment.this.getActivity());
                    return true;
                }
                return super.parseFailureBySelf(resp);
            }
        });
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        // The inherited method field is set before initView runs.
        super.method = 8;
        initView(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
