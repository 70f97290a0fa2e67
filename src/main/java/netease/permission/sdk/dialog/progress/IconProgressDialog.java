/*
 * Shows a modal progress popup with an app icon, an optional title and message, a bar and cursor
 * that follow a 0–100 percentage, and optional percent and count labels. Callers set data with
 * init, and any frame durations, before the dialog is shown, because onCreate reads them once
 * through applySkin, findViews and initAnimations. The view fields stay null until then, so
 * setTitle, setContent, setIcon and the update methods need a created dialog. Each update hands
 * its view changes to View.post, so they run later on the UI thread. Dismissal broadcasts an
 * intent and releases listeners held by ListenerUtils.
 */
package netease.permission.sdk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.R;
import netease.permission.sdk.ProgressBarAnimations;
import netease.permission.sdk.UIUtils;
import netease.permission.sdk.dialog.UIOneBtnPermissionDialog;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.ToGameListener;
import netease.permission.sdk.dialog.callback.UIDialogListener;
import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LogUtils;
import netease.permission.sdk.utils.LayoutDirectionUtils;

public class IconProgressDialog extends Dialog implements ProgressbarApi {


    // 头部内容区域
    private RelativeLayout contentLayout;

    // 标题
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;

    // 进度区域
    private ImageView backgroundView;
    /**
     * Animated frame inside secondProgressLayout; update applies the filled width to that layout,
     * not to this view.
     */
    private ImageView secondBarView;
    /**
     * Cursor image whose start margin update moves to the end of the filled part.
     */
    private ImageView cursorView;
    /**
     * Container for the filled part: findViews hides it, the first update shows it, and its width
     * is set as a percentage of backgroundView's width.
     */
    private FrameLayout secondProgressLayout;
    private TextView leftPercentView;
    private TextView rightPercentView;

    /**
     * Title, message and icon URL are copied from ProgressData in init and read only in findViews,
     * so changes after onCreate need setTitle, setContent or setIcon.
     */
    private String title;
    private String message;
    private String picUrl;   // app icon图片url

    private AnimationDrawable barAnimation;
    private AnimationDrawable iconAnimation;
    /**
     * Stays null until setDurationsPBAnimation accepts an array; while null, initAnimations builds
     * the default bar animation.
     */
    private int[] barDurations;
    /**
     * Defaults to eight entries of 100 for the cursor animation; the setter rejects null, so this
     * field stays non-null.
     */
    private int[] iconDurations = new int[]{100, 100, 100, 100, 100, 100, 100, 100};
    /**
     * Governs only onBackPressed; onCreate forces the platform's own cancel flag off.
     */
    private boolean dialogCancelable = false; // 默认外部不可取消
    /**
     * Holds only the most recent one-button dialog, because each exception call replaces it.
     */
    private UIOneBtnPermissionDialog oneBtnDialog;

    public IconProgressDialog(Context context) {
        super(context);
    }

    public IconProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public IconProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Filled width in pixels for a 0–100 progress. A background 600 wide at progress 45 gives
     * 600*45 = 27000, and 27000*1.0/100 = 270.0. Before layout getWidth returns 0, so the result
     * is 0, and progress above 100 exceeds the background width.
     */
    private double computeProgressWidth(int progress) {
        return backgroundView.getWidth() * progress * 1.0 / 100;
    }

    /**
     * Builds both frame animations on their views; it runs at the end of findViews, so durations
     * set after onCreate have no effect.
     */
    private void initAnimations() {
        if (barDurations != null) {
            barAnimation = ProgressBarAnimations.createMiddleAnimationWithDurations(getContext(), secondBarView, barDurations);
        } else {
            barAnimation = ProgressBarAnimations.createMiddleAnimation(getContext(), secondBarView);
        }

        if (iconDurations != null) {
            iconAnimation = ProgressBarAnimations.createOnAnimationWithDurations(getContext(), cursorView, iconDurations);
        } else {
            iconAnimation = ProgressBarAnimations.createOnAnimation(getContext(), cursorView);
        }
    }

    /**
     * Timestamp passed to hadStopped, formatted with the pattern shown in the default locale and
     * time zone; a new formatter is made on each call.
     */
    private String currentTimeString() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * The views are looked up first because every SkinManager call below styles them; after that
     * it applies the typeface, text colors, bar images and popup background.
     */
    private void applySkin() {
        findViews();

        SkinManager.getInstance().applyTypeface(contentLayout);
        SkinManager.getInstance().setPermissionTextColors(getContext(), titleView, messageView, leftPercentView, rightPercentView);
        SkinManager.getInstance().setProgressBarUnder(getContext(),
                backgroundView, secondBarView, cursorView);
        SkinManager.getInstance().setPopupBackground(getContext(), contentLayout);
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.netease_uikit_sdk__progress_content);

