/*
 * Shows checkstand 3's channels as a vertical list of text rows built by hand, one per channel,
 * and keeps the selected channel by its key. Every change of selection or list rebuilds all rows
 * and then reports the selected channel (or null) to the select listener, so that listener also
 * hears the first build in onCreateView. Before the view exists, changes only update the stored
 * list and key.
 */
package com.netease.mpay.pay.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.ChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.CheckstandData;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkstand 3's channel list: one row per channel; a tap selects the row and tells the
 * checkstand. A QR channel pays from the list itself (the checkstand's button then only says to
 * scan).
 */
public abstract class PayChannelSelectorFragment extends Fragment {

    /** What the checkstand hands the selector. */
    public static class SelectorArguments {
        public CheckstandData checkstandData;
        public List channels;
        /** The channel paid through last time: selected when the order names none. */
        public String payInfo;
        /**
         * Wins over payInfo when both are set.
         */
        public String selectedKey;
        public PayChannelListener channelListener;
        public SelectListener selectListener;
    }

    public interface SelectListener {
        void onSelect(ChannelItem channelItem);
    }

    /**
     * Kept for its two listeners; both must be set before the first rebuild.
     */
    protected SelectorArguments args;
    private final List<OrderInit.PayChannel> channels = new ArrayList<>();
    private String selectedKey;
    private LinearLayout listView;

    /**
     * Returns the subclass's own type so each newInstance can return it directly; the key and
     * channels are set here, before any view exists.
     */
    protected static <T extends PayChannelSelectorFragment> T init(T created, SelectorArguments args) {
        PayChannelSelectorFragment fragment = created;
        fragment.args = args;
        fragment.selectedKey = args.selectedKey != null ? args.selectedKey : args.payInfo;
        fragment.copyChannels(args.channels);
        return created;
    }

    private void copyChannels(List list) {
        // Clears first, so a new list replaces the old one; each element is cast to PayChannel.
        channels.clear();
        for (Object channel : list) {
            channels.add((OrderInit.PayChannel) channel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new LinearLayout(inflater.getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        bindRows();
        return listView;
    }

    private void bindRows() {
        // Null until onCreateView runs; until then only the data is updated and the listener is
        // not told.
        if (listView == null) {
            return;
        }
        // Every row is rebuilt from scratch, so no old row keeps a stale selection background.
        listView.removeAllViews();
        for (final OrderInit.PayChannel channel : channels) {
            TextView row = new TextView(listView.getContext());
            row.setText(channel.name);
            // The padding is in pixels, as setPadding takes them.
            row.setPadding(24, 24, 24, 24);
            row.setEnabled(channel.isAvailable());
            row.setTag(channel.id);
            if (channel.id.equals(selectedKey)) {
                row.setBackgroundResource(R.color.netease_mpay__pay3_selected);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel(channel.id);
                    // Only an available QR channel pays right away; other channels just become
                    // selected, and the selection with its rebuild happens first either way.
                    if (channel.isAvailable() && ChannelUtils.isQrChannel(channel.id)) {
                        args.channelListener.onPay(channel);
                    }
                }
            });
            listView.addView(row);
        }
        OrderInit.PayChannel selected = getSelectedChannel();
        // Runs after every rebuild, so a tap, a new list and the first build each report the
        // selection once.
        args.selectListener.onSelect(selected == null ? null : new ChannelItem(selected));
    }

    public void selectChannel(String channelKey) {
        selectedKey = channelKey;
        bindRows();
    }

    public void setChannels(List list) {
        copyChannels(list);
        bindRows();
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return OrderInit.findPayChannel(channels, selectedKey);
    }
}
