package com.netease.mpay.pay.fragment3;

/** The channel list of checkstand 3 in its new form (pay UI mode 3). */
public class NewPayChannelSelectorFragment extends PayChannelSelectorFragment {
    public static NewPayChannelSelectorFragment newInstance(SelectorArguments args) {
        return init(new NewPayChannelSelectorFragment(), args);
    }
}
