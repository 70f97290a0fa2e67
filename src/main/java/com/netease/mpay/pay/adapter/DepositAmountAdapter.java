/*
 * Shows an int array of deposit amounts as a grid of cells, each labelled with the amount followed
 * by a unit string. No selection is kept: a tap hands the bare amount, as text and without the
 * unit, straight to the listener.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

/**
 * The grid of deposit amounts; a tap hands the amount (as text) to the listener.
 */
public class DepositAmountAdapter extends RecyclerView.Adapter<DepositAmountAdapter.Holder> {
    public interface OnAmountClickListener {
        void onAmountClick(String price);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView amount;

        Holder(View view) {
            super(view);
            amount = view.findViewById(R.id.netease_mpay__deposit_amount);
        }
    }

    private final Context context;
    private final int[] amounts;
    /**
     * Called directly on every tap, so it must not be null.
     */
    private final OnAmountClickListener listener;

    public DepositAmountAdapter(Context context, int[] amounts, OnAmountClickListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__deposit_amount_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // For an amount of 100 the listener gets "100", while the cell shows "100" joined to the
        // unit string from resources.
        final String price = String.valueOf(amounts[position]);
        holder.amount.setText(price + ResourceUtils.getString(context, R.string.netease_mpay__price_unit_dian));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAmountClick(price);
            }
        });
    }

    @Override
    public int getItemCount() {
        return amounts.length;
    }
}
