/*
 * Sends one PayAuthRequest for the session's account, game and server, and returns the AlipayOrder
 * that ServerCaller parses from the reply. Unlike most sibling pay tasks, the constructor does not
 * call start(), so starting the task is left to whoever creates it.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayAuthRequest;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayAuthTask extends BaseTask2 {

	private String gameId;
	private String serverId;

	public PayAuthTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);
		this.gameId = gameId;
		this.serverId = serverId;
	}

	@Override
	protected AlipayOrder doTask(TaskSession taskSession) throws ServerException {
		ServerCaller	caller = new ServerCaller(activity,appInfo,serverUrl);
		PayAuthRequest		request=new PayAuthRequest(appInfo,taskSession.getAccount().id,gameId,serverId);

		return caller.request(request);
	}
}
