package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.Card;

/**
 * A bound card offered by the cashier.
 */
public class PayCard extends Card {
}
