/*
 * Declares an empty callback interface with no methods.
 */
package com.netease.epay.sdk.base.simpleimpl;

public interface EpayPermissionCallBack {
}
