/*
 * Shows the short list of payment channels, with a "show more" control that asks the owner to
 * expand to the full list. The owner hands in an already trimmed list. setHideMore must be called
 * before the view is built; it hides the control when nothing more exists and also turns off the
 * fling gesture that otherwise expands the list. updateChannels lets the owner swap in a new
 * window of channels around the selection. It reaches the adapter directly if one exists, or
 * otherwise waits for onCreateView.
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

public class PayChannelMainListFragment extends Fragment {
    private boolean isTablet = true;
    private Context context;
    private Resources resources;
    private ChannelAdapterHelper.OnChannelSelectedListener channelSelectListener;
    private ChannelAdapter adapter;
    private List channels;
    private String selectedChannelId;
    private String pageTag;
    /**
     * Read only in onCreateView and setupRecyclerView, so changing it after the view exists has no
     * effect until the view is rebuilt.
     */
    private boolean hideMore;
    private OnShowMoreListener listener;

    public static PayChannelMainListFragment newInstance(String pageTag, List channels, String defaultChannelId, ChannelAdapterHelper.OnChannelSelectedListener listener, OnShowMoreListener listener2) {
        Logger.log("PayChannelMainListFragment newInstance: " + defaultChannelId);
        PayChannelMainListFragment fragment = new PayChannelMainListFragment();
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
        this.resources = context.getResources();
        isTablet = ViewUtils.isTablet(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_channel_main_list, container, false);
        RecyclerView recycler = root.findViewById(R.id.netease_mpay__main_channel_list);
        setupRecyclerView(recycler);
        // Unlike the full list's adapter, this one is built without the trailing flag.
        adapter = new ChannelAdapter(context, pageTag, channels, selectedChannelId, channelSelectListener);
        recycler.setAdapter(adapter);

        View showMoreView = root.findViewById(R.id.netease_mpay__show_more_channel);
        if (hideMore) {
            // INVISIBLE rather than GONE keeps the control's space, so the layout height is the
            // same whether or not more channels exist.
            showMoreView.setVisibility(View.INVISIBLE);
        } else {
            ViewUtils.clickable(showMoreView).setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Sends the same expand request as the fling gesture set up below.
                    listener.onShowMore();
                }
            }.build());
        }
        return root;
    }

    public PayChannelMainListFragment setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
        return this;
    }

    private void setupRecyclerView(RecyclerView recycler) {
        // 2 columns on tablets and 1 on phones, matching the owner's count of main channels per
        // row.
        RecyclerView.LayoutManager manager = new GridLayoutManager(context, isTablet ? 2 : 1);
        recycler.setLayoutManager(manager);
        RecyclerView.ItemDecoration divider;
        int smallSpace = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        int space = resources.getDimensionPixelSize(R.dimen.netease_mpay__space_6);
        if (isTablet) {
            // Tablet grid: the small gap is used for both spacing arguments, with a span of 2 that
            // has to match the layout manager.
            divider = new GridSpacingDecoration(smallSpace, smallSpace, 2);
        } else {
            divider = new LinearSpacingDecoration(space);
        }
        recycler.addItemDecoration(divider);
        if (!hideMore) {
            // a fast vertical fling opens the full channel list
            int flingThreshold = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            recycler.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    if (Math.abs(velocityY) > flingThreshold) {
                        listener.onShowMore();
                    }
                    // Returning false leaves the fling unhandled, so the RecyclerView still
                    // scrolls normally after the expand request.
                    return false;
                }
            });
        }
    }

    /**
     * Keeps the new list and selection for a later onCreateView and pushes them to the adapter if
     * it is already built. hideMore is not recomputed here.
     */
    public void updateChannels(List channels, String selectedChannelId) {
        this.channels = channels;
        this.selectedChannelId = selectedChannelId;
        if (null != adapter) {
            adapter.updateChannels(channels, selectedChannelId);
        }
    }

    /**
     * Package-private; the selector fragment implements it.
     */
    interface OnShowMoreListener {
        void onShowMore();
    }

}
