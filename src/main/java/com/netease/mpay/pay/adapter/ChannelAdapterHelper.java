/*
 * Binds a list of pay channels to RecyclerView rows that show icon, name and amount, and keeps one
 * selection by channel id. The list is copied in setChannels, and every change (a new list, a new
 * selection, a tap) calls notifyDataSetChanged, so each visible row is rebound and its selected
 * state recomputed from selectedId. A tap on a row stores its id, redraws, and then tells the
 * optional listener.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.media.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a channel list: icon, name and amount; one row is selected, and a tap selects a
 * row and tells the listener.
 */
public class ChannelAdapterHelper extends RecyclerView.Adapter<ChannelAdapterHelper.Holder> {
    public interface OnChannelSelectedListener {
        void onChannelSelected(OrderInit.PayChannel payChannel);
    }

    /**
     * Finds the three row views once per inflated row, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView amount;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.netease_mpay__channel_icon);
            name = view.findViewById(R.id.netease_mpay__channel_name);
            amount = view.findViewById(R.id.netease_mpay__channel_amount);
        }
    }

    private final Context context;
    private final OnChannelSelectedListener listener;
    private List<OrderInit.PayChannel> channels = new ArrayList<>();
    /**
     * Compared to channel ids with equals; a null here, or a channel with a null id, means no row
     * is selected.
     */
    private String selectedId;

    public ChannelAdapterHelper(Context context, String payType, RecyclerView recyclerView, List channels, String selectedId, boolean isTablet, OnChannelSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedId = selectedId;
        setChannels(channels);
    }

    @SuppressWarnings("unchecked")
    public void setChannels(List channels) {
        // Copying into a new list keeps later edits to the caller's list from changing the rows
        // without a redraw; the elements are taken to be PayChannel without a check.
        this.channels = new ArrayList<OrderInit.PayChannel>(channels);
        notifyDataSetChanged();
    }

    public void setSelectedChannel(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void updateChannels(List channels, String selectedId) {
        // Setting the id first lets the single redraw in setChannels show the new list with the
        // new selection.
        this.selectedId = selectedId;
        setChannels(channels);
    }

    public OrderInit.PayChannel getSelectedChannel() {
        // Returns the first channel whose id equals selectedId, or null when none matches.
        for (OrderInit.PayChannel channel : channels) {
            if (channel.id != null && channel.id.equals(selectedId)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__pay_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final OrderInit.PayChannel channel = channels.get(position);
        // The icon is requested at twice the 22 dimension, with the channel's own placeholder
        // shown until it loads.
        ImageLoader.load(holder.icon, channel.iconUrl, context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2, channel.getPlaceholder());
        holder.name.setText(channel.name);
        holder.amount.setText(channel.getAmount());
        holder.itemView.setSelected(channel.id != null && channel.id.equals(selectedId));
        // A disabled view does not fire its click listener, so an unavailable channel can't be
        // selected by a tap.
        holder.itemView.setEnabled(channel.isAvailable());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw clears the mark on the row selected before, since every row rebinds
                // against the new id.
                selectedId = channel.id;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChannelSelected(channel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
