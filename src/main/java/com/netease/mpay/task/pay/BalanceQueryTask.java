/*
 * Fetches the account balance with a BalanceRequest built from the session's account id, game and
 * server, and returns the parsed BalanceResponse unchanged. The constructor stores gameId and
 * serverId before calling start(), so both are set when doTask builds the request.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.BalanceRequest;
import com.netease.mpay.server.response.BalanceResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class BalanceQueryTask extends BaseTask2
{
	private String gameId;
	private String serverId;

	public BalanceQueryTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback)
	{
		super(activity, app_id, serverUrl, callback);
		this.gameId = gameId;
		this.serverId = serverId;

		super.start();
	}

	@Override
	protected BalanceResponse doTask(TaskSession taskSession) throws ServerException
	{

		String userId = taskSession.getAccount().id;
		ServerCaller caller = new ServerCaller(activity, appInfo, serverUrl);
		BalanceRequest request = new BalanceRequest(appInfo, userId, gameId, serverId);

		return caller.request(request);
	}

}
