/*
 * Shows a modal progress popup without an icon: optional title and message text, a bar and cursor
 * that follow a 0–100 percentage, and percent and count labels. Callers set init data, and any
 * frame durations, before show, because onCreate reads them once through applySkin, findViews and
 * initAnimations; the views stay null until then. Updates hand each change to View.post so it runs
 * later on the UI thread. Dismissal broadcasts an intent and releases the to-game listener held by
 * ListenerUtils.
 */
package netease.permission.sdk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.R;
import netease.permission.sdk.ProgressBarAnimations;
import netease.permission.sdk.dialog.UIOneBtnPermissionDialog;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.ToGameListener;
import netease.permission.sdk.dialog.callback.UIDialogListener;
import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LogUtils;
import netease.permission.sdk.utils.LayoutDirectionUtils;

public class TextProgressDialog extends Dialog implements ProgressbarApi {

    // 头部内容区域
    private RelativeLayout contentLayout;

    // 标题
    private TextView titleView;
    private TextView messageView;

    // 进度区域
    private ImageView backgroundView;
    private ImageView secondBarView;
    private ImageView cursorView;
    private FrameLayout secondProgressLayout;
    private TextView leftPercentView;
    private TextView rightPercentView;

    private String title;
    private String message;
    private int totalNum;

    private AnimationDrawable barAnimation;
    private AnimationDrawable iconAnimation;

    private int[] barDurations;
    /**
     * Defaults to eight entries of 100 for the cursor animation; the setter rejects null, so this
     * field stays non-null.
     */
    private int[] iconDurations = new int[]{100, 100, 100, 100, 100, 100, 100, 100};

    /**
     * Decides only onBackPressed; onCreate forces the platform's own cancel flag off.
     */
    private boolean cancelable = false; // 默认外部不可取消
    /**
     * Only the most recent one-button dialog, because each exception call overwrites it.
     */
    private UIOneBtnPermissionDialog oneBtnDialog;

    public TextProgressDialog(Context context) {
        super(context);
    }

    public TextProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Filled width in pixels: a background 480 wide at progress 25 gives 480*25*1.0/100 = 120.0,
     * and an unmeasured background gives 0.
     */
    private double computeProgressWidth(int progress) {
        return backgroundView.getWidth() * progress * 1.0 / 100;
    }

    /**
     * Called from findViews during onCreate; a null barDurations selects the default bar
     * animation.
     */
    private void initAnimations() {
        if (barDurations != null) {
            barAnimation = ProgressBarAnimations.createMiddleAnimationWithDurations(getContext(),
                    secondBarView, barDurations);
        } else {
            barAnimation = ProgressBarAnimations.createMiddleAnimation(getContext(),
                    secondBarView);
        }

        if (iconDurations != null) {
            iconAnimation = ProgressBarAnimations.createOnAnimationWithDurations(getContext(),
                    cursorView, iconDurations);
        } else {
            iconAnimation = ProgressBarAnimations.createOnAnimation(getContext(), cursorView);
        }
    }


    /**
     * Timestamp for hadStopped, using the pattern shown with the default locale and time zone.
     */
    private String currentTimeString() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * findViews must run first, because the skin calls style the views it assigns.
     */
    private void applySkin() {
        findViews();

        SkinManager.getInstance().applyTypeface(contentLayout);

        SkinManager.getInstance().setPermissionTextColors(getContext(), titleView, messageView,
                leftPercentView, rightPercentView);

        SkinManager.getInstance().setProgressBarUnder(getContext(),
                backgroundView, secondBarView, cursorView);

        SkinManager.getInstance().setPopupBackground(getContext(), contentLayout);
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.netease_uikit_sdk__progress_content);

        titleView = (TextView) findViewById(R.id.netease_uikit_sdk__progress_title);
        messageView = (TextView) findViewById(R.id.netease_uikit_sdk__progress_message);

