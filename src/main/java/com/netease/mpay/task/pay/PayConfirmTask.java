/*
 * Confirms the order named by orderToken using the account token, and can attach realname info
 * from a second request. execute sends PayConfirmRequest and returns at once if the result is null
 * or failed, or if enableConfirmation was never called. Otherwise it sends a RealnameRequest with
 * default options and copies realname onto the result. The constructor calls start() or
 * startQuietly() depending on startImmediately.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.RealnameRequest;
import com.netease.mpay.server.request.pay.PayConfirmRequest;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.AuthenticatedTask;
import com.netease.mpay.task.core.TaskCallback;

public class PayConfirmTask extends AuthenticatedTask {

	private String orderToken;
	/**
	 * false at construction and set only by enableConfirmation; it is read when execute runs.
	 */
	private boolean needConfirm;

	public PayConfirmTask(Activity activity, String appId, String serverUrl, String orderToken,
			boolean startImmediately,TaskCallback callback) {
		super(activity, appId, serverUrl,callback);
		this.orderToken = orderToken;
		this.needConfirm = false;
		
		if(startImmediately)
		{
			super.start();
		}
		else
		{
			super.startQuietly();
		}
	}

	@Override
	protected PayResultResponse execute(TaskSession taskSession) throws ServerException {

		ServerCaller	caller = new ServerCaller(activity,appInfo,serverUrl);
		PayConfirmRequest request = new PayConfirmRequest(appInfo,taskSession.getAccount().id,account.token,orderToken);
		PayResultResponse result = caller.request(request);

		if(result==null || !result.isSuccess()) {
			return result;
		}

		if (!needConfirm) {
			return result;
		}
		
		caller = new ServerCaller(activity,appInfo,serverUrl);
		RealnameRequest request2 = new RealnameRequest(appInfo,taskSession.getAccount().id,account.uid,account.token,new RealnameRequest.Options());
		RealnameResponse	result2 = caller.request(request2);
		// A null realname response leaves result.realname as the confirm reply set it.
		if(result2!=null) {
			result.realname = result2.realname;
		}
		return result;
	}

	public PayConfirmTask enableConfirmation() {
		this.needConfirm = true;
		return this;
	}

}
