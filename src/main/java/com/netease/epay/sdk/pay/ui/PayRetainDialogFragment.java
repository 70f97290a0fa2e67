/*
 * Shows a retention dialog when the user tries to leave a payment, offering either a
 * server-supplied retention offer or local text. showPayRetainDialogFragment either shows it at
 * once or first fetches a RetainDiscountInfo into a static field. The callback is also static, set
 * by newInstance. onCreateView reads the arguments, picks a layout and lets initMsg choose between
 * the server offer view and promotion, long-time or countdown text. The countdown timer rewrites
 * the message every second and dismisses the dialog at zero; onDismiss cancels it. Clicks on
 * either button send a tracking event and then clear both static fields.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.image.BitmapDownloader;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.biz.RetainGuidePopActionTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.RetainGuidePopTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.RetainDiscountInfo;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.GetOrderRetentionCouponBiz;

import java.util.concurrent.TimeUnit;

public class PayRetainDialogFragment extends SdkFragment implements View.OnClickListener {
    private static final String KEY_NEED_DISCOUNT = "needDiscount";
    private static final String KEY_TICK_COUNT = "tickCount";

    private TextView tvTitle;

    private Button btnLeft;
    private Button btnRight;

    /**
     * Read from the arguments in onCreateView; only together with a non-null static
     * retainDiscountInfo does it select the server offer view.
     */
    private boolean needDiscount;
    /**
     * Remaining seconds: above one hour a fixed text is shown, otherwise a countdown that starts
     * from this many seconds.
     */
    private long tickCount;

    /**
     * Static and shared by all instances: newInstance sets it, and onClick sets it back to null.
     */
    private static Callback callback;
    /**
     * Static and set only by a successful fetch in showPayRetainDialogFragment, before the
     * fragment is created, so its onCreateView can read it; onClick clears it.
     */
    private static RetainDiscountInfo retainDiscountInfo;

    private CountDownTimer tickCountDownTimer;

    /**
     * Tracking label written only by initNormalMsg; on the server offer path it keeps its default
     * of null when click events are sent.
     */
    private String retainType;

    private TextView tvMsg;

    /**
     * The callback goes into a static field, while the Bundle carries only the flag and the
     * seconds.
     */
    private static PayRetainDialogFragment newInstance(Callback cb, boolean needDiscount, long tickCount) {
        PayRetainDialogFragment.callback = cb;
        PayRetainDialogFragment frag = new PayRetainDialogFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(KEY_NEED_DISCOUNT, needDiscount);
        arg.putLong(KEY_TICK_COUNT, tickCount);
        frag.setArguments(arg);
        return frag;
    }


    /**
     * Without a discount the dialog is shown at once. With one, the activity is cast to
     * PayingActivity and a coupon fetch runs first. A parse failure shows the plain dialog.
     * Success with non-null data shows the dialog with needDiscount taken from data.isValid().
     * Null data shows nothing.
     */
    public static void showPayRetainDialogFragment(FragmentActivity activity, Callback cb, boolean needDiscount, long tickCount) {
        if (!needDiscount) {
            LogicUtil.showFragmentKeepAll(newInstance(cb, false, tickCount), "retainDialog", activity);
        } else {
            GetOrderRetentionCouponBiz getOrderRetentionCouponBiz = new GetOrderRetentionCouponBiz(((PayingActivity) activity));
            getOrderRetentionCouponBiz.refreshHomeData(new NetCallback<RetainDiscountInfo>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse bizResponse) {
                    LogicUtil.showFragmentKeepAll(newInstance(cb, false, tickCount), "retainDialog", activity);
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, RetainDiscountInfo data) {
                    if (data != null) {
                        retainDiscountInfo = data;
                        LogicUtil.showFragmentKeepAll(newInstance(cb, retainDiscountInfo.isValid(), tickCount), "retainDialog", activity);
                    }
                }
            });
        }
    }


    /**
     * 是否有订单级别的优惠券文案
     *
     * @return 优惠券金额与描述都不为空
     */
    private boolean hasDiscountMsg() {
        //订单级别优惠券文案优先，其次走倒计时/1小时逻辑
        return !TextUtils.isEmpty(BaseData.retentionCouponAmount) && !TextUtils.isEmpty(BaseData.retentionCouponDesc);
    }

    /**
     * Example: 3600 seconds is not greater than 3600, so exactly one hour gets the countdown,
     * while 3601 gets the long-time text.
     */
    private boolean hasLongRemainTime() {
        //剩余时间 > 1 小时
        return tickCount > TimeUnit.HOURS.toSeconds(1);
    }

    private boolean hasRetentionCoupon() {
        //挽留优惠券逻辑
        return needDiscount && retainDiscountInfo != null;
    }

    /**
     * popType selects one of three bodies; any other value shows no body, but the title and button
     * texts below are still applied when non-empty.
     */
    private void showDiscountView(View buttonLayout) {
        if ("TEXT".equals(retainDiscountInfo.popType)) {
            showCouponMsg(buttonLayout, retainDiscountInfo.popText);
        } else if ("COUPON".equals(retainDiscountInfo.popType)) {
            showDiscountMsg(buttonLayout, retainDiscountInfo.retentionCouponAmount, retainDiscountInfo.retentionCouponText, retainDiscountInfo.hasAmountSymbol());
        } else if ("PICTURE".equals(retainDiscountInfo.popType)) {
            showCouponImg(buttonLayout);
        }
        if (!TextUtils.isEmpty(retainDiscountInfo.popTitle)) {
            tvTitle.setText(retainDiscountInfo.popTitle);
        }
        if (!TextUtils.isEmpty(retainDiscountInfo.abandonPayButtonText)) {
            btnLeft.setText(retainDiscountInfo.abandonPayButtonText);
        }
        if (!TextUtils.isEmpty(retainDiscountInfo.continuePayButtonText)) {
            btnRight.setText(retainDiscountInfo.continuePayButtonText);
        }

    }


    /**
     * Static, so it reads the static retainDiscountInfo; an empty URL shows the fail text instead
     * of loading anything.
     */
    private static void showCouponImg(View buttonLayout) {
        String pictureUrl = retainDiscountInfo.pictureUrl;
        // Copied into a final local so the failure callback still has the text after onClick has
        // set the static field to null.
        final String pictureLoadFailText = retainDiscountInfo.pictureLoadFailText;

        if (TextUtils.isEmpty(pictureUrl)) {
            showCouponMsg(buttonLayout, retainDiscountInfo.pictureLoadFailText);
            return;
        }
        NetLoadImageView ivCouponImg = buttonLayout.findViewById(R.id.iv_coupon_img);
        ivCouponImg.setVisibility(View.VISIBLE);
        // Posted so it runs after layout, when getWidth is measured; the height becomes one third
        // of the width, e.g. 840 px wide gives 280 px tall.
        ivCouponImg.post(new Runnable() {
            @Override
            public void run() {
                int height = ivCouponImg.getWidth() / 3;

                ViewGroup.LayoutParams layoutParams = ivCouponImg.getLayoutParams();
                layoutParams.height = height;
                ivCouponImg.requestLayout();
            }
        });
        ivCouponImg.setOnLoadImageListener(new BitmapDownloader.BitmapDownloadListener() {
            @Override
            public void onSuccess(String url, final Bitmap bitmap) {

            }

            @Override
            public void onFailed(String errorCode) {
                // On failure the image is hidden and the fallback text is shown, both switched to
                // the UI thread.
                UIDispatcher.runOnUiThread(null, new Runnable() {
                    @Override
                    public void run() {
                        ivCouponImg.setVisibility(View.GONE);
                        showCouponMsg(buttonLayout, pictureLoadFailText);
                    }
                });
            }
        }).setImageUrl(pictureUrl);

    }

    private static void showCouponMsg(View frame, String msg) {
        TextView tvCouponMsg = frame.findViewById(R.id.tv_coupon_msg);
        tvCouponMsg.setVisibility(View.VISIBLE);
        // The text goes through Html.fromHtml, so markup in popText or in the fail text is
        // rendered rather than shown literally.
        tvCouponMsg.setText(Html.fromHtml(msg));
    }

    /**
     * rlContent is made visible even when either string is empty; in that case the amount and
     * message are left unset. The font size depends on the amount's length: "99" gives 24sp,
     * "12345" gives 20sp and "123456" gives 16sp.
     */
    private void showDiscountMsg(View frame, String denomination, String couponDesc, boolean hasAmountSymbol) {
        int fontSize;
        ((RelativeLayout) frame.findViewById(R.id.rlContent)).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(denomination) && !TextUtils.isEmpty(couponDesc)) {
            if (denomination.length() >= 6) {
                fontSize = 16;
            } else if (denomination.length() == 5) {
                fontSize = 20;
            } else {
                fontSize = 24;
            }
            // tvMsg is bound in onCreateView, so this only works once that has run.
            tvMsg.setText(couponDesc);
            SpannableString amountSp;
            if (hasAmountSymbol) {
                amountSp = new SpannableString("\u00A5" + denomination);
                // The currency sign at index 0 is fixed at 16 dip and the rest uses the computed
                // size, e.g. "¥88" has "88" at 24 dip.
                amountSp.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                amountSp.setSpan(new AbsoluteSizeSpan(fontSize, true), 1, amountSp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                amountSp = new SpannableString(denomination);
                amountSp.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, amountSp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            ((TextView) frame.findViewById(R.id.tv_amount)).setText(amountSp);
        }
    }


    private void initNormalMsg(View buttonLayout) {
        // Priority order: coupon strings from BaseData first, then the long-time text, then the
        // countdown. Only this path sends the pop tracking event, using the chosen label.
        if (hasDiscountMsg()) {
            showDiscountMsg(buttonLayout, BaseData.retentionCouponAmount, BaseData.retentionCouponDesc, true);
            retainType = "promotion";
        } else if (hasLongRemainTime()) {
            showLongTimeMsg();
            retainType = "normal";
        } else {
            showShortTimeMsg();
            retainType = "count_time";
        }
        new RetainGuidePopTrackEventBiz().execute(getActivity(), retainType);
    }

    private void initMsg(View buttonLayout) {
        if (hasRetentionCoupon()) {
            showDiscountView(buttonLayout);
        } else {
            initNormalMsg(buttonLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            needDiscount = arg.getBoolean(KEY_NEED_DISCOUNT);
            tickCount = arg.getLong(KEY_TICK_COUNT);
        }
        // needDiscount must be read before this, because hasRetentionCoupon depends on it. The
        // discount layout is used when BaseData has both coupon strings or a server offer applies;
        // otherwise the plain one is used.
        View buttonLayout = inflater.inflate(hasDiscountMsg() || hasRetentionCoupon() ? R.layout.epaysdk_frag_pay_retain_discount : R.layout.epaysdk_frag_pay_retain, null);
        tvTitle = buttonLayout.findViewById(R.id.tv_title);
        btnLeft = buttonLayout.findViewById(R.id.btn_left);
        btnRight = buttonLayout.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvMsg = buttonLayout.findViewById(R.id.tv_msg);
        initMsg(buttonLayout);
        return buttonLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A timer exists only if the countdown path ran.
        if (tickCountDownTimer != null) {
            tickCountDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixes the dialog width at 280dp and lets the height wrap its content.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * 展示时间大于 1 小时的文案
     */
    private void showLongTimeMsg() {
        tvMsg.setText(R.string.epaysdk_pay_retain_gt_hour);
    }

    /**
     * 展示时间小于 1 小时的倒计时文案
     */
    private void showShortTimeMsg() {
        // Ticks once per second over the whole remaining time, e.g. tickCount 90 gives 90000 ms.
        tickCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(tickCount), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                PayRetainDialogFragment.this.updateShortTimeMsg(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Reaching zero dismisses the dialog without calling the callback.
                PayRetainDialogFragment.this.dismissAllowingStateLoss();
            }
        };
        // Writes the text immediately so it is present before the timer's first callback.
        updateShortTimeMsg(tickCount);
        tickCountDownTimer.start();
    }

    private void updateShortTimeMsg(long timeInSec) {
        // Example: 125 seconds gives min 2 and sec 5, shown as "02:05". Since this path only runs
        // for at most 3600 seconds, the largest text is "60:00".
        long min = TimeUnit.SECONDS.toMinutes(timeInSec);
        long sec = timeInSec - TimeUnit.MINUTES.toSeconds(min);
        try {
            String timeText = String.format("%02d:%02d", min, sec);
            String labelText = getString(R.string.epaysdk_pay_retain_lt_hour, timeText);
            tvMsg.setText(Html.fromHtml(labelText));
        } catch (Exception e) {
            // Any formatting or resource failure falls back to the long-time text and is reported.
            showLongTimeMsg();
            ExceptionUtil.handleException(e, "EP1982");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismissAllowingStateLoss();
            new RetainGuidePopActionTrackEventBiz().execute(getActivity(), retainType, "click_cancel");
            // Aborting resets the shared coupon query flag before the callback runs.
            BaseData.queryRetentionCouponFlag = false;
            if (PayRetainDialogFragment.callback != null) {
                PayRetainDialogFragment.callback.onAbort();
            }
        } else if (v.getId() == R.id.btn_right) {
            new RetainGuidePopActionTrackEventBiz().execute(getActivity(), retainType, "click_continue");
            // Continuing with a server offer sets the flag, casts the activity to PayingActivity
            // and refreshes the home data. The dialog is dismissed only once the response arrives,
            // whether it fails or succeeds; on success the current pay fragment is shown again.
            if (hasRetentionCoupon()) {
                BaseData.queryRetentionCouponFlag = true;
                new HomePageRequest(((PayingActivity) getActivity()))
                        .refreshHomeData(
                                new NetCallback<HomeData>() {

                                    @Override
                                    public boolean parseFailureBySelf(NewBaseResponse bizResponse) {
                                        PayRetainDialogFragment.this.dismissAllowingStateLoss();
                                        return true;
                                    }

                                    @Override
                                    public void success(FragmentActivity activity, HomeData data) {
                                        if (data != null) {
                                            data.initHomeData(activity);
                                        }
                                        //刷新界面
                                        PayRetainDialogFragment.this.dismissAllowingStateLoss();
                                        if (PayRetainDialogFragment.this.getActivity() instanceof PayingActivity) {
                                            ((PayingActivity) PayRetainDialogFragment.this.getActivity()).showCurrentPayFragment();
                                        }
                                    }
                                });
            } else {
                // Without an offer, continuing just closes the dialog.
                dismissAllowingStateLoss();
            }
        }
        // Runs after either button branch, synchronously and before any network response, so the
        // static fields are already null when the refresh callback fires.
        PayRetainDialogFragment.callback = null;
        retainDiscountInfo = null;
    }


    public interface Callback {
        void onAbort();
    }
}
