/*
 * A Callable whose public fields let ProtocolExecutor read back the situation and protocol info
 * after call() returns.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

import java.util.concurrent.Callable;

public abstract class ProtocolCallable<V> implements Callable<V> {
    public Situation mSituation;
    public ProtocolInfo mProtocolInfo;
}
