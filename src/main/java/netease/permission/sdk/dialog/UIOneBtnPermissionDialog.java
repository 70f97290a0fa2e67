/*
 * Non-cancelable permission prompt with one message and one confirm button. onCreate sets up the
 * window, inflates the layout, looks up the views, attaches the confirm handler and applies skin
 * styling. So every setter that touches a view works only after the dialog has been created or
 * shown. Confirming calls allow on the listener given to setCallback, if there is one, then
 * dismisses. onStop clears the UI-dialog and checkbox listeners held by ListenerUtils.
 */
package netease.permission.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import netease.permission.sdk.PermissionUtils;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.callback.CheckboxListener;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.UIDialogListener;
import netease.permission.sdk.skin.SkinManager;

public class UIOneBtnPermissionDialog extends Dialog {

    private LinearLayout rootView;
    protected TextView messageView;
    private ImageView backgroundView;
    protected TextView confirmButton;
    private RelativeLayout contentLayout;
    /**
     * Held by this dialog, unlike the checkbox listener kept in ListenerUtils; onStop does not
     * clear it.
     */
    private UIDialogListener listener;

    public UIOneBtnPermissionDialog(Context context) {
        super(context);
    }

    /**
     * Typeface and accent text colours change only with skins enabled; the button and popup
     * backgrounds are always set through SkinManager.
     */
    private void applySkin() {
        if(SkinManager.getInstance().isSkinEnabled()) {
            SkinManager.getInstance().applyTypeface(contentLayout);
            SkinManager.getInstance().setPermissionAccentTextColors(getContext(), messageView, confirmButton);
        }
        SkinManager.getInstance().setPermissionButton02Background(getContext(), confirmButton);
        SkinManager.getInstance().setPermissionPopupBackground(getContext(), backgroundView);
    }

    private void setupDialog() {
        initViews();
        applySkin();
        setupExtra();
    }

    private void setupExtra() {

    }

    private void setButtonListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.allow();
                dismiss();
            }
        });
    }

    protected void initViews() {
        contentLayout = findViewById(R.id.netease_uikit_sdk__dialog_ui_one_button_rl);
        backgroundView = findViewById(R.id.netease_uikit_sdk__dialog_ui_one_button_bg);
        rootView = findViewById(R.id.netease_uikit_sdk__dialog_ui_one_button_rootview);
        messageView = findViewById(R.id.netease_uikit_sdk__dialog_ui_one_button_content);
        confirmButton = findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn);
        setTypeOneButton();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Comes before setContentView, since window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netease_uikit_sdk__dialog_ui_one_btn);
        // Applied at creation, so a setDialogCancelable call made before show is overridden; call
        // it afterwards to change this.
        setCancelable(false);
        setupDialog();
    }

    @Override
    protected void onStop() {
        ListenerUtils.getInstance().releaseUIDialogListener();
        ListenerUtils.getInstance().releaseCheckboxListener();
        super.onStop();
    }

    /**
     * Same effect as setButtonText.
     */
    public void setBtnText(String btnText) {
        confirmButton.setText(btnText);
    }

    public void setButtonText(String text) {
        this.confirmButton.setText(text);
    }

    public void setButtonTextColor(int color) {
        this.confirmButton.setTextColor(color);
    }

    public void setCallback(UIDialogListener listener) {
        this.listener = listener;
    }

    public void setCheckboxCallback(CheckboxListener listener) {
        ListenerUtils.getInstance().setCheckboxListener(listener);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Wraps the translated permission names in a fixed Chinese sentence that asks the user to let
     * the game access them.
     */
    public void setMessage(String[] permissions) {
        String info = "";
        info = PermissionUtils.translateLanguage(getContext(), permissions);
        info = "允许游戏访问您的" + info + "。";
        setMessage(info);
    }

    public void setMessageText(String text) {
        this.messageView.setText(text);
    }

    public void setMessageTextColor(int color) {
        this.messageView.setTextColor(color);
    }

    /**
     * Only attaches the confirm click listener; initViews calls it.
     */
    public void setTypeOneButton() {
        setButtonListener();
    }
}
