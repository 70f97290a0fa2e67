/*
 * Loads order details with PayDetailRequest for the session's account, game and server. It then
 * overwrites priceText with the session payment's price formatted by PriceFormatter. The
 * constructor sets gameId and serverId before start(). A failed request throws ServerException
 * before the price is touched.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayDetailRequest;
import com.netease.mpay.server.response.PayDetailResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PriceFormatter;

public class PayDetailTask extends BaseTask2
{
	private String gameId;
	private String serverId;

	public PayDetailTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, final TaskCallback callback)
	{
		super(activity, app_id, serverUrl, callback);
		this.gameId = gameId;
		this.serverId = serverId;

		super.start();
	}

	@Override
	protected PayDetailResponse doTask(TaskSession taskSession) throws ServerException
	{
		ServerCaller caller = new ServerCaller(activity, appInfo, serverUrl);
		PayDetailRequest request = new PayDetailRequest(appInfo, taskSession.getAccount().id, gameId, serverId);
		PayDetailResponse response = caller.request(request);
		// The shown price is always taken from the local payment, whatever the server sent.
		response.priceText = PriceFormatter.format(taskSession.getPayment().price);
		return response;
	}
}
