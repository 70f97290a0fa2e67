/*
 * Base dialog fragment that the SDK's popups extend. onCreate picks a no-title style, using the
 * full-screen theme when the subclass implements IFullScreenFragment, and makes the dialog
 * non-cancelable. onCreateDialog routes key events: back-key releases go to onDialogBackPressed,
 * which subclasses override, and other key presses go to the host activity. onViewCreated applies
 * the shared background and then updateViews for light/dark theming. Dismissing and re-showing are
 * guarded, so a finishing activity or an already visible instance with the same tag is left alone,
 * and subclasses call the helpers for window sizing and the soft keyboard.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * 网易宝SDK DialogFragment基类<br>
 */
public class SdkFragment extends DialogFragment {
    /**
     * 将fl_content的宽度调整为屏幕宽高中的较小值
     */
    protected void adjustFPLayout(View view) {
        // Does nothing when the layout has no view with id fl_content or that view has no layout
        // params yet.
        View flContent = view.findViewById(R.id.fl_content);
        if (flContent != null) {
            ViewGroup.LayoutParams params = flContent.getLayoutParams();
            if (params != null) {
                WindowManager windowManager = (WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                // Using the smaller dimension gives the same width in both orientations: 1080x2340
                // gives 1080, and so does 2340x1080.
                int minWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
                params.width = minWidth;

                flContent.setLayoutParams(params);
            }
        }
    }

    /**
     * Activity已结束或已销毁时不执行dismiss
     */
    @Override
    public void dismissAllowingStateLoss() {
        // Each guard skips the dismissal instead of running it against an activity that is gone or
        // shutting down; isDestroyed is only checked when the host is an SdkActivity.
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing()) {
            return;
        }
        if (getActivity() instanceof SdkActivity && ((SdkActivity) getActivity()).isDestroyed()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    protected void forceShowKeyboard(View view, long delay) {
        // The delay lets the view attach and lay out before focus is requested; the one-argument
        // overload uses 100 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                // In landscape the view still takes focus, but the keyboard is not forced open.
                if (UiUtil.isLandScape(getActivity())) {
                    return;
                }
                LogicUtil.showSoftInput(view, true);
            }
        }, delay);
    }

    protected void forceShowKeyboard(View view) {
        forceShowKeyboard(view, 100);
    }

    protected void hideSoftInput(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        boolean isHide = false;
        int tryCount = 0;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns false when nothing was hidden, so this makes at most six
        // attempts (tryCount 0 through 5) and stops at the first success.
        while ((!isHide) && tryCount <= 5) {
            tryCount++;
            isHide = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * fragment 当前高度
     */
    protected int getContentStaticHeight() {
        // Subclasses override this to set the dialog height that initDialogConfig writes into the
        // window attributes.
        return ViewGroup.LayoutParams.WRAP_CONTENT;    //默认WRAP_CONTENT
    }

    /**
     * Turns the dialog window into a full-screen-width panel anchored at the bottom; if the dialog
     * or its window does not exist yet, it only logs and returns.
     */
    protected void initDialogConfig() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            LogUtil.e("SdkFragment initDialogConfig error, dialog or window is null");
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null || window.getDecorView() == null) {
            LogUtil.e("SdkFragment initDialogConfig error, window or decorView is null");
            return;
        }
        // Clearing the decor padding lets the content span the full width that is set just below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UiUtil.getScreenWidthInPixels(getContext());
        lp.height = getContentStaticHeight();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.epaysdk_dialog_universal;
        window.setAttributes(lp);
        // An empty ColorDrawable replaces the theme's window background, so only the content
        // view's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("FragmentLifecycle #onCreate fragment: %s", this.getClass().getCanonicalName());
        if (this instanceof IFullScreenFragment) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_full_screen_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_dialog);
        }
        // Because the dialog cannot be cancelled, back and outside touches do not dismiss it on
        // their own; back handling goes through the key listener set in onCreateDialog.
        setCancelable(false);   // 不可取消
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Only the back key's ACTION_UP reaches onDialogBackPressed. Its ACTION_DOWN falls
            // into the next branch and is dispatched to the activity like any other key press, and
            // every other ACTION_UP returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                return onDialogBackPressed();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                LogUtil.d("SdkActivity", " onCreateDialog onKeyDown: keyCode = " + keyCode + ", event = " + event);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    return activity.dispatchKeyEvent(event);
                }
            }
            return false;
        });
        if (getActivity() instanceof SdkActivity) {
            ((SdkActivity) getActivity()).adjustLandLayout(dialog.getWindow());
        }
        return dialog;
    }

    /**
     * dialog收到返回键抬起事件时调用
     *
     * @return 返回true表示已消费该返回键事件
     */
    public boolean onDialogBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whatever was registered with UIDispatcher under this fragment, once the fragment
        // is destroyed.
        UIDispatcher.cancelAll(this);
    }

    @Override
    public void onPause() {
        // Hides the keyboard for the root's focused direct child before pausing; getFocusedChild
        // may be null, and hideSoftInput ignores a null view.
        if (getView() instanceof ViewGroup) {
            hideSoftInput(((ViewGroup) getView()).getFocusedChild());
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // IFullScreenDialogFragment is checked separately from IFullScreenFragment, which only
        // picks the theme. Its window is stretched to match the parent after super.onStart has
        // shown the dialog.
        if (this instanceof IFullScreenDialogFragment) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            return;
        }
        //全屏Fragment和LoadingFragment之外，统一设置弹窗背景
        if (!(this instanceof IFullScreenFragment) && !(this instanceof LoadingFragment)) {
            // Full-screen fragments and LoadingFragment keep their own backgrounds; every other
            // dialog gets the common dialog background drawable.
            view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
            view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
        }
        // updateViews runs last, so the light/dark pass also covers the background set just above.
        updateViews(view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A DialogFragment already registered under this tag is reused, and this instance is not
        // added. The existing one is shown again only if it has no dialog, its dialog is hidden,
        // or it is being removed, so calling show while it is visible does nothing.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (!(fragment instanceof DialogFragment) || fragment == this) {
            super.show(manager, tag);
        } else {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing() || dialogFragment.isRemoving()) {
                //必须处于dismiss状态，才允许重新show
                dialogFragment.show(manager, tag);
            }
        }
    }

    public void updateViews(View view) {
        if (view == null) {
            // A null view falls back to the fragment's root view, so callers can refresh theming
            // later with updateViews(null).
            view = getView();
        }
        LightDarkSupport.setLightOrDarkMode(getContext(), view);
    }

}
