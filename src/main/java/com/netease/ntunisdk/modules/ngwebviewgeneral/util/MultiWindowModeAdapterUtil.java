/*
 * Decides, in multi-window mode, whether the activity's window sits in a given part of a split
 * screen, using the window's on-screen position and the full display size. Both methods apply the
 * same quarter-of-screen rule: on a landscape display the X offset is compared with a quarter of
 * the width, otherwise the Y offset with a quarter of the height. The reverse flag flips the test
 * from "beyond the quarter" to "before the quarter". The first method answers at once; the second
 * waits for the next pre-draw pass and reports a match through the shared static listener, which
 * must be set beforehand.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MultiWindowListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class MultiWindowModeAdapterUtil {

    private static final String TAG = "NgWebView ModelAdapterUtil";

    /**
     * Shared by every caller and called without a null check from the pre-draw callback, so it has
     * to be assigned before that pass runs.
     */
    public static MultiWindowListener mMultiWindowListener;

    public static boolean isCloseBlackBorderOfMultiWindow(Activity activity, boolean is_reverse_open) {
        // isInMultiWindowMode only exists from API level N, so older devices are always reported
        // as not matching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        if (activity.isInMultiWindowMode()) {
            // 获取当前界面的View对象
            View view = activity.getWindow().getDecorView().getRootView();
            // 获取View对象的位置信息
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // 获取X和Y坐标
            int viewX = location[0];
            int viewY = location[1];
            NgWebviewLog.i(TAG, "viewX: " + viewX);
            NgWebviewLog.i(TAG, "viewY: " + viewY);
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics measures the whole physical display, not just this app's window, so
            // the quarter thresholds are relative to the full screen.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            NgWebviewLog.i(TAG, "isReverseOpen: " + is_reverse_open);
            NgWebviewLog.i(TAG, "screenHeight: " + screenHeight);
            NgWebviewLog.i(TAG, "screenWidth: " + screenWidth);
            // Example on a 2400x1080 landscape display, threshold 600: a window at X 1200 gives
            // true when not reversed and false when reversed, while a window at X 0 gives the
            // opposite.
            if (is_reverse_open) {
                if (screenHeight < screenWidth && viewX < screenWidth / 4) {
                    return true;
                } else if (screenHeight >= screenWidth && viewY < screenHeight / 4) {
                    return true;
                }
            } else {
                if (screenHeight < screenWidth && viewX > screenWidth / 4) {
                    return true;
                } else if (screenHeight >= screenWidth && viewY > screenHeight / 4) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Reads the position just before the next draw, once layout has placed the window, instead of
     * immediately; a match is signalled through mMultiWindowListener rather than returned.
     */
    public static void isCloseBlackBorderOfMultiWindow2(Activity activity, boolean is_reverse_open) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;

        }
        if (activity.isInMultiWindowMode()) {
            // 获取当前界面的View对象
            View view = activity.getWindow().getDecorView();

            // 获取View对象的位置信息
            int[] location = new int[2];

            // 使用ViewTreeObserver来获取窗口内的位置信息
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getRootView().getLocationOnScreen(location);
                    // 获取X和Y坐标
                    int viewX = location[0];
                    int viewY = location[1];
                    NgWebviewLog.i(TAG, "viewX: " + viewX);
                    NgWebviewLog.i(TAG, "viewY: " + viewY);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                    int screenHeight = metrics.heightPixels;
                    int screenWidth = metrics.widthPixels;
                    NgWebviewLog.i(TAG, "isReverseOpen: " + is_reverse_open);
                    NgWebviewLog.i(TAG, "screenHeight: " + screenHeight);
                    NgWebviewLog.i(TAG, "screenWidth: " + screenWidth);
                    if (is_reverse_open) {
                        if (screenHeight < screenWidth && viewX < screenWidth / 4) {
                            mMultiWindowListener.handleMultiWindow();
                        } else if (screenHeight >= screenWidth && viewY < screenHeight / 4) {
                            mMultiWindowListener.handleMultiWindow();
                        }
                    } else {
                        if (screenHeight < screenWidth && viewX > screenWidth / 4) {
                            mMultiWindowListener.handleMultiWindow();
                        } else if (screenHeight >= screenWidth && viewY > screenHeight / 4) {
                            mMultiWindowListener.handleMultiWindow();
                        }
                    }
                    // 移除OnPreDrawListener
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }
}
