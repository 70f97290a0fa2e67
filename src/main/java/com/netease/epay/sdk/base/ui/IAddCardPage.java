package com.netease.epay.sdk.base.ui;

/**
 * Marks the pages of the add-card flow.
 */
public interface IAddCardPage {
}
