package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;

/**
 * The first page of the add-card business by card number only (type 8).
 */
public class OnlyAddCard1Fragment extends AddCard1Fragment {
}
