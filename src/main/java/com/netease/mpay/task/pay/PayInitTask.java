/*
 * Initializes an order with an OrderInitRequest for the session's account, game and server,
 * passing a fixed false and the given retryFlag, and returns the parsed OrderInit unchanged.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.OrderInitRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayInitTask extends BaseTask2 {
	private String gameId;
	private String serverId;
	/**
	 * A boxed Boolean passed through as given, so a null value reaches the request.
	 */
	private Boolean retryFlag;

	public PayInitTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, Boolean retryFlag, TaskCallback callback,boolean startImmediately) {
		super(activity, app_id, serverUrl,callback);

		this.gameId = gameId;
		this.serverId = serverId;
		this.retryFlag = retryFlag;
		
		// A true startImmediately calls startDeferred() and false calls start(); the fields are
		// already set either way.
		if(startImmediately)
		{
			super.startDeferred();
		}
		else
		{
			super.start();
		}
	}

	@Override
	protected OrderInit doTask(TaskSession taskSession) throws ServerException {
		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		OrderInitRequest	request=new OrderInitRequest(appInfo,taskSession.getAccount().id,gameId,serverId,false,retryFlag);
		OrderInit init = caller.request(request);

		return init;
	}

}
