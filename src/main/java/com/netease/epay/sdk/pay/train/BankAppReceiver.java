/*
 * Receives the token with which the bank app is started for a pay.
 */
package com.netease.epay.sdk.pay.train;

import com.netease.epay.sdk.train.IReceiver;

public abstract class BankAppReceiver implements IReceiver<String> {
}
