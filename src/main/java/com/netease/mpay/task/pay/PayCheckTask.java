/*
 * Checks whether paying is allowed and, when it is not, fetches a check result, reporting to a
 * PayCheckListener instead of a raw TaskCallback. doTask first sends PayAllowedRequest. An allowed
 * reply ends the task with null; otherwise a PayCheckRequest follows on a fresh ServerCaller. The
 * callback built in the constructor turns null into onEmptyResult, a response into onResult, and
 * errors into onCheckError.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayAllowedRequest;
import com.netease.mpay.server.request.pay.PayCheckRequest;
import com.netease.mpay.server.response.PayAllowedResponse;
import com.netease.mpay.server.response.PayResultResponse;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;

public class PayCheckTask extends BaseTask2 {
	private String gameId;
	private String serverId;

	/**
	 * Exactly one of these methods is called per run. A null listener drops all three outcomes
	 * silently.
	 */
	public interface PayCheckListener {
		void onResult(PayResultResponse result);
		void onEmptyResult();
		void onCheckError(TaskCallback.TaskErrorCode errorCode,String errorDesc);
	}

	public PayCheckTask(Activity activity, String app_id, String serverUrl, String gameId,
			String serverId, final PayCheckListener listener) {
		super(activity, app_id, serverUrl,new TaskCallback() {

			public void dispatchResult(PayResultResponse result) {

				if (listener == null) {
					return;
				}

				if (result == null) {
					listener.onEmptyResult();
				} else {
					listener.onResult(result);
				}
			}

			@Override
			public void onSuccess(Object ob) {
				// The cast holds because doTask returns either null or the PayResultResponse from
				// PayCheckRequest.
				dispatchResult((PayResultResponse) ob);			
			}

			@Override
			public void onError(TaskErrorCode error, String errorDesc) {
				if (listener != null) {
					listener.onCheckError(error, errorDesc);
				}
			}
		});
		// The fields are assigned after the callback is built but before start(), so doTask always
		// sees both of them set.
		this.gameId = gameId;
		this.serverId = serverId;

		super.start();
	}

	@Override
	protected PayResultResponse doTask(TaskSession taskSession) throws ServerException {

		String	userId=taskSession.getAccount().id;
		ServerCaller caller=new ServerCaller(activity,appInfo,serverUrl);

		PayAllowedResponse	result=caller.request(new PayAllowedRequest(appInfo,userId,gameId,serverId));

		// no result is delivered when the first request already reports it as allowed
		if(result.allowed)return null;

		caller=new ServerCaller(activity,appInfo,serverUrl);
		return caller.request(new PayCheckRequest(appInfo,userId,gameId,serverId));
	}
	
}
