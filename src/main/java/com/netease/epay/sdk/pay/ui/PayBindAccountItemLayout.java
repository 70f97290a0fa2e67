/*
 * One account of the bind-account list: its name and account, the pay method it would pay with,
 * and a tick when it is the selected one. Choosing an account whose pay methods are not loaded yet
 * (any but the first) loads them (get_account_pay_method.htm), which paying from it needs.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.biz.GetAccountPayMethodBiz;
import com.netease.epay.sdk.pay.R;

/**
 * Rows are filled by bind and ticked by setSelect; the selection and the loaded pay methods live
 * on the BindAccount, not on the row.
 */
public class PayBindAccountItemLayout extends LinearLayout {

    /**
     * Null until bind runs; setSelect then only changes the tick.
     */
    private BindAccount account;
    private final TextView tvName;
    private final TextView tvAccount;
    private final TextView tvPayMethod;
    private final View ivSelected;

    public PayBindAccountItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.epaysdk_item_bind_account, this, true);
        tvName = findViewById(R.id.tv_bind_account_name);
        tvAccount = findViewById(R.id.tv_bind_account);
        tvPayMethod = findViewById(R.id.tv_bind_account_pay_method);
        ivSelected = findViewById(R.id.iv_bind_account_selected);
    }

    public void bind(BindAccount account) {
        this.account = account;
        tvName.setText(account.toBindAccountName);
        tvAccount.setText(account.toBindAccount);
        // homeData is null until the account's pay methods are loaded, leaving the pay method text
        // empty.
        String payMethod = account.homeData == null ? null : account.homeData.defaultPayMethod;
        tvPayMethod.setText(payMethod);
        // The pay method shows only when the account asks to expand it and there is text;
        // otherwise the line takes no space.
        tvPayMethod.setVisibility(account.expandPayMethod && !TextUtils.isEmpty(payMethod) ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the row's width the same whether ticked or not.
        ivSelected.setVisibility(account.selected ? VISIBLE : INVISIBLE);
    }

    /**
     * Writes selected onto the account so a later bind of the same account keeps the tick.
     */
    public void setSelect(boolean select) {
        if (account != null) {
            account.selected = select;
            // Only selecting an account without homeData starts a request; deselecting, or
            // choosing an account already loaded, sends nothing.
            if (select && account.homeData == null) {
                // A final copy for the callback, so the reply is stored on the account chosen now
                // even if bind gives this row another account first.
                final BindAccount chosen = account;
                // Casting getContext requires the row to sit in a FragmentActivity.
                new GetAccountPayMethodBiz().execute((FragmentActivity) getContext(), chosen, new NetCallback<HomeData>() {
                    @Override
                    public void success(FragmentActivity activity, HomeData homeData) {
                        // Stored on the account so selecting it again skips the request; bind
                        // redraws the row with its pay method.
                        chosen.homeData = homeData;
                        bind(chosen);
                    }
                });
            }
        }
        ivSelected.setVisibility(select ? VISIBLE : INVISIBLE);
    }
}
