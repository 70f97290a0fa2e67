/*
 * Receives the steps of PayChannelNonQRFragment's QR code load: the fetched image link, then the
 * loaded bitmap or a load error. The link is loaded into an image at the size kept here; once the
 * image is shown, the fragment's pay listener gets the channel. An error goes to the pay listener
 * with answers that either end the fragment's payment with a result code or start the load over.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQrTask;

/**
 * The QR code load of PayChannelNonQRFragment: the fetched link is loaded at the same size, the
 * shown image hands the channel to the checkstand, and a failure is answered by the user.
 */
class QrCallback implements PayQrTask.PayQrCodeListener {
    final PayChannelNonQRFragment fragment;
    final int size;

    QrCallback(PayChannelNonQRFragment fragment, int size) {
        this.fragment = fragment;
        this.size = size;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        fragment.qrProgress.setVisibility(View.GONE);
        fragment.qrCodeImage.setImageBitmap(bitmap);
        fragment.qrCodeImage.setVisibility(View.VISIBLE);
        fragment.payListener.onPay(fragment.payChannel);
    }

    @Override
    public void onSuccess(String imageUrl) {
        fragment.loadQrCode(imageUrl, size);
    }

    @Override
    public void onBitmapError(TaskCallback.TaskErrorCode errorCode, final String message) {
        fragment.payListener.onError(errorCode, message, true, new PayBaseActivity.PayActionListener() {
            @Override
            public void onError() {
                // Each answer but retry passes the failure message with its code: 1 here, 3 for
                // logout, 4 for cancel.
                fragment.payCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
            }

            @Override
            public void onRetry() {
                // Loads again with no link, at the size kept from the first load.
                fragment.loadQrCode(null, size);
            }

            @Override
            public void onCancel() {
                fragment.payCallback.onResult(4, PaymentResult.USER_CANCEL, message);
            }

            @Override
            public void onLogout() {
                fragment.payCallback.onResult(3, PaymentResult.USER_LOGOUT, message);
            }
        });
    }
}
