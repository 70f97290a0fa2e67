/*
 * Creates an order for a pay channel. ChannelOrderRequest carries the account, game, server, the
 * optional epay account and password, and the landscape orientation, and priceText is filled only
 * when the response reports success. The credentials stay null unless applyChannel or
 * applyEpayCredentials sets them. They are read only when doTask builds the request.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.ChannelOrderRequest;
import com.netease.mpay.server.response.ChannelOrderResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PriceFormatter;
import com.netease.mpay.widget.ViewUtils;

public class PayChannelOrderTask extends BaseTask2 {
	private String gameId;
	private String serverId;
	private String epayAccount;
	private String epayPassword;

	public PayChannelOrderTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, TaskCallback callback) {
		super(activity, app_id, serverUrl,callback);

		this.gameId = gameId;
		this.serverId = serverId;
		
		super.start();
	}

	@Override
	protected ChannelOrderResponse doTask(TaskSession taskSession) throws ServerException {

		ServerCaller		caller=new ServerCaller(activity,appInfo,serverUrl);
		ChannelOrderRequest	request=new ChannelOrderRequest(appInfo,taskSession.getAccount().id,gameId,serverId,epayAccount,epayPassword, ViewUtils.isLandscape(activity));
		ChannelOrderResponse	result=caller.request(request);

		// A failed response is returned as well, just without priceText.
		if(result.isSuccess()) {
			result.priceText = PriceFormatter.format(taskSession.getPayment().price);
		}
		return result;
	}

	/**
	 * The password comes first and the account second, the reverse of the order in which the
	 * request takes them. Returns this so calls can be chained.
	 */
	public PayChannelOrderTask applyEpayCredentials(String password, String account) {
		this.epayPassword = password;
		this.epayAccount = account;
		return this;
	}

	/**
	 * Only a MockedEpayChannel supplies credentials, taken from its epayInfo. Any other channel,
	 * including null, leaves the fields as they were.
	 */
	public PayChannelOrderTask applyChannel(OrderInit.PayChannel channel) {
		if (channel instanceof OrderInit.MockedEpayChannel) {
			OrderInit.MockedEpayChannel epayChannel = (OrderInit.MockedEpayChannel) channel;
			OrderInit.EpayInfo epayInfo = epayChannel.epayInfo;
			applyEpayCredentials(epayInfo.password, epayInfo.account);
		}
		return this;
	}
}
