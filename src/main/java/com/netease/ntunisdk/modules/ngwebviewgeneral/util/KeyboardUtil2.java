/*
 * Detects the soft keyboard by watching layout passes of a WebView's root frame and resizes the
 * WebView to fit the part of the window still visible, then tells a listener the keyboard went up
 * or down. assistActivity builds an instance whose constructor registers a global layout listener.
 * Every layout pass runs possiblyResizeChildOfContent, which compares the visible display frame
 * with the root view height and picks a target height. It adjusts that height from values pushed
 * in earlier through the setters, then hands it to setWebViewHeight. release unregisters the
 * listener and drops every view and activity reference, after which no more resizing happens.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds per-WebView keyboard state, so each instance should be paired with one root frame and
 * released when that frame goes away.
 */
public class KeyboardUtil2 {
    private static final String TAG = "KeyboardUtil";

    private WebView mUniWv;
    private NgWebviewProxy2.KeyboardListener mKeyboardListener;
    private FrameLayout mUniWvRootView;
    /**
     * Visible height seen at the last handled layout pass; 0 means nothing has been measured since
     * creation or the last rotation.
     */
    private int usableHeightPrevious;
    private Activity mGameActivity;
    private RelativeLayout mTopNavigationBar;
    /**
     * Starts at 0, which matches neither portrait nor landscape, so the first layout pass is
     * always treated as an orientation change and only records the orientation.
     */
    private int mLastOrientation = 0;
    /**
     * Read only for the 24018RPACC model when full screen, as the height to snap back to.
     */
    private int mFullScreenHeight;
    /**
     * Subtracted from the keyboard-up height only in portrait, full screen, when the config
     * reports a cutout.
     */
    private int blackBorderHeight = 0;
    private boolean isPortrait = false;
    private boolean mIsFullScreen;
    private boolean isHideNavigationBarByWeb = false;
    private WebViewConfig mWebViewConfig = null;

    public void setBlackBorderHeight(int blackBorderHeight) {
        this.blackBorderHeight = blackBorderHeight;
    }

    public void setFullScreenHeight(int fullScreenHeight) {
        this.mFullScreenHeight = fullScreenHeight;
    }

    public void setHideNavigationBarByWeb(boolean hide) {
        this.isHideNavigationBarByWeb = hide;
    }

    public void setWebViewConfig(WebViewConfig mWebViewConfig) {
        this.mWebViewConfig = mWebViewConfig;
    }

    public void setPortrait(boolean portrait) {
        this.isPortrait = portrait;
    }

