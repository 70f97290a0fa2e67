/*
 * Shows a prompt dialog inflated from one layout: a tap anywhere on the root runs the confirm
 * listener, and a tap on the close view runs the cancel listener. Before calling
 * showOfConfirmAndCancelDialog, callers set CurrentScreenStatus, the per-orientation dialog and
 * close-button sizes and offsets, and an optional background. That call binds the view, sizes the
 * window, then places the close button and applies a rounded background. Portrait values are used
 * only when CurrentScreenStatus equals Configuration.ORIENTATION_PORTRAIT; any other value,
 * including the default 0, selects landscape values.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 跳出提示的Dialog
 *
 */
public class OutJumpDialog extends BaseDialog {
    private static final String TAG = "OutJumpDialog";

    private View dialogRootView;
    private View OJClose;

    public int OJClosePortraitWidth;
    public int OJClosePortraitHeight;
    public int OJCloseLandscapeWidth;
    public int OJCloseLandscapeHeight;

    public int OJClosePortraitX;
    public int OJClosePortraitY;
    public int OJCloseLandscapeX;
    public int OJCloseLandscapeY;

    public int dialogLandscapeWidth;
    public int dialogLandscapeHeight;
    public int dialogPortraitWidth;
    public int dialogPortraitHeight;

    public Drawable outJumpDialogBackground;

    /**
     * Expected to hold a Configuration.ORIENTATION_* value; it is read when the view is built and
     * on each size or close-button update.
     */
    public int CurrentScreenStatus;

    public OutJumpDialog(Context context) {
        super(context);
    }

    @Override
    protected View initDialogView() {
        NgWebviewLog.d(TAG + ": ", "initDialogView");
        return null;
    }

    @Override
    protected View initDialogViewOfOnClickListener(View.OnClickListener onSureClickListener,
                                                   View.OnClickListener onCancelClickListener) {
        NgWebviewLog.d(TAG + ": ", "initDialogViewOfOnClickListener");

        // Kept in dialogRootView for updateDialogBackground and updateDialogCloseButton; it and
        // OJClose stay null until this runs.
        dialogRootView = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_out_jump_dialog, null);
        OJClose = dialogRootView.findViewById(R.id.oj_close);
        dialogRootView.setOnClickListener(onSureClickListener);
        // The orientation offsets chosen below also serve as touch padding, so they must be set
        // before the show call.
        OJClose.setOnClickListener(onCancelClickListener);

