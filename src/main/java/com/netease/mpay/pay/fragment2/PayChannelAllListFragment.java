/*
 * Shows every payment channel in one scrolling list, with a control that asks the owner to
 * collapse back to the short list. newInstance stores the channels, the selected id and both
 * listeners. onAttach caches the context, resources and tablet flag, which onCreateView then uses
 * to build a two-column grid on tablets or a single column otherwise, and to create the
 * ChannelAdapter. Selection changes made before the view exists are kept in selectedChannelId and
 * used when the adapter is built.
 */
package com.netease.mpay.pay.fragment2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.ChannelAdapter;
import com.netease.mpay.pay.adapter.ChannelAdapterHelper;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.pay.divider.LinearSpacingDecoration;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.List;

public class PayChannelAllListFragment extends Fragment {
    /**
     * Replaced in onAttach. The true default would only matter if the view were built before
     * attaching.
     */
    private boolean isTablet = true;
    private Context context;
    private Resources resources;
    private ChannelAdapterHelper.OnChannelSelectedListener channelSelectListener;
    private ChannelAdapter adapter;
    /**
     * This raw list goes straight to the adapter; this fragment neither copies nor changes it.
     */
    private List channels;
    private String selectedChannelId;
    private String pageTag;
    private OnShowLessListener listener;

    public static PayChannelAllListFragment newInstance(String pageTag, List channels, String defaultChannelId, ChannelAdapterHelper.OnChannelSelectedListener listener, OnShowLessListener listener2) {
        Logger.log("PayChannelAllListFragment newInstance: " + defaultChannelId);
        PayChannelAllListFragment fragment = new PayChannelAllListFragment();
        fragment.pageTag = pageTag;
        fragment.channels = channels;
        fragment.selectedChannelId = defaultChannelId;
        fragment.channelSelectListener = listener;
        fragment.listener = listener2;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        resources = context.getResources();
        isTablet = ViewUtils.isTablet(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_channel_all_list, container, false);
        RecyclerView recycler = root.findViewById(R.id.netease_mpay__all_channel_list);
        setupRecyclerView(recycler);
        // Built with the same inputs as the main list's adapter, plus a trailing true flag that
        // the main list does not pass.
        adapter = new ChannelAdapter(context, pageTag, channels, selectedChannelId, channelSelectListener, true);
        recycler.setAdapter(adapter);
        View showLessView = root.findViewById(R.id.netease_mpay__show_less_channel);
        // SingleClickListener wraps the tap, and the owner's onShowLess then swaps this list for
        // the main one.
        ViewUtils.clickable(showLessView).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                listener.onShowLess();
            }
        }.build());
        return root;
    }

    private void setupRecyclerView(RecyclerView recycler) {
        // The column count follows isTablet (2 on tablets, 1 on phones) and must match the
        // decoration chosen below.
        RecyclerView.LayoutManager manager = new GridLayoutManager(context, isTablet ? 2 : 1);
        recycler.setLayoutManager(manager);
        int dividerGap = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        RecyclerView.ItemDecoration divider;
        int space = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        if (isTablet) {
            // The same small gap is passed for both spacing arguments, with 2 matching the grid's
            // span. Changing the span above means changing it here too.
            divider = new GridSpacingDecoration(dividerGap, dividerGap, 2);
        } else {
            // Phones use the larger space_6 dimension between single-column rows.
            divider = new LinearSpacingDecoration(space);
        }
        recycler.addItemDecoration(divider);
    }

    /**
     * Stores the selection in selectedChannelId so a later onCreateView uses it, and updates the
     * adapter if it has been built.
     */
    public void setSelectedChannel(String selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
        if (null != adapter) {
            adapter.setSelectedChannel(selectedChannelId);
        }
    }

    /**
     * Package-private, so only fragments in this package, such as the selector, can be told to
     * collapse.
     */
    interface OnShowLessListener {
        void onShowLess();
    }

}
