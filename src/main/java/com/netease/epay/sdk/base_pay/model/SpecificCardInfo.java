package com.netease.epay.sdk.base_pay.model;

/**
 * A bank whose new card may be added to pay this order, listed apart in the chooser.
 */
public class SpecificCardInfo extends FirstBindCardInfo {
}
