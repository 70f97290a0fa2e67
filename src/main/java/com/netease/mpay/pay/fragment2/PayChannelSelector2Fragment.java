/*
 * Lets the user choose a payment channel by switching between two child fragments in one
 * container: a short main list and the full list. The main list is created once with the first few
 * channels. Later returns to it, after a new pick or new channel data, reload it with a window of
 * rows that keeps the selected channel in view. Each switch resizes the root view, hides one
 * child, adds or shows the other, and reports the new state to the ToggleListener. Selections
 * reach the caller through channelSelectListener, which first records the channel in
 * selectedChannel.
 */
package com.netease.mpay.pay.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.ChannelAdapterHelper;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelSelector2Fragment extends Fragment implements PayChannelMainListFragment.OnShowMoreListener, PayChannelAllListFragment.OnShowLessListener {
    /**
     * Null until the user or selectChannelById picks a channel; until then defaultChannelId stands
     * in for its id.
     */
    private OrderInit.PayChannel selectedChannel = null;
    private List channels;
    private String defaultChannelId;
    private String orderId;
    /**
     * Must be set with setMaxVisible before the view is created; left at 0, it yields an empty
     * main list.
     */
    private int maxVisibleCount;
    private boolean isTablet = true;
    private boolean showingAll;
    /**
     * Assigned in onCreateView. Every height update needs it, so showMainList and setChannels can
     * only run after the view exists.
     */
    private View rootView;
    private ToggleListener toggleListener;
    private PayChannelAllListFragment allListFragment;
    private PayChannelMainListFragment mainListFragment;
    private ChannelAdapterHelper.OnChannelSelectedListener channelSelectListener;


    private List getMainChannels() {
        int rowCount = isTablet ? 2 : 3;
        int columnCount = isTablet ? 2 : 1;
        // Caps the first list at one screenful (3 rows of 1 on phones, 2 rows of 2 on tablets),
        // then at maxVisibleCount and the list size. For example, a tablet with maxVisibleCount 6
        // and 10 channels gets 4.
        int mainChannelCount = Math.min(columnCount * rowCount, maxVisibleCount);
        mainChannelCount = Math.min(mainChannelCount, channels.size());
        // subList returns a view backed by channels, not a copy.
        return channels.subList(0, mainChannelCount);
    }

    // rows of channels that keep the selected channel's row visible
    private List getPagedChannels() {
        int rowCount = isTablet ? 2 : 3;
        int columnCount = isTablet ? 2 : 1;
        int totalCount = channels.size();
        // With no selection yet, or a channel no longer in the list, indexOf gives -1 and the
        // window starts at the first row.
        int selectedIndex = channels.indexOf(getSelectedChannel());
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        int totalPageCount = (int) Math.ceil(totalCount * 1.0 / columnCount);
        // selectedPageIndex is the 1-based row of the selection. lastPageIndex aims rowCount-1
        // rows past it; both ends are then pulled back so the window never runs past the last row
        // and still holds rowCount rows when possible.
        int selectedPageIndex = (int) Math.ceil((selectedIndex + 1) * 1.0 / columnCount);
        int lastPageIndex = selectedPageIndex - 1 + rowCount - 1;
        lastPageIndex = Math.min(totalPageCount - 1, lastPageIndex);
        int start = Math.max(0, lastPageIndex - rowCount + 1);
        int startIndex = start * columnCount;
        int endIndex = Math.min(totalCount, (lastPageIndex + 1) * columnCount);
        // Phone, 10 channels, selected index 5: 10 rows, selected row 6, last row min(9, 7) = 7,
        // start 5, giving channels 5 to 7. Tablet, 7 channels, selected index 6: 4 rows, selected
        // row 4, last row min(3, 4) = 3, start 2, giving indices 4 to 6 with the selection in the
        // last row.
        return channels.subList(startIndex, endIndex);
    }

    private String getSelectedChannelId() {
        // Falls back to defaultChannelId only while nothing has been picked.
        return null != selectedChannel ? selectedChannel.id : defaultChannelId;
    }

    private void showAllList() {
        Logger.log("PayChannelSelector2Fragment showAllList");
        // Set before updateContainerHeight, which reads it to choose the taller height.
        showingAll = true;
        updateContainerHeight();
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        if (null != mainListFragment) {
            tx.hide(mainListFragment);
        }
        if (null == allListFragment) {
            // Created lazily with the current list and selection. Picks made there go through
            // updateSelectedChannel rather than straight to the caller.
            allListFragment = PayChannelAllListFragment.newInstance(orderId, channels, getSelectedChannelId(), new ChannelAdapterHelper.OnChannelSelectedListener() {
                @Override
                public void onChannelSelected(OrderInit.PayChannel payChannel) {
                    updateSelectedChannel(payChannel);
                }
            }, this);
            tx.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, allListFragment);
        } else {
            // An existing full list is kept, and only its highlight is moved to the current
            // selection.
            allListFragment.setSelectedChannel(getSelectedChannelId());
            tx.show(allListFragment);
        }
        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // at the cost of losing this change if that state is restored.
        tx.commitAllowingStateLoss();
        toggleListener.onToggle(showingAll);
    }

    private void updateContainerHeight() {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The height comes from one of two dimensions according to showingAll, so the container
        // grows for the full list and shrinks back for the main one.
        layoutParams.height = getResources().getDimensionPixelSize(showingAll ? R.dimen.netease_mpay__pay_fragment_pay_channel_selector_all_height2 : R.dimen.netease_mpay__pay_fragment_pay_channel_selector_main_height2);
        rootView.setLayoutParams(layoutParams);
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = ViewUtils.isTablet(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_selector2, container, false);
        showMainList(true);
        return rootView;
    }

    public static PayChannelSelector2Fragment newInstance(String orderId, List channels, String defaultChannelId, ChannelAdapterHelper.OnChannelSelectedListener listener, ToggleListener toggleListener) {
        Logger.log("PayChannelSelector2Fragment newInstance: " + defaultChannelId);
        PayChannelSelector2Fragment fragment = new PayChannelSelector2Fragment();
        fragment.orderId = orderId;
        fragment.channels = channels;
        fragment.defaultChannelId = defaultChannelId;
        // Wraps the caller's listener so the selection is stored before it is forwarded. Both
        // child lists report picks through it, the main list directly and the full list via
        // updateSelectedChannel.
        fragment.channelSelectListener = new ChannelAdapterHelper.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(OrderInit.PayChannel payChannel) {
                Logger.log("SelectorFragment onPayChannelSelected: " + payChannel);
                fragment.selectedChannel = payChannel;
                listener.onChannelSelected(payChannel);
            }
        };
        fragment.toggleListener = toggleListener;
        return fragment;
    }

    @Override
    public void onShowMore() {
        showAllList();
    }

    public PayChannelSelector2Fragment setMaxVisible(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
        return this;
    }

    @Override
    public void onShowLess() {
        showMainList(false);
    }

    private void updateSelectedChannel(OrderInit.PayChannel payChannel) {
        // Reference comparison: picking the channel that is already selected just collapses back,
        // without reloading or notifying.
        if (payChannel == selectedChannel) {
            Logger.log("PayChannelSelector2Fragment update on the same payChannel");
            showMainList(false);
        } else {
            // Through the selection listener, so the checkstand's detail pane follows the choice.
            channelSelectListener.onChannelSelected(payChannel);
            // Runs after the listener has stored the new selection, so getPagedChannels builds the
            // window around it.
            showMainList(true);
        }
    }

    /**
     * init true reloads an existing main list with the paged window; false only shows it as it
     * was. The first call, from onCreateView, creates the list from getMainChannels instead.
     */
    private void showMainList(boolean init) {
        Logger.log("PayChannelSelector2Fragment showMainList");
        showingAll = false;
        updateContainerHeight();
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        if (null != allListFragment) {
            tx.hide(allListFragment);
        }
        if (null == mainListFragment) {
            List mainChannels = getMainChannels();
            // The "show more" control is hidden only when the first list already holds every
            // channel, and this is decided once, when the main list is created.
            boolean hideMore = mainChannels.size() == channels.size();
            mainListFragment = PayChannelMainListFragment.newInstance(orderId, mainChannels, getSelectedChannelId(), channelSelectListener, this).setHideMore(hideMore);
            tx.add(R.id.netease_mpay__pay_fragment_pay_channel_selector2, mainListFragment);
        } else {
            if (init) {
                mainListFragment.updateChannels(getPagedChannels(), getSelectedChannelId());
            }
            tx.show(mainListFragment);
        }
        tx.commitAllowingStateLoss();
        toggleListener.onToggle(showingAll);
    }

    /**
     * Must be called after onCreateView, since showMainList resizes rootView.
     */
    public void setChannels(List channels) {
        this.channels = channels;
        // The full list is built from the channels it was given, so drop it to have it rebuilt.
        if (null != allListFragment) {
            getChildFragmentManager().beginTransaction().remove(allListFragment).commitAllowingStateLoss();
            allListFragment = null;
        }
        // Returns to the main list with a fresh paged window over the new channels.
        showMainList(true);
    }

    public void selectChannelById(String pendingSelectChannelId) {
        // Ids that match no channel, or that match an unavailable one, are ignored.
        OrderInit.PayChannel toSelected = OrderInit.findPayChannel(channels, pendingSelectChannelId);
        if (null != toSelected && toSelected.isAvailable()) {
            updateSelectedChannel(toSelected);
        }
    }

    public interface ToggleListener {
        void onToggle(boolean showingAll);
    }
}
