/*
 * Fetches an order with a PayOrderRequest for the session's account, game and server. It then sets
 * the response's priceText from the session payment's price through PriceFormatter and returns it.
 * The constructor stores gameId and serverId before calling start().
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayOrderRequest;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PriceFormatter;

public class PayOrderTask extends BaseTask2 {
	private String gameId;
	private String serverId;

	public PayOrderTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id,serverUrl, callback);

		this.gameId = gameId;
		this.serverId = serverId;
		
		super.start();
	}

	@Override
	protected PayOrderResponse doTask(TaskSession taskSession) throws ServerException {

		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		PayOrderRequest		request=new PayOrderRequest(appInfo,taskSession.getAccount().id,gameId,serverId);
		PayOrderResponse	response=caller.request(request);

		// The displayed price comes from the session payment, not from the server reply. A
		// ServerException from the request skips this step.
		response.priceText= PriceFormatter.format(taskSession.getPayment().price);
		return response;
	}
	
}