    /**
     * Runs on every global layout of the root frame, which includes the passes caused by the
     * keyboard opening or closing and by this class's own requestLayout calls.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    /**
     * Lets the hide branch restore the WebView and call down() once per keyboard session instead
     * of on every layout pass below the threshold.
     */
    private AtomicBoolean isKeyboardUp = new AtomicBoolean();

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }

    private KeyboardUtil2(Activity activity, FrameLayout uniWvRootView, WebView uniWv,
                          NgWebviewProxy2.KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
        mUniWv = uniWv;
        mUniWvRootView = uniWvRootView;
        mGameActivity = activity;
        // The listener and navigation bar lookup are skipped when the frame or its observer is
        // unusable; such an instance never reacts to layout changes.
        if (mUniWvRootView != null && mUniWvRootView.getViewTreeObserver() != null && mUniWvRootView.getViewTreeObserver().isAlive()) {
            mUniWvRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            mTopNavigationBar = uniWvRootView.findViewById(R.id.top_navigation_bar);
        }
    }

    public static KeyboardUtil2 assistActivity(Activity activity, FrameLayout uniWvRootView, WebView uniWv,
                                               NgWebviewProxy2.KeyboardListener keyboardListener) {
        NgWebviewLog.d(TAG, "assistActivity...");
        return new KeyboardUtil2(activity, uniWvRootView, uniWv, keyboardListener);
    }

    private void possiblyResizeChildOfContent() {
        try {
            if (mGameActivity == null || mUniWvRootView == null) {
                NgWebviewLog.e(TAG, "possiblyResizeChildOfContent mGameActivity or mUniWvRootView is null");
                return;
            }
            // Rotation changes both the root height and the visible frame, so comparing them in
            // the same pass could report a keyboard that isn't there; the pass is skipped and the
            // next one measures fresh.
            int currentOrientation = mGameActivity.getResources().getConfiguration().orientation;
            // 屏幕旋转时重置usableHeightPrevious值
            if (currentOrientation != mLastOrientation) {
                mLastOrientation = currentOrientation;
                usableHeightPrevious = 0;
                return;
            }
            int usableHeightNow = this.computeUsableHeight();
            NgWebviewLog.d(TAG, "usableHeightNow: " + usableHeightNow);
            // Only a change in visible height triggers work, so the resize and requestLayout below
            // do not cause an endless chain of layout callbacks.
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mUniWvRootView.getRootView().getHeight();
                NgWebviewLog.d(TAG, "usableHeightSansKeyboard: " + usableHeightSansKeyboard);
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                NgWebviewLog.d(TAG, "heightDifference: " + heightDifference);
                // Keyboard counts as shown when it hides more than a quarter of the root height.
                // Example: root 2400, visible 1400, difference 1000 > 600, so shown; a 150 px
                // shrink is below 600 and treated as hidden.
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard show
                    isKeyboardUp.set(true);
                    // usableHeightSansKeyboard - heightDifference equals usableHeightNow, so every
                    // branch below starts from the visible height and only adds or subtracts
                    // corrections.
                    if (isPortrait && mWebViewConfig != null) {
                        int computeUsableBlackBorderHeight = 0;
                        // Example: visible 1400, cutout full screen with blackBorderHeight 80,
                        // model not in the list: height 1400 - 80 = 1320.
                        if (mWebViewConfig.isHasCutout() && mIsFullScreen) {
                            computeUsableBlackBorderHeight = blackBorderHeight;
                        }
                        boolean isHandleStatusBarHeight = false;
                        // A fixed list of Build.MODEL values gets the status bar height added
                        // back; any other model adds nothing.
                        if ("V1901A".equals(Build.MODEL)) {
                            isHandleStatusBarHeight = true;
                        } else if ("V1934A".equals(Build.MODEL)) {
                            isHandleStatusBarHeight = true;
                        } else if ("Pixel 7".equals(Build.MODEL)) {
                            isHandleStatusBarHeight = true;
                        } else if ("PBAT00".equals(Build.MODEL)) {
                            isHandleStatusBarHeight = true;
                        } else if ("MI 6".equals(Build.MODEL)) {
                            isHandleStatusBarHeight = true;
                        }
                        int computeUsableStatusBarHeight = 0;
                        if (isHandleStatusBarHeight) {
                            computeUsableStatusBarHeight = getStatusBarHeight(mGameActivity);
                        }
                        NgWebviewLog.d(TAG, "possiblyResizeChildOfContent() computeUsableBlackBorderHeight: " + computeUsableBlackBorderHeight);
                        setWebViewHeight(usableHeightSansKeyboard - heightDifference - computeUsableBlackBorderHeight + computeUsableStatusBarHeight, false);
                    } else {
                        if (mIsFullScreen) {
                            boolean isHandleStatusBarHeight = "MI 6".equals(Build.MODEL);
                            int computeUsableStatusBarHeight = 0;
                            if (isHandleStatusBarHeight) {
                                computeUsableStatusBarHeight = getStatusBarHeight(mGameActivity);
                            }
                            setWebViewHeight(usableHeightSansKeyboard - heightDifference + computeUsableStatusBarHeight, false);

                        } else {
                            int navigationBarHeight = 0;
                            // In draggable mode the top navigation bar sits inside the frame, so
                            // its measured height is taken off unless the web page hid it or the
                            // config turns it off.
                            if (mWebViewConfig != null && mWebViewConfig.isDraggable()) {
                                if (!isHideNavigationBarByWeb) {
                                    if (mWebViewConfig.isNavigationBarVisible()) {
                                        if (mTopNavigationBar != null) {
                                            navigationBarHeight = mTopNavigationBar.getHeight();
                                        }
                                    }
                                }
                                NgWebviewLog.d(TAG, "possiblyResizeChildOfContent() navigationBarHeight: " + navigationBarHeight);
                                setWebViewHeight(usableHeightSansKeyboard - heightDifference - navigationBarHeight, false);
                            } else {
                                boolean isHandleStatusBarHeight = "MI 6".equals(Build.MODEL);
                                int computeUsableStatusBarHeight = 0;
                                if (isHandleStatusBarHeight) {
                                    computeUsableStatusBarHeight = getStatusBarHeight(mGameActivity);
                                }
                                setWebViewHeight(usableHeightSansKeyboard - heightDifference + computeUsableStatusBarHeight, false);
                            }
                        }
                    }
                    // Called on every visible-height change while the keyboard is over the
                    // threshold, not only on the first, for example when the keyboard itself
                    // changes height.
                    mKeyboardListener.up();
                } else {
                    // Below the threshold with no keyboard recorded, nothing is resized and no
                    // callback fires.
                    if (isKeyboardUp.get()) {
                        isKeyboardUp.set(false);
                        setWebViewHeight(usableHeightNow, true);
                        mKeyboardListener.down();
                    }
                }
                mUniWvRootView.requestLayout(); // 调整布局
                // Updated only when the height changed, keeping the comparison at the top against
                // the last value actually handled.
                usableHeightPrevious = usableHeightNow;
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "possiblyResizeChildOfContent Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the height of the window area not covered by system UI or the keyboard; with no root
     * frame the rect stays empty and the result is 0.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        if (mUniWvRootView != null) {
            mUniWvRootView.getWindowVisibleDisplayFrame(r);
        }
        return (r.bottom - r.top);
    }


    /**
     * isDown restores MATCH_PARENT and ignores newHeight; otherwise newHeight becomes an explicit
     * pixel height.
     */
    private void setWebViewHeight(int newHeight, boolean isDown) {
        try {
            NgWebviewLog.d(TAG, "setWebViewHeight...");
            NgWebviewLog.d(TAG, "Device Model： " + Build.MODEL);
            NgWebviewLog.d(TAG, "mFullScreenHeight： " + mFullScreenHeight);
            NgWebviewLog.d(TAG, "mIsFullScreen： " + mIsFullScreen);
            NgWebviewLog.d(TAG, "newHeight： " + newHeight);
            if (mUniWv != null) {
                ViewGroup.LayoutParams layoutParams = mUniWv.getLayoutParams();
                if (isDown) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (!mIsFullScreen) {
                    layoutParams.height = newHeight;
                } else {
                    // For this one model in full screen, a height above 80 percent of
                    // mFullScreenHeight snaps to the full height. Example: full 2400, newHeight
                    // 2000 > 1920 gives 2400; 1200 stays 1200.
                    if ("24018RPACC".equals(Build.MODEL)) {
                        if (newHeight > (mFullScreenHeight * 0.8)) {
                            layoutParams.height = mFullScreenHeight;
                        } else {
                            layoutParams.height = newHeight;
                        }
                    } else {
                        layoutParams.height = newHeight;
                    }

                }
                if (mUniWv == null) {
                    return;
                }
                mUniWv.setLayoutParams(layoutParams);
                mUniWv.requestLayout();
            } else {
                NgWebviewLog.e(TAG, "setWebViewHeight mUniWv is null...");
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "setWebViewHeight Exception: " + e.getMessage());
        }
    }

    /**
     * The listener is removed before the fields are cleared because removal needs the frame's
     * observer. After release, setters still store values but no layout callback reaches this
     * instance.
     */
    public void release() {
        if (mUniWvRootView != null && onGlobalLayoutListener != null) {
            ViewTreeObserver viewTreeObserver = mUniWvRootView.getViewTreeObserver();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                // The shorter-named removal method exists from Jelly Bean on; older releases only
                // have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            }
        }
        mKeyboardListener = null;
        mUniWvRootView = null;
        mUniWv = null;
        onGlobalLayoutListener = null;
        mGameActivity = null;
        mWebViewConfig = null;
    }

    /**
     * Reads the platform status_bar_height dimension in pixels. When that resource is missing, an
     * Activity falls back to the decor view frame and any other Context gets 0.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        NgWebviewLog.d(TAG, "getStatusBarHeight resourceId: " + resourceId);
        if (resourceId > 0) {
            NgWebviewLog.d(TAG, "getStatusBarHeight getDimensionPixelSize: " + context.getResources().getDimensionPixelSize(resourceId));
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            if (context instanceof Activity) {
                return getStatusBarHeightFromDecorView((Activity) context);
            } else {
                return 0;
            }
        }
    }

    /**
     * Takes the top of the decor view's visible frame as the status bar height, since that is how
     * far the visible area starts below the screen top.
     */
    private static int getStatusBarHeightFromDecorView(Activity activity) {
        final Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        NgWebviewLog.d(TAG, "getStatusBarHeightFromDecorView rect.top: " + rect.top);
        return rect.top;
    }
}
