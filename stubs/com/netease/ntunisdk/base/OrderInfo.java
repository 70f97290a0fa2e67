package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK core (the game's SDK host, not rebuilt): the order the game hands to checkOrder.
 * The plug-in channels of this app take no payment, so it carries nothing they read.
 */
public class OrderInfo {
}
