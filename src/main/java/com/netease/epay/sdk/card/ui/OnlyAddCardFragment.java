package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base_card.ui.AddCardFragment;

/**
 * The first page of the add-card business ("card"): card number or one-key bind.
 */
public class OnlyAddCardFragment extends AddCardFragment {
}
