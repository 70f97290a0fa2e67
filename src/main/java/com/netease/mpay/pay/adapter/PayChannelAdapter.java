/*
 * Builds and runs the RecyclerView that lists payment channels. createAdapter sets up a two-column
 * grid on tablets or one column otherwise, once per list type. It then trims the channel list with
 * countVisibleChannels, resolves which channel is selected, and installs a new
 * ChannelAdapterHelper. updateChannels reuses the list type and cap from the last createAdapter
 * call. scrollToPosition and the scroll listener cooperate through a view tag that holds a pending
 * target position, which lets a far item be aligned to the top once it has been laid out.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.pay.divider.LinearSpacingDecoration;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelAdapter {
    /**
     * MAIN_PAY_CHANNEL shows a capped prefix of the list; ALL_PAY_CHANNEL shows every channel.
     */
    public enum ChannelListType {
        MAIN_PAY_CHANNEL,ALL_PAY_CHANNEL;
    }

    public interface FlingDownListener {
        void onFlingDown();
    }

    public interface BottomStateListener {
        void onBottomChanged(boolean isBottom);
    }

    /** The deposit checkstand's names for the fling-down and bottom listeners. */
    public interface OnReselectListener {
        void onReselect();
    }

    public interface OnToggleListener {
        void onToggle(boolean isToBottom);
    }

    /**
     * createAdapter for the deposit checkstand's listeners.
     */
    public ChannelAdapterHelper setup(Context context, String payType, ChannelListType channelListType, RecyclerView recyclerView, List channels, String selectedChannelName, String defaultChannelName, int maxVisibleCount, ChannelAdapterHelper.OnChannelSelectedListener onChannelSelectedListener, final OnReselectListener reselectListener, final OnToggleListener toggleListener) {
        return createAdapter(context, payType, channelListType, recyclerView, channels, selectedChannelName, defaultChannelName, maxVisibleCount, onChannelSelectedListener,
                reselectListener == null ? null : new FlingDownListener() {
                    @Override
                    public void onFlingDown() {
                        reselectListener.onReselect();
                    }
                },
                toggleListener == null ? null : new BottomStateListener() {
                    @Override
                    public void onBottomChanged(boolean isBottom) {
                        toggleListener.onToggle(isBottom);
                    }
                });
    }

    /**
     * Keeps the leading visible channels. The requested selection is kept only if it matches the
     * id of one of them; otherwise the default is used. Example: on a phone, channels a,b,c,d with
     * selection "d" in the main list gives a,b,c and the default name. The default itself is not
     * checked against the list.
     */
    private class ChannelSelection {
        List channels = new ArrayList();
        String selectedChannelName;

        ChannelSelection(List channels, ChannelListType channelListType, String selectedChannelName, String defaultChannelName) {
            int len = countVisibleChannels(channels, channelListType);
            for (int i = 0; i < len; i++) {
                OrderInit.PayChannel channel = (OrderInit.PayChannel) channels.get(i);
                this.channels.add(channel);
                if (selectedChannelName != null && selectedChannelName.equals(channel.id)) {
                    this.selectedChannelName = selectedChannelName;
                }
            }
            if (TextUtils.isEmpty(this.selectedChannelName)) {
                this.selectedChannelName = defaultChannelName;
            }
        }
    }

    /**
     * Replaced by each createAdapter call; updateChannels and getSelectedChannel use the latest
     * one.
     */
    private ChannelAdapterHelper adapter = null;
    private ChannelListType channelScope = ChannelListType.MAIN_PAY_CHANNEL;
    /**
     * List types whose RecyclerView has already been configured. Callers must pass the same
     * RecyclerView for a type each time, because a new view for a configured type gets no layout
     * manager.
     */
    private final ArrayList scopesWithLayout = new ArrayList();
    /**
     * A value of zero or less means no extra cap. It is set by createAdapter and read through
     * countVisibleChannels.
     */
    private int maxVisibleCount;

    private final boolean isTablet;

    public PayChannelAdapter(Context context) {
        isTablet = ViewUtils.isTablet(context);
    }

    /**
     * Does nothing until createAdapter has run. It passes no selection, so only the channel list
     * handed to the adapter changes.
     */
    public void updateChannels(List channels) {
        if (adapter != null && channelScope != null && channels != null) {
            ChannelSelection channelSelection = new ChannelSelection(channels, channelScope, null, null);
            adapter.setChannels(channelSelection.channels);
        }
    }

    public ChannelAdapterHelper createAdapter(Context context, String payType, ChannelListType channelListType, RecyclerView recyclerView, List channels, String selectedChannelName, String defaultChannelName, int maxVisibleCount, ChannelAdapterHelper.OnChannelSelectedListener onChannelSelectedListener, FlingDownListener flingDownListener, BottomStateListener bottomStateListener) {
        Resources resources = context.getResources();
        boolean hasLayout = false;
        for (Object channelType : scopesWithLayout) {
            if (channelType == channelListType) {
                hasLayout = true;
                break;
            }
        }

        // Layout manager, decoration and scroll listener are set up only once per list type
        if (!hasLayout) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, isTablet ? 2 : 1);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(isTablet
                    ? new GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3),
                    resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3), 2)
                    : new LinearSpacingDecoration(resources.getDimensionPixelSize(R.dimen.netease_mpay__space_3)));
            // The scroll listener, and with it the completion of pending scrolls, is installed
            // only when a bottom listener is given.
            if (bottomStateListener != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        Logger.d( "newState = " + newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        Logger.d("dx = " + dx + ", dy = " + dy);
                        Logger.d("isInBottom = " + ViewUtils.isScrolledToBottom(recyclerView)
                                + "\n" + ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition()
                                + " " + ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()
                                + "\n" + ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                                + " " + ((GridLayoutManager) layoutManager).findLastVisibleItemPosition());

                        bottomStateListener.onBottomChanged(ViewUtils.isScrolledToBottom(recyclerView));

                        // Finish a pending scroll requested by scrollToPosition once the target item is laid out
                        Object pagingPosition = recyclerView.getTag(-0xf056);
                        if (pagingPosition instanceof Integer) {
                            int logicPosition = (int) pagingPosition;
                            // The reset value -1 is still an Integer, but -1 minus a first
                            // position of zero or more is always negative, so later scrolls fail
                            // the range check and do nothing.
                            recyclerView.setTag(-0xf056, -1);

                            // Converts the adapter position into a child index. Example: pending
                            // position 10 with item 7 first visible gives child 3, whose top
                            // offset is scrolled by to bring item 10 to the top.
                            logicPosition = logicPosition - ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            if (logicPosition >= 0 && logicPosition < ((ViewGroup) recyclerView).getChildCount()) {
                                recyclerView.smoothScrollBy(0, ((ViewGroup) recyclerView).getChildAt(logicPosition).getTop());
                            }
                        }
                    }
                });
            }
            scopesWithLayout.add(channelListType);
        }
        channelScope = channelListType;
        // Must be stored before ChannelSelection and the counts below run, because
        // countVisibleChannels reads this field.
        this.maxVisibleCount = maxVisibleCount;

        final ChannelSelection channelSelection = new ChannelSelection(channels, channelListType, selectedChannelName, defaultChannelName);
        if (flingDownListener != null) {
            int population = countVisibleChannels(channels, ChannelListType.MAIN_PAY_CHANNEL);
            int echelon = countVisibleChannels(channels, ChannelListType.ALL_PAY_CHANNEL);
            // The fling listener is added only when the main list hides channels. Example: a phone
            // with 5 channels gives 3 against 5.
            if (population < echelon) {
                final int flingThreshold = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_30);
                recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Downward velocity above the threshold in pixels triggers the listener.
                        // Returning false keeps the normal fling scrolling.
                        if (velocityY > flingThreshold) {
                            flingDownListener.onFlingDown();
                        }
                        return false;
                    }
                });
            }
        }

        adapter = new ChannelAdapterHelper(context, payType, recyclerView, channelSelection.channels, channelSelection.selectedChannelName, isTablet, onChannelSelectedListener);
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Targets the item just after the last completely visible one. Layout managers other than a
     * grid are ignored.
     */
    public static void scrollToNextPage(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int nextPagePosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + 1;
            scrollToPosition(recyclerView, nextPagePosition);
        }
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

            // Positions at or above the first visible item scroll directly. Visible positions
            // scroll by the child's top offset so the item lands at the top. Example: with first 2
            // and position 4, child index 2 is used.
            if (position <= firstVisiblePosition) {
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisiblePosition) {
                recyclerView.smoothScrollBy(0, ((ViewGroup) recyclerView).getChildAt(position - firstVisiblePosition).getTop());

            } else {
                // The target is not laid out yet, so its position is left in the tag for the
                // scroll listener to align once scrolling brings it on screen.
                recyclerView.smoothScrollToPosition(position);
                recyclerView.setTag(-0xf056, position);
            }
        }
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return adapter != null ? adapter.getSelectedChannel() : null;
    }

    /**
     * The main list shows min(size, 3 on phones or 4 on tablets), further capped by
     * maxVisibleCount when it is positive. Example: a tablet with 6 channels and a cap of 2 gives
     * min(4,6)=4, then min(4,2)=2. Every other type shows the whole list.
     */
    private int countVisibleChannels(List channels, ChannelListType channelListType) {
        int res = 0;
        switch (channelListType) {
            case MAIN_PAY_CHANNEL: {
                int len = isTablet ? 4 : 3;
                res = len > channels.size() ? channels.size() : len;
                res = maxVisibleCount > 0 ? Math.min(res, maxVisibleCount) : res;
                break;
            }
            default: {
                res = channels.size();
                break;
            }
        }
        return res;
    }
}
