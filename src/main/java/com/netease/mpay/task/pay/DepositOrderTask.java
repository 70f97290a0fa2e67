/*
 * Places a deposit order with one DepositOrderRequest carrying the account, game, server, amount,
 * remark and useBalance flag, and returns the parsed DepositOrderResp unchanged. The constructor
 * normalizes the remark and calls start() only after every field is set.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class DepositOrderTask extends BaseTask2
{
	private String gameId;
	private String serverId;
	private int amount;
	private String remark;
	/**
	 * A boxed Boolean passed through as given, so a null flag reaches the request unchanged.
	 */
	private Boolean useBalance;

	public DepositOrderTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, int amount, String remark, Boolean useBalance, TaskCallback callback)
	{
		super(activity, app_id, serverUrl, callback);
		this.gameId = gameId;
		this.serverId = serverId;
		this.amount = amount;
		// A null remark becomes an empty string, so the request never receives a null remark.
		this.remark = remark == null ? "" : remark;
		this.useBalance = useBalance;

		super.start();
	}

	@Override
	protected DepositOrderResp doTask(TaskSession taskSession) throws ServerException
	{
		ServerCaller caller = new ServerCaller(activity, appInfo, serverUrl);
		DepositOrderRequest request = new DepositOrderRequest(appInfo, taskSession.getAccount().id, gameId, serverId, amount, remark, useBalance);

		return caller.request(request);
	}
}
