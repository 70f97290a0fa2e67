/*
 * Opening an online bank from the pay chooser: the bank becomes the chosen pay method and the
 * cashier shows its confirm screen (PayEbankFragment), from which the bank's page is opened. While
 * the bank's page is away, coming back to the chooser shows that confirm screen again.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class EBankOpenLogic {

    private final Fragment host;
    private final HomeData.EbankInfo.Ebank ebank;
    private boolean opened;

    public EBankOpenLogic(Fragment host, HomeData.EbankInfo.Ebank ebank) {
        this.host = host;
        this.ebank = ebank;
    }

    public void open(Context context) {
        opened = true;
        PayData.nowPayChooser = ebank;
        if (host.getActivity() instanceof PayingActivity) {
            PayingActivity activity = (PayingActivity) host.getActivity();
            activity.setPayingCardFromChosen();
            activity.showCurrentPayFragment();
        }
    }

    public void hostResume(Activity activity) {
        if (opened && activity instanceof PayingActivity && PayData.nowPayChooser == ebank) {
            opened = false;
            ((PayingActivity) activity).showCurrentPayFragment();
        }
    }

    public void unListen(Context context) {
        opened = false;
    }
}
