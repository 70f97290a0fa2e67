package com.netease.mpay.pay.adapter;

import android.content.Context;

import com.netease.mpay.widget.ViewUtils;

import java.util.List;

/**
 * The channel rows of the second checkstand's list fragments: ChannelAdapterHelper under the
 * fragments' name (the full list's flag shows every row; rows are the same).
 */
public class ChannelAdapter extends ChannelAdapterHelper {

    public ChannelAdapter(Context context, String pageTag, List channels, String selectedId, OnChannelSelectedListener listener) {
        this(context, pageTag, channels, selectedId, listener, false);
    }

    public ChannelAdapter(Context context, String pageTag, List channels, String selectedId, OnChannelSelectedListener listener, boolean showAll) {
        super(context, pageTag, null, channels, selectedId, ViewUtils.isTablet(context), listener);
    }
}
