/*
 * Wraps a page's view so it looks like a bottom dialog. A root frame leaves 5% of the screen
 * height empty at the top (2dp margins in landscape), the shared mid-window layout is inflated
 * into it, and the page goes into that layout's fl_content container. The container gets TAG as
 * its transition name, which FragmentDialogActivity uses as its shared-element name. Pages that
 * contain a grid password view get extra bottom padding for the keyboard.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.netease.epay.sdk.base.speed.SpeedFrameLayout;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.PasswordView;
import com.netease.epay.sdk.base0.R;

public class MockDialogFragmentLayout extends SpeedFrameLayout {
    private FrameLayout flRoot;

    public final static String TAG = "MockDialogFragmentLayout";

    public MockDialogFragmentLayout(@NonNull Context context, View myView) {
        this(context, myView, false);
    }

    public MockDialogFragmentLayout(@NonNull Context context, View myView, boolean needCropHeight) {
        this(context, myView, null, needCropHeight);
    }

    public MockDialogFragmentLayout(@NonNull Context context, View myView, String title, boolean needCropHeight) {
        // The title is passed only to SpeedFrameLayout; this class does not use it otherwise.
        super(context, title);
        int screenHeight = UiUtil.getScreenHeightInPixels(context);

        flRoot = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 顶部留出5%的屏幕高度
        params.topMargin = screenHeight - (int) (screenHeight * 0.95);
        if (UiUtil.isLandScape(getResources())) {
            int marginVertival = UiUtil.dp2px(context, 2);
            params.topMargin = marginVertival;
            params.bottomMargin = marginVertival;

            flRoot.setPadding(0, marginVertival, 0, marginVertival);
        }
        addView(flRoot, params);

        inflate(context, R.layout.epaysdk_fragment_base_mid_window, flRoot);
        if (needCropHeight) {
            // 设置minHeight为屏幕高度的35%
            myView.setMinimumHeight((int) (screenHeight * 0.35));
        }
        // fl_content comes from the mid-window layout inflated above, so that inflate must happen
        // first.
        ViewGroup container = findViewById(R.id.fl_content);
        container.addView(myView);

        // 给container加一个transitionName，便于后续的转场动画做匹配
        ViewCompat.setTransitionName(container, TAG);

        PasswordView passwordView = myView.findViewWithTag("GridPasswordView");
        if (passwordView != null) {
            // 含密码输入框时，底部预留键盘高度
            myView.measure(0, 0);
            // 键盘高度
            container.setPadding(0, 0, 0, UiUtil.dp2px(context, 210));
        }

    }
}
