/*
 * Prepares a payment screen. It takes the order from cachedOrder when one is given, otherwise from
 * a PayPrepareRequest, and wraps it in a PayPrepareResponse. It then fetches a web order URL and
 * loads a width-sized square bitmap from it, plus a height-sized square for the order icon. The
 * image steps are best effort. Unlike its sibling tasks, it uses the userId passed in rather than
 * the session account.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.Logger;
import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayPrepareRequest;
import com.netease.mpay.server.request.web.WebOrderRequest;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrCodePayResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.ImageStore;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayPrepareTask extends BaseTask2
{
	private String userId;
	private int payType;
	private String channelCode;
	private QrCodeInfo cachedOrder;
	private int width;
	private int height;

	public PayPrepareTask(Activity activity, String app_id, String serverUrl, String userId, int payType, String channelCode, QrCodeInfo cachedOrder, int width, int height,
			TaskCallback callback)
	{
		super(activity, app_id, serverUrl, callback);
		this.userId = userId;
		this.payType = payType;
		this.channelCode = channelCode;
		this.cachedOrder = cachedOrder;
		this.width = width;
		this.height = height;

		super.start();
	}

	@Override
	protected QrCodePayResp doTask(TaskSession taskSession) throws ServerException
	{
		ServerCaller caller;

		// A non-null cachedOrder avoids the network call. A ServerException from PayPrepareRequest
		// ends the task before any image is tried.
		QrCodePayResp response = new QrCodePayResp(
				(cachedOrder != null) ? cachedOrder : (caller = new ServerCaller(activity, appInfo, serverUrl)).request(new PayPrepareRequest(appInfo, userId, channelCode, payType)));

		// image loading failures are only logged
		try
		{
			ImageStore store = new AccountStorage(activity, appInfo).getStore();

			// If this lookup throws, neither image is set. If only the icon load fails, webImage
			// stays set, because it is assigned first.
			String url = new ServerCaller(activity, appInfo, serverUrl).requestWeb(new WebOrderRequest(appInfo, userId, channelCode)).url;
			response.qrCodeImage = store.loadBitmap(url, width, width, false, true);
			response.qrCodeIcon = store.loadBitmap(response.qrInfo.iconUrl, height, height, true, true);
		}
		catch (Exception ex)
		{
			Logger.logException(ex);
		}
		return response;
	}
}