        backgroundView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_background);
        secondBarView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_second_bar);
        cursorView = (ImageView) findViewById(R.id.netease_uikit_sdk__progress_cursor);

        leftPercentView = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress2_left_percent);
        rightPercentView = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_progress2_right_percent);
        secondProgressLayout = (FrameLayout) findViewById(R.id.netease_uikit_sdk__progress_second);

        // Hidden until the first update, so an empty bar never shows before progress arrives.
        secondProgressLayout.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.INVISIBLE);
        } else {
            messageView.setText(message);
        }

        if (TextUtils.isEmpty(title)) {
            // An empty title becomes INVISIBLE and keeps its space, like the message.
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(title);
        }

        initAnimations();
    }

    /**
     * A plain intent with only the action string, sent through the dialog's context before the
     * window closes.
     */
    private void sendDismissBroadcast() {
        Intent intent = new Intent("netease.permission.sdk.broadcast.dismiss");
        getContext().sendBroadcast(intent);
    }

    public void callDismiss() {
        dismiss();
    }

    @Override
    public void dismiss() {
        sendDismissBroadcast();

        // Releases only when the static listener is set; the progress update listener is not
        // released on this path.
        if (ListenerUtils.toGameListener != null) {
            ListenerUtils.getInstance().releaseToGameListener();
        }

        super.dismiss();
    }

    public void dismissUIOneBtnPermissionDialog() {
        if (oneBtnDialog != null) {
            oneBtnDialog.dismiss();
        }
    }

    /**
     * Builds and shows a new one-button dialog above this one; the setters run after show, and the
     * new reference replaces oneBtnDialog.
     */
    public void exceptionThenExit(String msg, String btnText, UIDialogListener callback) {
        oneBtnDialog = new UIOneBtnPermissionDialog(getContext());
        oneBtnDialog.show();
        oneBtnDialog.setMessageText(msg);
        oneBtnDialog.setButtonText(btnText);
        oneBtnDialog.setCallback(callback);
    }

    /**
     * Same body as exceptionThenExit; the callback alone decides what the button does.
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
        totalNum = data.totalNum;
    }

    @Override
    public void onBackPressed() {
        // A back press does nothing unless setDialogCancelable(true) was called.
        if (cancelable) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 对话框背景设为透明
            getWindow().setBackgroundDrawable(new ColorDrawable(0));

            setContentView(R.layout.netease_uikit_sdk__text_progress);
            applySkin();
            setCancelable(false);
        } catch (Exception e) {
            // Failures are reported as text and the dialog stays shown, so fields not yet assigned
            // stay null.
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    public void setContent(String content) {
        // Overrides the INVISIBLE state set for an empty initial message.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(content);
    }

    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDurationsPBAnimation(int[] durations) {
        // A null array or one under 8 entries is ignored and the old value stays; an accepted
        // array is stored by reference.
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

    public void setTitle(String title) {
        // Undoes the INVISIBLE state set for an empty initial title.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setToGameListener(ToGameListener listener) {
        ListenerUtils.getInstance().setToGameListener(listener);
    }

    @Override
    public void update(final int progress, String msg) {

    }

    /**
     * Posts runnables that show the bar, write the "N%" label, set the filled width, move the
     * cursor and hide the count label. The try covers only the posting, not the runnables when
     * they run later.
     */
    @Override
    public void update(final int progress) {
        LogUtils.debug("TextProgressDialog" + String.format(Locale.US, "update(%d)", progress), new Object[0]);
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
                    leftPercentView.setText(progress + "%");
                }
            });

            secondBarView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                            secondProgressLayout.getLayoutParams();
                    // Truncated toward zero, so 120.7 becomes 120.
                    lp.width = (int) computeProgressWidth(progress);
                    LogUtils.debug("TextProgressDialog" + String.format(Locale.US, "second progress width (%d)", lp.width),
                            new Object[0]);
                }
            });

            cursorView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                            cursorView.getLayoutParams();
                    // The cursor offset is the filled width plus margin_5 in pixels; RTL layouts
                    // use the right margin, so the cursor advances from the right edge.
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

            // The animations stop only at 100 or more, and only when onCreate built both.
            if (progress >= 100 && barAnimation != null
                    && iconAnimation != null) {
                barAnimation.stop();
                iconAnimation.stop();
            }
        } catch (Exception e) {
            ListenerUtils.getInstance().onException(e.toString());
        }
    }

    /**
     * Also shows current/total built by string concatenation, so current 3 and total 12 give
     * "3/12". There is no try here, so a failure while posting reaches the caller.
     */
    @Override
    public void update(final int progress, final int current, final int total) {
        LogUtils.debug("TextProgressDialog" + String.format(Locale.US, "update(%d, %d, %d)", progress, current, total),
                new Object[0]);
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
                // updateSuccess fires once for each posted label runnable, after the text is set
                // on the UI thread.
                ListenerUtils.getInstance().updateSuccess();
            }
        });

        rightPercentView.post(new Runnable() {
            @Override
            public void run() {
                rightPercentView.setVisibility(View.VISIBLE);
                rightPercentView.setText(current + "/" + total);
            }
        });

        secondBarView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        secondProgressLayout.getLayoutParams();
                lp.width = (int) computeProgressWidth(progress);
                LogUtils.debug("TextProgressDialog" + String.format(Locale.US, "second progress width (%d)", lp.width),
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
            // At completion this also reports a timestamp and the localized stopped text; every
            // call at 100 or more repeats it.
            ListenerUtils.getInstance().hadStopped(currentTimeString(),
                    getContext().getString(R.string.netease_permission_sdk__had_stopped_callback_text));
        }
    }
}
