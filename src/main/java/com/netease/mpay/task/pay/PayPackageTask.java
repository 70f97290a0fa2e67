/*
 * Sends a PayPackageRequest with the session's account, game and server and the app's package
 * name, and returns the parsed PayPackageResponse. The constructor calls start() itself.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayPackageRequest;
import com.netease.mpay.server.response.PayPackageResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayPackageTask extends BaseTask2 {
	private String gameId;
	private String serverId;

	public PayPackageTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);
		super.start();
		this.gameId = gameId;
		this.serverId = serverId;
	}

	@Override
	protected PayPackageResponse doTask(TaskSession taskSession) throws ServerException {

		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		// The package name is read from the activity when doTask runs.
		PayPackageRequest	request=new PayPackageRequest(appInfo,taskSession.getAccount().id,gameId,serverId,activity.getPackageName());

		return caller.request(request);
	}	
}
