package com.netease.epay.sdk.base.ui;

/**
 * Marker of a kind of SDK page.
 */
public interface IPayPage {
}
