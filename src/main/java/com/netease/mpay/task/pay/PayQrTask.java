/*
 * Produces a QR code bitmap for a payment and reports it to a PayQrCodeListener. If no image URL
 * was given, doTask first gets one from the server with AlipayQrRequest, built from codeContent,
 * and keeps it in imageUrl. It then loads a square bitmap from the session's ImageStore.
 * handleResult replaces whatever callback it receives with one that routes success and errors
 * to the listener. Nothing runs until startLoading is called, which returns this for chaining.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.server.ServerCaller;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.AlipayQrRequest;
import com.netease.mpay.server.response.AlipayQrResponse;
import com.netease.mpay.storage.store.ImageStore;
import com.netease.mpay.task.core.BaseTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class PayQrTask extends BaseTask2
{
	private String gameId;
	private String serverId;
	private String codeContent;
	/**
	 * If this starts empty, doTask overwrites it with the fetched URL, so a later onSuccess
	 * reports that URL.
	 */
	private String imageUrl;
	private int imageSize;
	private PayQrCodeListener listener;

	public interface PayQrCodeListener
	{
		void onBitmapLoaded(Bitmap bitmap);

		void onBitmapError(TaskCallback.TaskErrorCode errorCode, String errorDesc);

		void onSuccess(String imageUrl);
	}

	public PayQrTask(Activity activity, String app_id, String serverUrl, String gameId, String serverId, String codeContent, String imageUrl, int imageSize, PayQrCodeListener listener)
	{
		super(activity, app_id, serverUrl, null);

		this.gameId = gameId;
		this.serverId = serverId;
		this.codeContent = codeContent;
		this.imageUrl = imageUrl;
		this.imageSize = imageSize;
		this.listener = listener;
	}

	public PayQrTask startLoading()
	{
		super.start();
		return this;
	}

	@Override
	protected Bitmap doTask(TaskSession taskSession) throws ServerException
	{
		if (TextUtils.isEmpty(imageUrl))
		{
			ServerCaller caller = new ServerCaller(activity, appInfo, serverUrl);
			AlipayQrRequest request = new AlipayQrRequest(appInfo, taskSession.getAccount().id, gameId, serverId, codeContent);
			// Because the URL is stored, a later run on the same instance skips this request.
			this.imageUrl = caller.<AlipayQrResponse>request(request).url;
		}

		ImageStore store = taskSession.storage.getStore();

		// imageSize serves as both width and height, so 300 asks for a 300 by 300 bitmap.
		return store.loadBitmap(imageUrl, imageSize, imageSize, false, true);
	}

	@Override
	protected void handleResult(TaskResult runner, TaskCallback callback)
	{
		// The callback argument is not used; this adapter goes to super in its place, which is why
		// the constructor passes null.
		super.handleResult(runner, new TaskCallback()
		{
			public void dispatchBitmap(Bitmap bitmap)
			{
				if (listener == null)
				{
					return;
				}
				// without a bitmap the listener still gets the image url
				if (bitmap == null)
				{
					listener.onSuccess(imageUrl);
				}
				else
				{
					listener.onBitmapLoaded(bitmap);
				}
			}

			@Override
			public void onSuccess(Object object)
			{
				this.dispatchBitmap((Bitmap) object);
			}

			@Override
			public void onError(TaskErrorCode error, String errorDesc)
			{
				if (listener != null)
				{
					listener.onBitmapError(error, errorDesc);
				}
			}
		});
	}
}
