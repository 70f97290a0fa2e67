/*
 * Wraps one Android Dialog whose content view a subclass builds and whose window size the subclass
 * supplies. The dialog and its bound view are static, so all instances share them: constructing
 * any instance replaces the shared dialog, and destroy clears it for all. show and
 * showOfConfirmAndCancelDialog recreate the dialog if needed, bind a view once, size the window
 * and show it. dismiss hides the dialog but keeps the view, so the next show reuses it.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;

/**
 * Dialog基类
 * 部分接口需实现者根据实际情况进行实现
 *
 */
public abstract class BaseDialog {

    /**
     * Static, so every subclass instance shares it; the most recent constructor or ensureDialog
     * call decides which Dialog is used.
     */
    protected static Dialog mDialog;
    protected Context mContext;
    /**
     * Screen size in pixels, read once at construction; later rotation does not update it.
     */
    protected int mScreenWidth, mScreenHeight;
    protected static View mDialogView;

    public BaseDialog(Context context) {
        //规定Dialog样式主题
        mContext = context;
        mDialog = new Dialog(mContext, R.style.uni_wv_dialog);
        mDialogView = null;
        mDialog.setCanceledOnTouchOutside(false);
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight = display.heightPixels;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Rebuilds the dialog after destroy has set it to null, with the same theme and outside-touch
     * rule as the constructor, so show calls after destroy still work.
     */
    private void ensureDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.uni_wv_dialog);
            mDialog.setCanceledOnTouchOutside(false);
            mDialogView = null;
        }
    }

    /**
     * 初始化Dialog资源文件
     */
    protected abstract View initDialogView();

    protected abstract View initDialogViewOfOnClickListener(View.OnClickListener onSureClickListener
            , View.OnClickListener onCancelClickListener);

    public void show() {
        ensureDialog();
        // A bound view is reused as it is. The subclass builder runs again only after destroy
        // or a new instance clears it.
        if (mDialogView != null) {

        } else {
            // If the builder returns null, no view is bound and the window keeps its default size,
            // but the dialog is still shown.
            if (initDialogView() == null) {

            } else {
                mDialogView = initDialogView();
                mDialog.setContentView(mDialogView);
                //绑定布局后再修改窗口尺寸
                updateDialogWindowAttributes();
            }
        }
        mDialog.show();
    }

    public void showOfConfirmAndCancelDialog(View.OnClickListener onSureClickListener
            , View.OnClickListener onCancelClickListener) {
        ensureDialog();
        if (mDialogView != null) {

        } else {
            if (initDialogViewOfOnClickListener(onSureClickListener, onCancelClickListener) == null) {

            } else {
                mDialogView = initDialogViewOfOnClickListener(onSureClickListener, onCancelClickListener);
                mDialog.setContentView(mDialogView);
            }
        }
        // Runs on every call, even when the view is reused, so size values changed by the subclass
        // between shows take effect.
        updateDialogWindowAttributes();
        mDialog.show();
    }

    /**
     * 按子类给出的宽高更新对话框窗口尺寸
     */
    public void updateDialogWindowAttributes() {
        // getWindow can return null, and then the size is left unchanged.
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // The values go straight into the window params, so a subclass may return pixel sizes or
        // the MATCH_PARENT and WRAP_CONTENT constants.
        layoutParams.width = getDialogWidth();
        layoutParams.height = getDialogHeight();
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * 设置Dialog的宽
     */
    protected abstract int getDialogWidth();

    /**
     * 设置Dialog的高
     */
    protected abstract int getDialogHeight();

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog == null) {
            return;
        }
        if (!mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();
    }

    /**
     * Dialog销毁，清理操作
     */
    public void destroy() {
        // Dismisses first so a visible window is closed before the reference is dropped.
        this.dismiss();
        mDialog = null;
        mDialogView = null;
    }

}
