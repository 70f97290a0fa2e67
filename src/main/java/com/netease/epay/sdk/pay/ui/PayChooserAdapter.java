/*
 * The pay methods of the chooser: wallet balance, balance, the bound cards, password-free pay, the
 * online banks, a new card, raising the limit, a large-amount pay and switching the account, as the
 * cashier's home data put them in PayData. This list holds the usable ones; the current pay method
 * carries a tick.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses change the list by overriding refreshData, accept or isSelected; getView draws every
 * row the same way.
 */
public class PayChooserAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * Refilled in place by refreshData; getView and getCount read only this list.
     */
    protected final List<IPayChooser> items = new ArrayList<>();

    public PayChooserAdapter(Context context) {
        this.context = context;
        // Runs subclass overrides before their own constructors finish; the shown overrides read
        // only items and PayData.
        refreshData();
    }

    /**
     * Every pay method the home data holds, in the cashier's order.
     */
    protected static List<IPayChooser> allPayMethods() {
        // Fixed order: wallet balance, balance, bound cards, password-free, online banks, new
        // card, first-bind cards, limit raise, large-amount pay.
        List<IPayChooser> all = new ArrayList<>();
        addIfPresent(all, PayData.walletBalanceInfo);
        addIfPresent(all, PayData.balanceInfo);
        // Null lists are skipped, so missing home data gives an empty list rather than a failure.
        if (BaseData.cardInfos != null) {
            for (Card card : BaseData.cardInfos) {
                addIfPresent(all, card);
            }
        }
        addIfPresent(all, PayData.passwdFreePayInfo);
        if (PayData.ebankInfo != null && PayData.ebankInfo.ebanks != null) {
            all.addAll(PayData.ebankInfo.ebanks);
        }
        addIfPresent(all, PayData.newBindCardInfo);
        if (PayData.firstBindCardInfos != null) {
            all.addAll(PayData.firstBindCardInfos);
        }
        addIfPresent(all, PayData.promoteLimitDto);
        addIfPresent(all, PayData.largeAmountPayInfo);
        return all;
    }

    /**
     * instanceof is false for null, so absent entries and objects that are not pay choosers are
     * both left out.
     */
    private static void addIfPresent(List<IPayChooser> list, Object item) {
        if (item instanceof IPayChooser) {
            list.add((IPayChooser) item);
        }
    }

    /**
     * Keeps the usable methods; PayUnusableChooserAdapter inverts this to list the rest.
     */
    protected boolean accept(IPayChooser chooser) {
        return chooser.isUsable();
    }

    public void refreshData() {
        items.clear();
        // Rebuilt from PayData on every refresh, so new home data appears after the next
        // refreshData call.
        for (IPayChooser chooser : allPayMethods()) {
            if (accept(chooser)) {
                items.add(chooser);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IPayChooser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one; every field below is reset, so nothing stale stays
        // from its earlier item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.epaysdk_item_pay_chooser, parent, false);
        IPayChooser chooser = getItem(position);
        NetLoadImageView icon = view.findViewById(R.id.iv_pay_chooser_icon);
        icon.defaultRes(chooser.getIconDefaultRes()).setImageUrl(chooser.getIconUrl());
        ((TextView) view.findViewById(R.id.tv_pay_chooser_title)).setText(chooser.getTitle());
        TextView desc = view.findViewById(R.id.tv_pay_chooser_desc);
        // Coupon text wins over the description; e.g. a card with a coupon shows the coupon, and a
        // row with neither text hides the line.
        String text = !TextUtils.isEmpty(chooser.getCouponInfo()) ? chooser.getCouponInfo() : chooser.getDesp();
        desc.setText(text);
        desc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the tick's space so titles stay aligned.
        view.findViewById(R.id.iv_pay_chooser_selected).setVisibility(isSelected(chooser) ? View.VISIBLE : View.INVISIBLE);
        // Unusable rows are disabled and drawn at half alpha; in this adapter's own list that only
        // happens to the unusable subclass's rows.
        view.setEnabled(chooser.isUsable());
        view.setAlpha(chooser.isUsable() ? 1f : 0.5f);
        return view;
    }

    protected boolean isSelected(IPayChooser chooser) {
        // The same object matches first; cards also match by quick pay id, so a Card rebuilt after
        // a refresh keeps its tick (two null ids also count as equal).
        IPayChooser now = PayData.nowPayChooser;
        if (now == chooser) {
            return true;
        }
        return now instanceof Card && chooser instanceof Card
                && TextUtils.equals(((Card) now).getBankQuickPayId(), ((Card) chooser).getBankQuickPayId());
    }
}
