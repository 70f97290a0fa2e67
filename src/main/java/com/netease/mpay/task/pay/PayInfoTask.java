/*
 * Requests payment info with one PayInfoRequest for the session's account, game and server, and
 * returns the parsed PayInfoResponse as it is. The constructor only stores its arguments and does
 * not call start(), so starting the task is left to the caller.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayInfoRequest;
import com.netease.mpay.server.response.PayInfoResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayInfoTask extends BaseTask2 {

	private String gameId;
	private String serverId;

	public PayInfoTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);
		this.gameId = gameId;
		this.serverId = serverId;
	}

	@Override
	protected PayInfoResponse doTask(TaskSession taskSession) throws ServerException {
		// A new ServerCaller is built on each run from the activity, appInfo and serverUrl held by
		// BaseTask2.
		ServerCaller	caller = new ServerCaller(activity,appInfo,serverUrl);
		PayInfoRequest	request = new PayInfoRequest(appInfo,taskSession.getAccount().id,gameId,serverId);

		return caller.request(request);
	}

}