        iconView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_icon);
        titleView = (TextView) findViewById(R.id.netease_uikit_sdk__progress_title);
        messageView = (TextView) findViewById(R.id.netease_uikit_sdk__progress_message);

        backgroundView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_background);
        secondBarView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_second_bar);
        cursorView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_cursor);

        leftPercentView = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress1_left_percent);
        rightPercentView = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress1_right_percent);
        secondProgressLayout = (FrameLayout) findViewById(R.id.netease_uikit_sdk__progress_second);

        // Hidden until the first update makes it visible, so no empty bar shows before progress
        // arrives.
        secondProgressLayout.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(message)) {
            // INVISIBLE keeps the message's space in the layout.
            messageView.setVisibility(View.INVISIBLE);
        } else {
            messageView.setText(message);
        }

        if (TextUtils.isEmpty(title)) {
            // GONE removes the title's space, unlike the message above.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        RequestBuilder<Drawable> builder;
        // With a URL, the skin's app icon is the placeholder while loading and the image on error;
        // without a URL, that icon is loaded directly.
        if (picUrl != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(SkinManager.getInstance().getAppIconDrawable(getContext()))
                    .error(SkinManager.getInstance().getAppIconDrawable(getContext()));
            builder = Glide.with(getContext()).load(picUrl).apply(requestOptions);
        } else {
            builder = Glide.with(getContext())
                    .load(SkinManager.getInstance().getAppIconDrawable(getContext()));
        }
        builder.into(iconView);

        // Must follow the lookups above, since the animations target secondBarView and cursorView.
        initAnimations();
    }

    public void callDismiss() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The broadcast goes out before the window is removed, on every dismiss path, including
        // callDismiss and a cancelable back press.
        sendBroadcast();

        if (ListenerUtils.toGameListener != null) {
            ListenerUtils.getInstance().releaseToGameListener();
        }
        super.dismiss();
        // Released after super.dismiss, whereas the to-game listener is released before it and
        // only when the static field is set.
        ListenerUtils.getInstance().releaseProgressUpdateListener();
    }

    public void dismissUIOneBtnPermissionDialog() {
        if (oneBtnDialog != null) {
            oneBtnDialog.dismiss();
        }
    }

    /**
     * Builds and shows a new one-button dialog over this one; show runs before the setters, and
     * the new instance replaces oneBtnDialog.
     */
    public void exceptionThenExit(String msg, String btnText, UIDialogListener callback) {
        oneBtnDialog = new UIOneBtnPermissionDialog(getContext());
        oneBtnDialog.show();
        oneBtnDialog.setMessageText(msg);
        oneBtnDialog.setButtonText(btnText);
        oneBtnDialog.setCallback(callback);
    }

    /**
     * Same body as exceptionThenExit; what the button does comes only from the callback passed in.
     */
    public void exceptionThenRetry(String msg, String btnText, UIDialogListener callback) {
        oneBtnDialog = new UIOneBtnPermissionDialog(getContext());
        oneBtnDialog.show();
        oneBtnDialog.setMessageText(msg);
        oneBtnDialog.setButtonText(btnText);
        oneBtnDialog.setCallback(callback);
    }

    @Override
    public void init(ProgressData data) {
        title = data.title;
        message = data.message;
        picUrl = data.picUrl;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless setDialogCancelable(true) was called, because
        // setCancelable(false) in onCreate stops the platform from cancelling on its own.
        if (dialogCancelable) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The no-title request must precede setContentView, as the platform requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 对话框背景设为透明
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            setContentView(R.layout.netease_uikit_sdk__icon_progress);
            applySkin();
            setCancelable(false);
        } catch (Exception e) {
            // Any failure is reported as text through ListenerUtils and the dialog is not closed,
            // so view fields not yet assigned stay null.
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    public void sendBroadcast() {
        // A plain intent with only this action and no extras, sent through the dialog's context.
        Intent intent = new Intent("netease.permission.sdk.broadcast.dismiss");
        getContext().sendBroadcast(intent);
    }

    public void setContent(String content) {
        // Forces the message visible, undoing the INVISIBLE state that findViews sets for an empty
        // message.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(content);
    }

    public void setDialogCancelable(boolean cancelable) {
        dialogCancelable = cancelable;
    }

    public void setDurationsPBAnimation(int[] durations) {
        // A null array or one shorter than 8 is ignored and the previous value stays; a longer
        // array is stored by reference as given.
        if (durations == null || durations.length < 8) {
            return;
        }
        barDurations = durations;
    }

    public void setDurationsPBIconAnimation(int[] durations) {
        if (durations == null || durations.length < 8) {
            return;
        }
        iconDurations = durations;
    }

    /**
     * All three setIcon variants share these options: center crop, circle crop, rounded corners of
     * 9 dp converted to pixels, the skin app icon as placeholder and error image, high priority
     * and no disk cache.
     */
    public void setIcon(Bitmap bitmap) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .error(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .transform(new RoundedCorners((int) UIUtils.dipToPixels(getContext(), 9)));

        Glide.with(getContext())
                .load(bitmap)
                .apply(options)
                .into(iconView);
    }

    public void setIcon(Drawable drawable) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .error(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .transform(new RoundedCorners((int) UIUtils.dipToPixels(getContext(), 9)));

        Glide.with(getContext())
                .load(drawable)
                .apply(options)
                .into(iconView);
    }

    public void setIcon(String path) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .error(SkinManager.getInstance().getAppIconDrawable(getContext()))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .transform(new RoundedCorners((int) UIUtils.dipToPixels(getContext(), 9)));

        Glide.with(getContext())
                .load(path)
                .load(path)
                .apply(options)
                .into(iconView);
    }

    /**
     * Forces the title visible, undoing the GONE that findViews sets when no title was given.
     */
    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * The listener is kept in ListenerUtils, not in this dialog, and dismiss releases it.
     */
    public void setToGameListener(ToGameListener listener) {
        ListenerUtils.getInstance().setToGameListener(listener);
    }

    @Override
    public void update(int progress, String msg) {

    }

    /**
     * Posts five runnables: show the bar, write the "N%" label, size the filled layout, move the
     * cursor and hide the count label. The stop check at the end runs at once, before any of them.
     */
    @Override
    public void update(final int progress) {
        LogUtils.debug("IconProgressDialog" + String.format(Locale.US, "update(%d)", progress), new Object[0]);
        secondProgressLayout.post(new Runnable() {
            @Override
            public void run() {
                secondProgressLayout.setVisibility(View.VISIBLE);
            }
        });

        leftPercentView.post(new Runnable() {
            @Override
            public void run() {
                leftPercentView.setText(progress + "%");
            }
        });

        secondBarView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        secondProgressLayout.getLayoutParams();
                // The width is truncated to int, so 270.9 becomes 270.
                lp.width = (int) computeProgressWidth(progress);
                LogUtils.debug("IconProgressDialog" + String.format(Locale.US, "second progress width (%d)", lp.width),
                        new Object[0]);
            }
        });

        cursorView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        cursorView.getLayoutParams();
                // The cursor offset is the filled width plus the margin_5 dimension, so at
                // progress 0 it sits at that margin; RTL layouts use the right margin so the
                // cursor advances from the right.
                int margin = (int) (computeProgressWidth(progress) + getContext().getResources()
                        .getDimension(R.dimen.netease_uikit_sdk__margin_5));
                if (LayoutDirectionUtils.isRtl(getContext())) {
                    lp.rightMargin = margin;
                } else {
                    lp.leftMargin = margin;
                }
            }
        });

        rightPercentView.post(new Runnable() {
            @Override
            public void run() {
                rightPercentView.setVisibility(View.GONE);
            }
        });

        // Both animations stop only at 100 or more, and only when onCreate built both.
        if (progress >= 100 && barAnimation != null
                && iconAnimation != null) {
            barAnimation.stop();
            iconAnimation.stop();
        }
    }

    /**
     * Same steps as update(int) plus the count label, inside a try that reports exceptions thrown
     * while posting; exceptions inside the runnables happen later and are not caught here.
     */
    @Override
    public void update(final int progress, final int current, final int total) {
        LogUtils.debug("IconProgressDialog" + String.format(Locale.US, "update(%d, %d, %d)", progress, current, total),
                new Object[0]);
        try {
            secondProgressLayout.post(new Runnable() {
                @Override
                public void run() {
                    secondProgressLayout.setVisibility(View.VISIBLE);
                }
            });

            leftPercentView.post(new Runnable() {
                @Override
                public void run() {
                    // Locale.US keeps ASCII digits: progress 45, current 9 and total 20 show "45%"
                    // and "9/20".
                    leftPercentView.setText(String.format(Locale.US, "%d%%", progress));
                }
            });

            rightPercentView.post(new Runnable() {
                @Override
                public void run() {
                    rightPercentView.setVisibility(View.VISIBLE);
                    rightPercentView.setText(String.format(Locale.US, "%d/%d", current, total));
                }
            });

            secondBarView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                            secondProgressLayout.getLayoutParams();
                    lp.width = (int) computeProgressWidth(progress);
                    LogUtils.debug("IconProgressDialog" + String.format(Locale.US, "second progress width (%d)", lp.width),
                            new Object[0]);
                }
            });

            cursorView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                            cursorView.getLayoutParams();
                    int margin = (int) (computeProgressWidth(progress) + getContext().getResources()
                            .getDimension(R.dimen.netease_uikit_sdk__margin_5));
                    if (LayoutDirectionUtils.isRtl(getContext())) {
                        lp.rightMargin = margin;
                    } else {
                        lp.leftMargin = margin;
                    }
                }
            });

            if (progress >= 100 && barAnimation != null
                    && iconAnimation != null) {
                barAnimation.stop();
                iconAnimation.stop();
                // At completion this also sends ListenerUtils a timestamp and the localized
                // stopped text; every call at 100 or more repeats it.
                ListenerUtils.getInstance().hadStopped(currentTimeString(),
                        getContext().getString(R.string.netease_permission_sdk__had_stopped_callback_text));
            }
        } catch (Exception e) {
            ListenerUtils.getInstance().onException(e.toString());
        }
    }
}
