/*
 * Builds the save-image confirmation dialog on top of BaseDialog by inflating a shared confirm
 * layout, hiding its first text line and filling the rest from LanguageUtil strings. The cancel
 * and sure text views get the caller's listeners through a touch handler that dims their text
 * while pressed, and the dialog size comes from dimension resources.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

public class SaveImageConfirmDialog extends BaseDialog{

    /**
     * Each button name is joined with "_tv" and resolved at runtime by ResIdReader, so these
     * values must match the layout ids cancel_tv and sure_tv.
     */
    private static final String RES_ID_CANCEL = "cancel";
    private static final String RES_ID_SURE = "sure";

    /**
     * White text normally; the pressed color adds a 0x80 alpha, so the text shows at about half
     * opacity while a finger is down.
     */
    private final int mTextColor;
    private final int mPressTextColor;

    public SaveImageConfirmDialog(Context context) {
        super(context);
        mTextColor=Color.parseColor("#ffffff");
        mPressTextColor=Color.parseColor("#80ffffff");
    }

    @Override
    protected View initDialogView() {
        NgWebviewLog.d("SaveImageConfirmDialog: ", "initDialogView");
        return null;
    }

    @Override
    protected View initDialogViewOfOnClickListener(final View.OnClickListener confirmClickListener, final View.OnClickListener cancelClickListener) {
        NgWebviewLog.d("SaveImageConfirmDialog: ", "initDialogViewOfOnClickListener");
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_confirm_dialog, null);
        TextView confirm1Tv = dialogView.findViewById(R.id.confirm1_tv);
        TextView confirm2Tv = dialogView.findViewById(R.id.confirm2_tv);
        TextView cancelTv = dialogView.findViewById(R.id.cancel_tv);
        TextView sureTv = dialogView.findViewById(R.id.sure_tv);
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the title line below
        // keeps its place.
        confirm1Tv.setVisibility(View.INVISIBLE);
        confirm2Tv.setText(LanguageUtil.saveImageTittle);
        cancelTv.setText(LanguageUtil.saveImageCancel);
        sureTv.setText(LanguageUtil.saveImageSure);
        // The cancel and sure buttons use the same handler and differ only in the id name and the
        // listener they fire.
        setOnclickListener(dialogView, RES_ID_CANCEL, cancelClickListener);
        setOnclickListener(dialogView, RES_ID_SURE, confirmClickListener);
        return dialogView;
    }

    // Looks up the "<btnName>_tv" view, tints it while pressed and fires the listener on release
    private void setOnclickListener(View dialogView,String btnName, final View.OnClickListener clickListener){
        final TextView textView=dialogView.findViewById(ResIdReader.getId(mContext, btnName + "_tv"));
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE return true so the view keeps getting the gesture; only UP
                // restores the color and fires the listener, and other actions return false.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        textView.setTextColor(mPressTextColor);
                        return true;
                    case MotionEvent.ACTION_UP:
                        textView.setTextColor(mTextColor);
                        clickListener.onClick(textView);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected int getDialogWidth() {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_width);
    }

    @Override
    protected int getDialogHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_height);
    }

}
