/*
 * A base activity that shows SdkFragments one after another inside a single container, so that
 * they look like one dialog. showContentFragment adds a new page and, in the same transaction,
 * either hides the current page (it stays attached underneath) or removes it, closing any grid
 * password keyboard first. On API 21 and above the container is registered as a shared element, so
 * pages animate from one to the next. A stack of fragment simple names lets getPageStyle classify
 * each new page as first, forward, or back. The back button does nothing by default.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.view.gridpwd.PasswordView;
import com.netease.epay.sdk.base0.R;

import java.util.Stack;

/**
 * 支持内嵌SdkFragment的虚拟Dialog Activity，
 */

public abstract class FragmentDialogActivity extends SdkActivity {
    /**
     * Stores simple class names, so two instances of the same fragment class count as the same
     * page.
     */
    private Stack<String> stack = new Stack<>();

    /**
     * 设置首个页面的样式，默认是FIRST
     */
    protected PageStyle getFirstPageStyle() {
        return PageStyle.FIRST;
    }

    @Override
    protected void onCreateSdkActivity(@Nullable Bundle savedInstanceState) {
        // 创建一个空的Activity，通过Fragment来完成所有功能
        setContentView(R.layout.epaysdk_actv_full_fragment_dialog);
        // 解决软键盘挤压window问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stack != null) {
            stack.clear();
        }
    }

    @Override
    public void back(View view) {
        // 避免返回键退出
    }

    /**
     * 以半透的Dialog形式展示SdkFragment内容
     */
    public void showContentFragment(SdkFragment currentContent, boolean hideMask) {
        // Returns silently when the activity is going away or the fragment is null, so the caller
        // gets no signal that the page was not shown.
        if (isDestroyed() || isFinishing() || currentContent == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();


        // add动画效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取已有控件
            View fragmentContainer = findViewById(R.id.fl_content);
            if (fragmentContainer != null) {
                // The name matches the transition name MockDialogFragmentLayout sets on its
                // container, which pairs the old and new containers. The casts below require
                // currentContent to be a DialogFragment.
                transaction.addSharedElement(fragmentContainer, MockDialogFragmentLayout.TAG);
                ((DialogFragment) currentContent).setSharedElementEnterTransition(new DetailsTransition());
                ((DialogFragment) currentContent).setSharedElementReturnTransition(new DetailsTransition());
            }
        }


        transaction.add(R.id.fragment_content, currentContent);
        // findFragmentById runs before the commit, so it still returns the previous page, not the
        // one added just above.
        hideCurrentFragment(hideMask, transaction);
        transaction.commitAllowingStateLoss();
    }

    // 隐藏当前Fragment
    public void hideCurrentFragment() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // 退出动画效果
        transaction.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
        // Without a new page to add, this simply removes the current page using the dialog in and
        // out animations.
        hideCurrentFragment(false, transaction);
        transaction.commitAllowingStateLoss();
    }

    private void hideCurrentFragment(boolean hideMask, FragmentTransaction transaction) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currentFragment != null) {
            // 隐藏软键盘
            if (currentFragment.getView() != null) {
                // The tag must match the one MockDialogFragmentLayout looks up. Closing the
                // keyboard before hiding keeps it from staying open over the next page.
                PasswordView view = currentFragment.getView().findViewWithTag("GridPasswordView");
                if (view != null) {
                    view.hideKeyboard();
                }
            }
            // hide keeps the fragment and its state so it can be shown again; remove tears down
            // its view.
            if (hideMask) {
                // 展示蒙层
                transaction.hide(currentFragment);
            } else {
                // 不展示蒙层
                transaction.remove(currentFragment);
            }
        }
    }

    /**
     * Example with stack [A,B,C]. Showing C returns FIRST and leaves the stack unchanged. Showing
     * A pops C and B, leaving [A], and returns POP. Showing a new D pushes it and returns ENTER.
     * Showing a new IPayDialogFragment K clears the stack to [K] and returns POP.
     */
    private PageStyle getPageStyle(SdkFragment willShowFragment) {
        PageStyle pageStyle = PageStyle.FIRST;
        String fragmentTag = willShowFragment.getClass().getSimpleName();

        if (stack.isEmpty()) {
            pageStyle = getFirstPageStyle();
            // 如果是第一个页面，需要放入stack中，便于后面判断
            stack.push(fragmentTag);
        } else {
            // 非空栈
            if (stack.contains(fragmentTag)) {
                // stack内包含当前页面
                if (fragmentTag.equals(stack.peek())) {
                    // 相同页面重新打开，则按照首次处理
                    pageStyle = PageStyle.FIRST;
                } else {
                    // 页面回退场景
                    while (!stack.empty() && !fragmentTag.equals(stack.peek())) {
                        // Stops once the matching tag is on top, and that tag stays in the stack.
                        stack.pop();
                    }
                    pageStyle = PageStyle.POP;
                }
            } else {
                // stack内不包含当前页面
                if (willShowFragment instanceof IPayDialogFragment) {
                    // key fragment的出现，需要清理整个Fragment栈
                    while (!stack.empty()) {
                        stack.pop();
                    }
                    pageStyle = PageStyle.POP;
                } else {
                    // 不是特殊fragment，使用普通逻辑
                    pageStyle = PageStyle.ENTER;
                }
                stack.push(fragmentTag);
            }
        }
        return pageStyle;
    }

    /**
     * 页面展示样式
     */
    public enum PageStyle {
        FIRST, ENTER, POP
    }

    /**
     * Runs the bounds, transform and image changes at the same time for the shared container.
     */
    public static class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform()).
                    addTransition(new ChangeImageTransform());
        }
    }
}
