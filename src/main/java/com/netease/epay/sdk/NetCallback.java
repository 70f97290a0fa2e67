package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.AbsNetCallback;

/**
 * The usual request callback: the answer body is parsed into T, the type argument of the
 * anonymous subclass.
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {
}
