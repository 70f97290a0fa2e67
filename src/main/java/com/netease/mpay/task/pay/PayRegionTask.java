/*
 * Sends the device region from ActivityUtils.getRegion, together with the account, game and
 * server, in a RegionRequest, and returns the parsed RegionResponse. The constructor calls start()
 * after storing its fields.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.RegionRequest;
import com.netease.mpay.server.response.RegionResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayRegionTask extends BaseTask2	{

	private String gameId;
	private String serverId;

	public PayRegionTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);

		this.gameId = gameId;
		this.serverId = serverId;
		super.start();
	}

	@Override
	protected RegionResponse doTask(TaskSession taskSession) throws ServerException {

		String	userId=taskSession.getAccount().id;	
		ServerCaller caller=new ServerCaller(activity,appInfo,serverUrl);
		// The region is read when doTask runs, not when the task is built.
		RegionRequest	request=new RegionRequest(appInfo, userId,gameId,serverId, ActivityUtils.getRegion(activity));

		return caller.request(request);
	}

}
