/*
 * Shows an int array of denominations as a grid and keeps at most one selected, by position. A tap
 * stores the cell's position and redraws every cell, which moves the selected mark; getSelected
 * turns the position back into the value.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

/**
 * The grid of a card's denominations: a tap selects one (and unselects the one before).
 */
public class DenominationAdapter extends RecyclerView.Adapter<DenominationAdapter.Holder> {
    static class Holder extends RecyclerView.ViewHolder {
        final TextView price;

        Holder(View view) {
            super(view);
            price = view.findViewById(R.id.netease_mpay__mcard_denomination);
        }
    }

    private final Context context;
    private final int[] denominations;
    /**
     * -1 means none is selected; otherwise it is an index into denominations.
     */
    private int selected = -1;

    public DenominationAdapter(Context context, int[] denominations) {
        this.context = context;
        this.denominations = denominations;
    }

    /**
     * The selected denomination; null while none is.
     */
    public Integer getSelected() {
        // For example, with denominations {10, 30, 50} and the second cell tapped, selected is 1
        // and this returns 30.
        return selected < 0 ? null : denominations[selected];
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__mcard_denomination_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.price.setText(String.valueOf(denominations[position]));
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, not captured at bind time,
                // because a recycled holder may show another cell by then.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return denominations.length;
    }
}
