/*
 * Receives PayQrTask events for a QrCodePayActivity. A loaded bitmap is put into the QR image
 * view, made visible, and starts result polling. A bitmap error goes to the owner's
 * handleTaskError along with a FailListener that carries the message. The success event opens a
 * retry/cancel dialog whose listeners hold this callback and the message.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayQrTask;

class QrCodeCallback implements PayQrTask.PayQrCodeListener {
    final QrCodePayActivity owner;
    /**
     * Stored as given. QrCodePayActivity passes the QR image size in pixels here.
     */
    final int index;
    QrCodeCallback(QrCodePayActivity o, int _index) {
        owner = o;
        index = _index;
    }
    @Override
    public void onBitmapLoaded(Bitmap qrCode) {
        // The view is looked up again on each load through the owner's activity, so the owner's
        // layout must already be set.
        ImageView imgQrCode = (ImageView)((Activity)owner.activity)
                .findViewById(R.id.netease_mpay__img_qr_code);
        imgQrCode.setImageBitmap(qrCode);
        imgQrCode.setVisibility(View.VISIBLE);
        // Querying starts only after the image is visible; the query goes by the order (no pay id
        // is stored for it).
        owner.queryPayResult(0L);
    }

    @Override
    public void onSuccess(String desc) {
        owner.getAlertDialog().show(ResourceUtils.getString(owner.activity, R.string.netease_mpay__fetch_qrcode_fail),
                ResourceUtils.getString(owner.activity, R.string.netease_mpay__retry), new RetryListener(this, desc),
                ResourceUtils.getString(owner.activity, R.string.netease_mpay__cancel), new CancelListener(this),
                false);
    }

    @Override
    public void onBitmapError(TaskCallback.TaskErrorCode error, String desc) {
        // The FailListener holds this callback and the message, so it can reach the owner and the
        // error text.
        owner.handleTaskError(error, desc, new FailListener(this, desc));
    }
}