        //扩大点击区域
        expandTouchArea(OJClose,
                (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitX : OJCloseLandscapeX),
                (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitY : OJCloseLandscapeY));
        return dialogRootView;
    }

    /**
     * 触摸委托扩大点击区域
     *
     * @param view            目标控件
     * @param XExtraPadding   X方向扩大距离
     * @param YExtraPadding   Y方向扩大距离
     */
    private void expandTouchArea(final View view, final int XExtraPadding, final int YExtraPadding) {
        // The hit rectangle is read in a runnable posted to the parent so it is taken after
        // layout, when it is no longer empty. Example: a hit rect from left 100 to right 148 with
        // XExtraPadding 20 becomes 80 to 168.
        try {
            //确保父布局先绘制
            final View parent = (View) view.getParent();
            if (parent instanceof ViewGroup) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect rect = new Rect();
                            view.getHitRect(rect);
                            //控件上下左右按额外距离扩大
                            rect.top -= YExtraPadding;
                            rect.bottom += YExtraPadding;
                            rect.left -= XExtraPadding;
                            rect.right += XExtraPadding;
                            // Setting it on the parent replaces any earlier TouchDelegate there,
                            // so only this view's area is enlarged within that parent.
                            TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                            //设置Delegate
                            ((ViewGroup) parent).setTouchDelegate(touchDelegate);
                        } catch (Exception e) {
                            NgWebviewLog.e(TAG, "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "expandTouchArea Exception: " + e.getMessage());
        }
    }

    /**
     * 更新对话框背景
     */
    public void updateDialogBackground(Context context) {
        // Needs the view built by initDialogViewOfOnClickListener; before that there is nothing to
        // paint.
        if (dialogRootView == null) {
            NgWebviewLog.d(TAG, "outJumpDialogBackground is not BitmapDrawable, updateDialogBackground failed");
            return;
        }

        if (outJumpDialogBackground != null) {
            NgWebviewLog.d(TAG, "outJumpDialogBackground is BitmapDrawable, updateDialogBackground success");

            // Only bitmap drawables are applied; any other Drawable type leaves the layout's own
            // background in place.
            if (!(outJumpDialogBackground instanceof BitmapDrawable)) {
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) outJumpDialogBackground).getBitmap();
            // Wraps the bitmap so its corners are clipped with a fixed radius of 20 pixels,
            // whatever the screen density.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            //设置圆角半径
            roundedBitmapDrawable.setCornerRadius(20);
            dialogRootView.setBackground(roundedBitmapDrawable);
        } else {
            NgWebviewLog.d(TAG, "outJumpDialogBackground is not BitmapDrawable, updateDialogBackground failed");
        }
    }

    /**
     * 横屏下设置关闭按钮参数
     */
    public void setDialogCloseButtonLocationAndSizeOfLandscape(int width, int height, int x, int y) {
        NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfLandscape...");

        // Only stored here; the values take effect on the next view build or
        // updateDialogCloseButton call.
        OJCloseLandscapeWidth = width;
        OJCloseLandscapeHeight = height;

        OJCloseLandscapeX = x;
        OJCloseLandscapeY = y;
    }

    /**
     * 竖屏下设置关闭按钮参数
     */
    public void setDialogCloseButtonLocationAndSizeOfPortrait(int width, int height, int x, int y) {
        NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfPortrait...");

        OJClosePortraitWidth = width;
        OJClosePortraitHeight = height;

        OJClosePortraitX = x;
        OJClosePortraitY = y;
    }

    @Override
    public void showOfConfirmAndCancelDialog(View.OnClickListener onSureClickListener, View.OnClickListener onCancelClickListener) {
        // super runs first because it inflates the view and sets OJClose and dialogRootView, which
        // both updates below need; they are applied after the dialog is already showing.
        super.showOfConfirmAndCancelDialog(onSureClickListener, onCancelClickListener);
        updateDialogCloseButton();
        updateDialogBackground(mContext);
    }

    public void updateDialogCloseButton() {
        NgWebviewLog.d(TAG, "updateDialogCloseButton...");

        if (OJClose == null) {
            return;
        }

        // The cast requires the close view's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) OJClose.getLayoutParams();
        ip.width = (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitWidth : OJCloseLandscapeWidth);
        ip.height = (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitHeight : OJCloseLandscapeHeight);
        // The X and Y offsets become the right and top margins, placing the button from the
        // top-right corner, and the same values pad its touch area.
        ip.rightMargin = (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitX : OJCloseLandscapeX);
        ip.topMargin = (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitY : OJCloseLandscapeY);

        OJClose.setLayoutParams(ip);
        dialogRootView.invalidate();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Zeroes every size and offset and drops the background. The bound view survives dismiss,
        // so the next show reuses it with whatever values are set again; any left unset stay 0.
        OJClosePortraitWidth = OJClosePortraitHeight = OJCloseLandscapeWidth = OJCloseLandscapeHeight = OJClosePortraitX = OJClosePortraitY = OJCloseLandscapeX = OJCloseLandscapeY = 0;
        dialogLandscapeWidth = dialogLandscapeHeight = dialogPortraitWidth = dialogPortraitHeight = 0;
        if (outJumpDialogBackground != null) {
            outJumpDialogBackground = null;
        }
    }

    @Override
    protected int getDialogWidth() {
        // Read by BaseDialog.updateDialogWindowAttributes; if the fields are still 0 after
        // dismiss, the window gets 0 for this side.
        if (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT) {
            return dialogPortraitWidth;
        } else {
            return dialogLandscapeWidth;
        }
    }

    @Override
    protected int getDialogHeight() {
        // Follows the same orientation rule as getDialogWidth.
        if (CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT) {
            return dialogPortraitHeight;
        } else {
            return dialogLandscapeHeight;
        }
    }
}
