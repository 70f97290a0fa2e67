/*
 * Shows a dialog that lets the user pick a second payment method to cover what remains of a
 * combined balance payment. On creation it fills a list from the adapter, sizes the list to its
 * rows, and shows the remaining amount read from shared PayData fields. Picking a usable card
 * stores its quick-pay id in PayData.combineQuickPayId, and picking balance clears it. Item picks,
 * back presses and the close button all end in handleBackPressed, which dismisses the dialog and
 * notifies PayCombineHelper with a null argument.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

public class PayBalanceCombineChooserFragment extends SdkFragment implements BackPressedListener, OnItemClickListener {

    private TextView tvPageTitleSub;
    private ListView lvPayments;
    private PayBalanceCombineChooserAdapter adapter;

    /**
     * Measures every row with unspecified size specs, adds one divider between each pair of rows,
     * and caps the sum at 70% of screen height. For example, 3 rows of 150 px with 2 px dividers
     * give 454 px, and on a 2000 px tall screen the cap is 1400 px, so 454 px is used. With no
     * adapter the height is left unchanged.
     */
    private void adjustListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        // getActivity() is dereferenced here, so this must only run while the fragment is
        // attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int maxHeight = (int) (metrics.heightPixels * 0.7);

        params.height = Math.min((totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1))), maxHeight);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void showPayBalanceCombineFragment(FragmentActivity activity) {
        PayBalanceCombineChooserFragment payBalanceCombineFragment = new PayBalanceCombineChooserFragment();
        LogicUtil.showFragmentKeepAll(payBalanceCombineFragment, "PayBalanceCombineChooserFragment", activity);
    }

    @Override
    public boolean handleBackPressed() {
        // Dismissing with state loss allowed lets this also run after the activity has saved its
        // state. Returning true tells the caller the back press was consumed.
        dismissAllowingStateLoss();
        PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_pay_balance_combine_chooser, null);

        // 设置关闭按钮点击事件
        contentView.findViewById(R.id.iv_frag_close_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        // combineGetPayAmount is read without a null check, so it must be set before this dialog
        // is shown.
        GetPayAmount.Amount amount = PayData.combineGetPayAmount;
        String displayQuickPayAmount;
        // 当前选中余额且未选快捷卡时显示余额剩余金额，否则显示快捷支付金额
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null)
            displayQuickPayAmount = amount.displayBalanceAmount;
        else
            displayQuickPayAmount = amount.displayQuickPayAmount;
        String subTitle = "请再选择一个方式支付剩余￥" + displayQuickPayAmount;
        tvPageTitleSub = contentView.findViewById(R.id.tv_page_title_sub);
        tvPageTitleSub.setText(subTitle);

        lvPayments = contentView.findViewById(R.id.lv_payments_list);
        lvPayments.setOnItemClickListener(this);
        lvPayments.setHeaderDividersEnabled(false);
        adapter = new PayBalanceCombineChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
        UiUtil.updateHeightExactly(lvPayments);
        // This runs after UiUtil.updateHeightExactly, so the layout params written here are the
        // last ones this method sets on the list.
        adjustListViewHeightBasedOnChildren(lvPayments);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Unusable rows are ignored and leave the dialog open.
        IPayChooser item = adapter.getItem(position);
        // 不可用直接返回
        if (!item.isUsable()) return;
        //若item是Card
        if (item instanceof Card) {
            // Items that are neither a Card nor a BalanceInfo leave combineQuickPayId unchanged
            // but still close the dialog.
            PayData.combineQuickPayId = ((Card) item).getBankQuickPayId();
        } else if (item instanceof BalanceInfo) {
            PayData.combineQuickPayId = null;
        }
        //隐藏当前dialog
        handleBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set in onStart because the dialog window exists by then. It is
        // skipped when the fragment has no dialog. The 300 dp width is converted to pixels through
        // UiUtil.dp2px, and the height wraps the content.
        final int width = 300;
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(UiUtil.dp2px(getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the root view the white container drawable as its background once the view is
        // created.
        view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
    }
}
