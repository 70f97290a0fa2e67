/*
 * Sends one SimplePayRequest for the session's account, game and server, and returns the
 * AlipayOrder parsed from the reply without changes. The constructor stores gameId and serverId
 * first and then calls start(), so both are set when the request is built.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.SimplePayRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PaySimpleTask extends BaseTask2 {

	private String gameId;
	private String serverId;

	public PaySimpleTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);
		this.gameId = gameId;
		this.serverId = serverId;
		
		super.start();
	}

	@Override
	protected AlipayOrder doTask(TaskSession taskSession) throws ServerException {
		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		SimplePayRequest	request=new SimplePayRequest(appInfo,taskSession.getAccount().id,gameId,serverId);
		AlipayOrder result = caller.request(request);

		return result;
	}
	
}
