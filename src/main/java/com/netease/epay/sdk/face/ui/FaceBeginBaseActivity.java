/*
 * Base screen shown before face verification. It shows a title bar with an optional close action
 * and an optional change-verification action, a hint naming the masked user, an agreement line
 * linking to a web page, and a face icon that alternates between two images by fading out and in.
 * Subclasses implement onNextButtonClick, which runs after btnNext is clicked and tracked. A
 * denied permission reports an error through SWBuilder and PacManHelper, then ends the face flow.
 * The two fade animators drive each other through end listeners (fade-out ends, the next image
 * loads, fade-in ends, fade-out starts again), and the loop stops on cancellation, when the icon
 * leaves its window, or when the system animator scale reads 0. trackBaseData sends every tracking
 * event and drops it when no face controller is registered.
 */
package com.netease.epay.sdk.face.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.HashMap;
import java.util.Map;

public abstract class FaceBeginBaseActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Request codes for subclasses' permission requests; FaceBeginStActivity asks for the camera
     * with REQ_CODE_FACE.
     */
    protected static final int REQ_CODE_ID_OCR = 11;
    protected static final int REQ_CODE_FACE = 12;

    private View btnNext;
    private ImageView tvFaceIcon;

    /**
     * These hold the current animators so each restart can cancel the old one;
     * stopFaceIconAnimations clears both to null.
     */
    private ObjectAnimator fadeInAnim;
    private ObjectAnimator fadeOutAnim;

    /**
     * 图片索引
     */
    private int[] images = {
            R.drawable.epaysdk_face_male,
            R.drawable.epaysdk_face_female
    };
    /**
     * Index into images, wrapped back to 0 by loadNextImage.
     */
    private int currentIndex = 0;

    /**
     * Milliseconds per fade, so one fade-out plus fade-in cycle lasts 6000 ms at normal animator
     * scale.
     */
    private long duration = 3000;

    /**
     * 淡入动画
     */
    private void fadeInAnimation() {
        try {
            // A global animator duration scale of 0 means system animations are off, so the loop
            // is stopped rather than restarted. A failed read is swallowed and the fade runs
            // anyway.
            float speed = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            if (speed == 0){//当动画速度为0时候，直接返回，显式第一张图片，不执行动画
                stopFaceIconAnimations();
                return;
            }
        }catch(Throwable e){
        }

        // Cancelling the previous fade-in sets that animator's own cancel flag, so its end
        // callback cannot start a second loop.
        if (fadeInAnim != null) {
            fadeInAnim.cancel();
        }
        fadeInAnim = ObjectAnimator.ofFloat(tvFaceIcon, "alpha", 0.0f, 1.0f);
        fadeInAnim.setDuration(duration);

        // A one-element array lets the anonymous listener change a flag captured as final. Android
        // calls onAnimationCancel before onAnimationEnd, so a cancelled fade never chains on.
        final boolean[] animationCancelled = {false};
        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancelled[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window checks stop the loop once the icon is detached, such as after the
                // activity's views are torn down.
                if (!animationCancelled[0] && tvFaceIcon.getWindowToken() != null && tvFaceIcon.isAttachedToWindow()) {
                    startFadeInOutAnimation();
                }
            }
        });
        fadeInAnim.start();
    }

    /**
     * 初始化同意服务协议事项
     */
    private void initAgreementView() {
        TextView tvServiceProtocol = findViewById(R.id.tvServiceProtocol);
        // Both extras can be absent; without agreementText the line keeps its layout content.
        String agreementUrl = getIntent().getStringExtra("agreementUrl");
        String agreementText = getIntent().getStringExtra("agreementText");

        if (!TextUtils.isEmpty(agreementText)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss2 = new SpannableString("我已阅读并同意");
            // The prefix span has an empty click handler and only gives the prefix the low-primary
            // colour.
            ss2.setSpan(new EpayClickableSpan(false,
                    ContextCompat.getColor(FaceBeginBaseActivity.this, R.color.epaysdk_v2_low_primary)) {
                @Override
                public void onClick(View widget) {
                }
            }, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss2);

            // The name is wrapped in book-title brackets only when it contains none. For example,
            // 服务协议 becomes 《服务协议》, and text that already contains 《 is kept as is.
            if (!agreementText.contains("《")) {
                agreementText = String.format("《%s》", agreementText);
            }

            SpannableString ss3 = new SpannableString(agreementText);
            ss3.setSpan(new EpayClickableSpan(false, ContextCompat.getColor(FaceBeginBaseActivity.this, R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View widget) {
                    // With no URL, tapping the agreement name does nothing.
                    if (!TextUtils.isEmpty(agreementUrl)) {
                        WebViewActivity.launch(FaceBeginBaseActivity.this, agreementUrl);
                    }
                }
            }, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss3);

            tvServiceProtocol.setText(ssb);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps. The transparent
            // highlight hides the pressed-text background.
            tvServiceProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvServiceProtocol.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * 初始化动态图
     */
    private void initFaceIcon() {
        tvFaceIcon = (ImageView) findViewById(R.id.ivFaceIcon);
        // The first image is shown at full alpha, and the loop starts with a fade-out.
        tvFaceIcon.setImageResource(images[currentIndex]);
        startFadeInOutAnimation();
    }

    /**
     * 加载下一张图片
     */
    private void loadNextImage() {
        currentIndex++;
        // With two images the index runs 0, 1, 0, 1 and so on.
        if (currentIndex >= images.length) {
            currentIndex = 0;
        }
        tvFaceIcon.setImageResource(images[currentIndex]);
    }

    /**
     * 设置更换验证方式
     */
    private void setVerifyChangeVisible(ActivityTitleBar atb) {
        if (atb == null) {
            return;
        }

        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        // The change-verification action is shown only when a face controller exists and allows
        // another way.
        if (controller != null && controller.isSupportChangeWay) {
            atb.setDoneShow(true);
            atb.setDoneText("更换验证方式");
            atb.setDoneTextColor(this, R.color.epaysdk_v2_text_link);
            atb.setDoneTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            atb.setDoneListener(v -> {
                // Ends the face flow with code FC2603 so the caller can switch verification
                // method.
                FaceExitUtil.finishFace(FaceBeginBaseActivity.this, "FC2603", "更换验证方式");
            });
        }
    }

    /**
     * 启动淡入淡出动画
     */
    private void startFadeInOutAnimation() {

        try{
            // Same speed check as in fadeInAnimation, except that a failed read is logged here.
            float speed = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            if (speed == 0){//当动画速度为0时候，直接返回，显式第一张图片，不执行动画
                stopFaceIconAnimations();
                return;
            }
        } catch(Throwable e) {
            LogUtil.e("FaceBeginBaseActivity", "startFadeInOutAnimation: 获取动画速度失败", e);
        }


        // Both animators are cancelled so only one fade ever drives the icon's alpha.
        if (fadeOutAnim != null) {
            fadeOutAnim.cancel();
        }
        if (fadeInAnim != null) {
            fadeInAnim.cancel();
        }

        fadeOutAnim = ObjectAnimator.ofFloat(tvFaceIcon, "alpha", 1.0f, 0.0f);
        fadeOutAnim.setDuration(duration);

        final boolean[] animationCancelled = {false};
        fadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancelled[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On a normal end it swaps to the next image, then fades in.
                if (!animationCancelled[0] && tvFaceIcon.getWindowToken() != null && tvFaceIcon.isAttachedToWindow()) {
                    loadNextImage();
                    fadeInAnimation();
                }
            }
        });

        fadeOutAnim.start();
    }

    /**
     * 停止动画
     */
    private void stopFaceIconAnimations() {

        if (fadeOutAnim != null) {
            // Listeners are removed before cancel so the cancel and end callbacks cannot restart
            // the loop.
            fadeOutAnim.removeAllListeners();
            fadeOutAnim.cancel();
            fadeOutAnim = null;
        }

        if (fadeInAnim != null) {
            fadeInAnim.removeAllListeners();
            fadeInAnim.cancel();
            fadeInAnim = null;

        }

        // The icon's ViewPropertyAnimator is cancelled only while the icon is still attached to a
        // window.
        if (tvFaceIcon != null
                && tvFaceIcon.getWindowToken() != null
                && tvFaceIcon.isAttachedToWindow()) {
            ViewPropertyAnimator animate = tvFaceIcon.animate();
            if (animate != null) {
                animate.cancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tracked as a "back" click, then the flow ends with FC0000.
        trackBaseData(null, "back", "click", null);
        FaceExitUtil.finishFace(this, "FC0000", "用户手动退出该业务");
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    public void onClick(View v) {
        // Only btnNext acts here. llAgree also uses this listener, but its clicks match no branch.
        if (v.getId() == R.id.btnNext) {
            trackBaseData(null, "beiginButton", "click", null);
            onNextButtonClick();
        }
    }

    protected abstract void onNextButtonClick();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        String maskName = getIntent().getStringExtra("maskName");
        // A missing maskName becomes empty, which selects the generic hint below instead of the
        // named one.
        if (maskName == null) {
            maskName = "";
        }
        setContentView(R.layout.epaysdk_actv_facebegin);
        ActivityTitleBar atb = (ActivityTitleBar) findViewById(R.id.atb);
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        // The close action exits through SdkExitKeeper.callExitFailed and is shown only when the
        // controller sets isShowClose.
        if (controller != null && controller.isShowClose && atb != null) {
            atb.setCloseShow(true);
            atb.setCloseListener(v -> SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务"));
        }
        setVerifyChangeVisible(atb);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        initFaceIcon();
        TextView tvConfirmHint = findViewById(R.id.tvConfirmHint);
        if (TextUtils.isEmpty(maskName)) {
            tvConfirmHint.setText(R.string.epaysdk_face_begin_confirm_verify_hint);
        } else {
            // maskName is placed into the string resource, and the result is rendered as HTML.
            tvConfirmHint.setText(Html.fromHtml(getString(R.string.epaysdk_face_begin_confirm_hint, maskName)));
        }

        findViewById(R.id.llAgree).setOnClickListener(this);
        initAgreementView();

        trackBaseData(null, null, "enter", null);
        // The activity is registered with FaceExitUtil here and unregistered in onDestroy.
        FaceExitUtil.regActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceExitUtil.unRegActivity(this);
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String permission) {
        super.onSDKPermissionDenied(requestCode, permission);
        // A -201 EPayFaceError event is sent before the flow ends with FC0102.
        Watch.Builder swBuilder = new SWBuilder();
        swBuilder.action("EPayFaceError")
                .errorCode("-201")
                .errorDes("未赋予权限");

        PacManHelper.eat(swBuilder.build());
        FaceExitUtil.finishFace(this, "FC0102", "未赋予权限");
    }

    protected void setNextBtnEnable(boolean enable) {
        // btnNext is null until onCreateSdkActivity finds it, so earlier calls are ignored.
        if (btnNext != null) {
            btnNext.setEnabled(enable);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    public void trackBaseData(String content, String mc, String eventType, Map<String, String> extra) {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller == null) {
            return;
        }
        // A non-null map from the caller is filled in place, so the caller sees the added keys.
        Map<String, String> realExtra = extra;
        if (realExtra == null) {
            realExtra = new HashMap<>();
        }

        // Every event carries real-name status, business type and the suggested provider channel
        // from the face controller.
        realExtra.put("isRealName", String.valueOf(BaseData.isRealName()));
        realExtra.put("bizType", controller.getTrackDataBizType());
        realExtra.put("faceServiceProvider", controller.suggestChannel);
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyBegin", content, mc, eventType, realExtra);
    }
}
