package com.netease.mpay.pay.fragment3;

/** The channel list of checkstand 3 in its fallback form (pay UI mode 4). */
public class LegacyPayChannelSelectorFragment extends PayChannelSelectorFragment {
    public static LegacyPayChannelSelectorFragment newInstance(SelectorArguments args) {
        return init(new LegacyPayChannelSelectorFragment(), args);
    }
}
