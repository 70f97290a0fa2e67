/*
 * A rounded-corner image view that shows a network image fetched at the view's own pixel size.
 * setImageUrl loads at once if the view already has a size; otherwise it sets a flag so onLayout
 * loads after the first sized layout. Loading first looks in the shared BitmapCache under a key
 * built from URL, width and height. On a miss it shows the default drawable and starts the
 * BitmapDownloader. The download callback posts back through the view's handler. Detaching cancels
 * the download, and re-attaching restarts the load if no bitmap has been shown yet.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.image.BitmapCache;
import com.netease.epay.sdk.base.image.BitmapDownloader;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import epay.image.ImageSize;

/**
 *  Description : 需要加载网络图片的roundcornerimageview
 */
public class NetLoadImageView extends RoundCornerImage {
    private BitmapDownloader.BitmapDownloadListener onLoadImageListener;
    private BitmapDownloader bitmapDownloader;
    private String imageUrl;
    /**
     * Set by setImageUrl when the view has no size yet; consumed and cleared by the next sized
     * onLayout.
     */
    private boolean isNeedLoadAfterSized;
    /**
     * Becomes true once any bitmap is applied, from the cache or a download; onAttachedToWindow
     * skips reloading when it is set.
     */
    private boolean hasLoadedImage = false;
    private int defaultRes;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    BitmapDownloader.BitmapDownloadListener bitmapDownloadListener = new BitmapDownloader.BitmapDownloadListener() {
        @Override
        public void onFailed(String url) {
            LogUtil.e("image load failed:" + url);
            if (onLoadImageListener != null)
                onLoadImageListener.onFailed(url);
        }

        @Override
        public void onSuccess(final String url, final Bitmap bitmap) {
            // Without a handler the view is not attached, so the result is dropped and the
            // external listener is not told of this success.
            if (getHandler() == null)
                return;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Ignores a late result for a URL replaced by a newer setImageUrl call, yet
                    // still forwards it to the external listener.
                    if (bitmap != null && TextUtils.equals(url, imageUrl)) {
                        hasLoadedImage = true;
                        setImageBitmap(bitmap);
                    }
                    if (onLoadImageListener != null)
                        onLoadImageListener.onSuccess(url, bitmap);
                }
            });

        }
    };

    private boolean isSized() {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void loadingImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            loadDefault();
        } else {
            // The size is part of the key, so the same URL shown at 100x100 and 200x200 is cached
            // and fetched as two separate bitmaps.
            String imageKey = EpayBitmapUtil.createImageKey(imageUrl, getWidth(), getHeight());
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(imageKey);
            if (bitmap == null) {
                // The default image stays visible as a placeholder until the download succeeds.
                loadDefault();
                // The downloader is reused; active() is called before start, since
                // onDetachedFromWindow may have cancelled it.
                if (bitmapDownloader == null)
                    bitmapDownloader = new BitmapDownloader(getContext());
                else
                    bitmapDownloader.active();

                bitmapDownloader.start(imageUrl, bitmapDownloadListener, new ImageSize(getWidth(), getHeight()));
            } else {
                hasLoadedImage = true;
                setImageBitmap(bitmap);
            }
        }
    }

    public NetLoadImageView defaultRes(int resId) {
        this.defaultRes = resId;
        return this;
    }

    public void loadDefault() {
        // Zero means no custom placeholder was set, since Android never issues 0 as a resource id.
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        } else {
            setImageResource(R.drawable.epaysdk_image_defualt_gary);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a load that a detach cancelled before any bitmap arrived.
        if (!hasLoadedImage
                && (!TextUtils.isEmpty(imageUrl))
                && isSized()) {
            loadingImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapDownloader != null)
            bitmapDownloader.cancel();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isNeedLoadAfterSized && isSized()) {
            // Cleared before loading so later layout passes do not start the same download again.
            isNeedLoadAfterSized = false;
            loadingImage();
        }
    }

    public NetLoadImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // Before the first layout the width and height are 0, so the load is deferred to onLayout.
        if (getWidth() > 0 && getHeight() > 0) {
            loadingImage();
        } else {
            isNeedLoadAfterSized = true;
        }
        return this;
    }


    public NetLoadImageView setOnLoadImageListener(BitmapDownloader.BitmapDownloadListener bitmapDownloadListener) {
        this.onLoadImageListener = bitmapDownloadListener;
        return this;
    }
}
