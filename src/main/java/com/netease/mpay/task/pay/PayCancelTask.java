/*
 * Cancels a payment with one PayCancelRequest for the session's account, game and server, and
 * returns the reply parsed as an AlipayOrder. gameId and serverId are stored before the
 * constructor calls start(), so the request always has both.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayCancelRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayCancelTask extends BaseTask2 {
	private String gameId;
	private String serverId;

	public PayCancelTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);

		this.gameId = gameId;
		this.serverId = serverId;
		super.start();
	}

	@Override
	protected AlipayOrder doTask(TaskSession taskSession) throws ServerException {
		
		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		PayCancelRequest		request=new PayCancelRequest(appInfo,taskSession.getAccount().id,gameId,serverId);
		
		return caller.request(request);
	}
	
}
