/*
 * Queries the pay methods for a channel code with a PayMethodsRequest, adding the session's
 * account id, game and server, and returns the reply parsed as a PayResultResponse. All three
 * fields are assigned before the constructor calls start().
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayMethodsRequest;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayMethodTask extends BaseTask2 {

	/**
	 * Passed into the request unchanged; nothing here checks it for null or empty.
	 */
	private String channelCode;
	private String gameId;
	private String serverId;

	public PayMethodTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, String channelCode, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);

		this.channelCode = channelCode;
		this.gameId = gameId;
		this.serverId = serverId;
		super.start();
	}

	@Override
	protected PayResultResponse doTask(TaskSession taskSession) throws ServerException {

		String	userId=taskSession.getAccount().id;	
		ServerCaller caller=new ServerCaller(activity,appInfo,serverUrl);
		PayMethodsRequest request=new PayMethodsRequest(appInfo,userId,gameId,serverId,this.channelCode);
		
		return caller.request(request);
	}
	
}
