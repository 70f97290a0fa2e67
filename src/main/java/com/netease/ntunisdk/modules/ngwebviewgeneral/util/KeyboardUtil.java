/*
 * Watches the activity's window for layout changes, infers from how much of the visible frame is
 * hidden whether the soft keyboard is shown, and resizes the WebView to fit while notifying a
 * listener of up and down. assistActivity builds the instance, whose constructor registers a
 * global layout listener on the root view at once. Each layout pass runs
 * possiblyResizeChildOfContent, which compares the visible frame height with the root view height
 * and calls setWebViewHeight. The last orientation, the previous visible height and the
 * keyboard-up flag carry state between passes. release detaches the listener and drops the held
 * views.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardUtil {
    private WebView mUniWv;
    private NgWebviewActivity.KeyboardListener mKeyboardListener;


    private static final String TAG = "KeyboardUtil";
    private Activity mNgwebviewActivity;
    private View mChildOfContent;
    /**
     * Visible-frame height from the last handled pass; reset to 0 on an orientation change so the
     * next pass is not skipped as unchanged.
     */
    private int usableHeightPrevious;

    /**
     * Set from outside and read only by setWebViewHeight, together with mIsFullScreen.
     */
    private int mFullScreenHeight;
    private boolean mIsFullScreen;

    public boolean ismIsFullScreen() {
        return mIsFullScreen;
    }

    public void setIsFullScreen(boolean mIsFullScreen) {
        this.mIsFullScreen = mIsFullScreen;
    }

    public int getFullScreenHeight() {
        return mFullScreenHeight;
    }

    public void setFullScreenHeight(int mFullScreenHeight) {
        this.mFullScreenHeight = mFullScreenHeight;
    }

    /**
     * Starting undefined makes the first layout pass only record the orientation and return
     * without resizing.
     */
    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Lets the down path run only after an up was reported, so down() is not fired on every
     * ordinary layout change.
     */
    private AtomicBoolean isKeyboardUp = new AtomicBoolean();

    private KeyboardUtil(Activity activity, WebView webView, NgWebviewActivity.KeyboardListener keyboardListener) {
        mUniWv = webView;
        mKeyboardListener = keyboardListener;
        mNgwebviewActivity = activity;
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        // The decor view is preferred; the content view is used only if the decor view is null.
        mChildOfContent = getSafeRootView(activity);
        // If the view or its observer is unusable, no listener is added and no resizing ever
        // happens.
        addSafeGlobalLayoutListener(mChildOfContent, mGlobalLayoutListener);
    }

    public static KeyboardUtil assistActivity(Activity activity, WebView webView, NgWebviewActivity.KeyboardListener keyboardListener) {
        return new KeyboardUtil(activity, webView, keyboardListener);
    }

    private void possiblyResizeChildOfContent() {
        try {
        int newOrientation = mNgwebviewActivity.getResources().getConfiguration().orientation;

        // A rotation changes every height, so that pass is skipped and the next one measures
        // fresh.
        if (newOrientation != mLastOrientation )
        {
            mLastOrientation = newOrientation;
            usableHeightPrevious = 0;
            return;
        }

        int usableHeightNow = computeUsableHeight();
        // Skipping identical heights stops repeated resizes and listener calls on layouts that
        // change nothing.
        if (usableHeightNow == usableHeightPrevious)
            return;

        NgWebviewLog.d(TAG, "usableHeightNow: " + usableHeightNow);
        // The root view's full height is taken as the height with no keyboard shown.
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        NgWebviewLog.d(TAG, "heightDifference: " + heightDifference);
        NgWebviewLog.d(TAG, "usableHeightSansKeyboard: " + usableHeightSansKeyboard);
        // More than a quarter hidden counts as keyboard up, e.g. root 2400 and visible 1500 give
        // 900 > 600; visible 2300 gives 100, which is a down if the flag was set.
        if (heightDifference > (usableHeightSansKeyboard/4)) {
            // 虚拟键盘弹起
            isKeyboardUp.set(true);
            // This equals usableHeightNow, so the WebView shrinks to the visible frame.
            setWebViewHeight(usableHeightSansKeyboard - heightDifference, false);
            mKeyboardListener.up();
        } else if (isKeyboardUp.get()) // 虚拟键盘收起
        {
            isKeyboardUp.set(false);
            setWebViewHeight(usableHeightNow, true);
            mKeyboardListener.down();
        }

        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
        }
        catch (Exception e){
            NgWebviewLog.e(TAG, "possiblyResizeChildOfContent Exception: " + e.getMessage());
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        if (mChildOfContent == null) {
            return 0;
        }
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void setWebViewHeight(int newHeight, boolean imdown) {
        try {
            NgWebviewLog.d(TAG, "setWebViewHeight...");
            NgWebviewLog.d(TAG, "Device Model： " + Build.MODEL);
            NgWebviewLog.d(TAG, "mFullScreenHeight： " + mFullScreenHeight);
            NgWebviewLog.d(TAG, "mIsFullScreen： " + mIsFullScreen);
            NgWebviewLog.d(TAG, "newHeight： " + newHeight);
            ViewGroup.LayoutParams layoutParams = mUniWv.getLayoutParams();
            // On keyboard down newHeight is ignored and the WebView fills its parent again.
            if (imdown) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (!mIsFullScreen) {
                layoutParams.height = newHeight;
            } else {
                if (!"24018RPACC".equals(Build.MODEL)) {
                    layoutParams.height = newHeight;
                } else {
                    // For this model in full screen, heights over 80% snap up, e.g. full 2400
                    // gives a 1920 cutoff: 2000 becomes 2400, 1500 stays 1500.
                    if(newHeight > mFullScreenHeight * 0.8) {
                        layoutParams.height = mFullScreenHeight;
                    } else {
                        layoutParams.height = newHeight;
                    }
                }
            }
            if (mUniWv == null) return;
            mUniWv.setLayoutParams(layoutParams);
            mUniWv.requestLayout();
        }
        catch (Exception e){
            NgWebviewLog.e(TAG, "setWebViewHeight Exception: " + e.getMessage());
        }
    }

    /**
     * Removes the listener only while the observer is alive, then clears the references so the
     * views can be freed.
     */
    public void release() {
        if (mChildOfContent != null && mGlobalLayoutListener != null) {
            ViewTreeObserver observer = mChildOfContent.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }

        mChildOfContent = null;
        mUniWv = null;
        mGlobalLayoutListener = null;
    }

    /**
     * Returns null only when neither the decor view nor the content view exists.
     */
    public View getSafeRootView(final Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        if (rootView != null) {
            return rootView;
        }

        ViewGroup rootViewL = (ViewGroup) activity.findViewById(android.R.id.content);
        if (rootViewL != null) {
            return rootViewL;
        }

        return null;
    }

    /**
     * Returns null for a null view or a dead observer, so callers can skip registering instead of
     * calling into it.
     */
    public ViewTreeObserver getSafeViewTreeObserver(final View rootView) {
        if (rootView == null) {
            return null;
        }

        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (!observer.isAlive()) {
            return null;
        }

        return observer;
    }

    public void addSafeGlobalLayoutListener(final View rootView, ViewTreeObserver.OnGlobalLayoutListener listener) {
        final ViewTreeObserver observer = getSafeViewTreeObserver(rootView);
        if (observer == null) {
            return;
        }

        observer.addOnGlobalLayoutListener(listener);
    }
}
