/*
 * Asks the server for the payment environment, telling it whether the activity is in landscape. It
 * returns the response with priceText set from the session payment's price through PriceFormatter.
 * The constructor assigns its fields before calling start().
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayEnvRequest;
import com.netease.mpay.server.response.PayEnvResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PriceFormatter;
import com.netease.mpay.widget.ViewUtils;

public class PayEnvTask extends BaseTask2 {
	private String gameId;
	private String serverId;

	public PayEnvTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);

		this.gameId = gameId;
		this.serverId = serverId;
		super.start();
	}

	@Override
	protected PayEnvResponse doTask(TaskSession taskSession) throws ServerException {
		ServerCaller		caller = new ServerCaller(activity,appInfo,serverUrl);
		// Orientation is read when doTask runs, not when the task is built, so a rotation in
		// between changes the value sent.
		PayEnvRequest		request = new PayEnvRequest(appInfo,taskSession.getAccount().id,gameId,serverId, ViewUtils.isLandscape(activity));
		PayEnvResponse		response = caller.request(request);

		response.priceText = PriceFormatter.format(taskSession.getPayment().price);

		return response;
	}
	
}
