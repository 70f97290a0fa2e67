/*
 * Shows a non-cancelable permission prompt with a message and two buttons, and forwards the user's
 * choice to a UIDialogListener. onCreate inflates the layout and runs initDialog. initDialog binds
 * the views, wires both button clicks and then applies the skin. The text setters work only after
 * that, because the views are looked up there. Either button reports to the callback set through
 * setCallback and then closes the dialog, and when the dialog stops it clears the listener slot
 * held in ListenerUtils, not its own callback field.
 */
package netease.permission.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import netease.permission.sdk.PermissionUtils;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.UIDialogListener;
import netease.permission.sdk.skin.SkinManager;

public class UITwoBtnPermissionDialog extends Dialog {
    /**
     * Null until onCreate has run bindViews, like every view field here.
     */
    protected TextView messageView;

    protected TextView negativeButton;

    protected TextView positiveButton;
    private View dividerLine;
    private ImageView buttonBackground;
    /**
     * Set only through setCallback and may stay null, in which case the buttons just close the
     * dialog, and the negative one still shows its toast.
     */
    private UIDialogListener callback;
    private LinearLayout rootLayout;
    private RelativeLayout buttonLayout;

    public UITwoBtnPermissionDialog(Context context) {
        super(context);
    }

    private void applySkin() {
        // The button area, texts and divider are reskinned only when a skin is loaded. The button
        // background always gets the popup background.
        if (SkinManager.getInstance().isSkinEnabled()) {
            SkinManager.getInstance().applyTypeface(this.buttonLayout);

            SkinManager.getInstance().setPermissionTextColors(getContext(), messageView, negativeButton, positiveButton);
            SkinManager.getInstance().setPermissionButton02Background(getContext(), positiveButton);
            SkinManager.getInstance().setPermissionButton01Background(getContext(), negativeButton);
            SkinManager.getInstance().setPermissionLineBackground(getContext(), dividerLine);
        }
        SkinManager.getInstance().setPermissionPopupBackground(getContext(), buttonBackground);
    }

    /**
     * Order matters: applySkin reads the fields that bindViews assigns, so skinning first would
     * hand null views to the SkinManager.
     */
    private void initDialog() {
        bindViews();
        applySkin();
        onInitialized();
    }

    private void onInitialized() {
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; an id
     * missing from the layout leaves its field null.
     */
    private void bindViews() {
        buttonLayout = (RelativeLayout) findViewById(R.id.netease_uikit_sdk__dialog_ui_button_rl);
        buttonBackground = (ImageView) findViewById(R.id.netease_uikit_sdk__dialog_ui_button_bg);
        dividerLine = findViewById(R.id.netease_uikit_sdk__divide_line);

        messageView = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_ui_content);
        rootLayout = (LinearLayout) findViewById(R.id.netease_uikit_sdk__dialog_ui_rootview);

        negativeButton = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_negative);
        positiveButton = (TextView) findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_positive);

        setTypeTwoButton();
    }

    private void setButtonListeners() {
        // Handlers are attached only when both buttons were found, so a layout lacking either one
        // gives two buttons that do nothing.
        if ((negativeButton != null) && (positiveButton != null)) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, so it fires while the dialog is still
                    // showing.
                    if (callback != null) {
                        callback.refuse();
                    }

                    // The toast appears whether or not a callback is set.
                    Toast.makeText(v.getContext(), "用户点击拒绝", Toast.LENGTH_LONG).show();

                    dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.allow();
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fully transparent window background (ARGB 0) lets the layout's own background show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netease_uikit_sdk__dialog_ui);
        // Back presses and outside taps do not close the dialog, so only the two buttons can.
        setCancelable(false);
        initDialog();
    }

    @Override
    protected void onStop() {
        // Clears the shared UIDialogListener slot, so ListenerUtils stops forwarding allow, refuse
        // and dismiss to whatever was registered there; this dialog's own callback field is left
        // set.
        ListenerUtils.getInstance().releaseUIDialogListener();
        super.onStop();
    }

    public void setCallback(UIDialogListener callback) {
        this.callback = callback;
    }

    /**
     * Needs messageView bound by onCreate; called before the dialog is created it throws
     * NullPointerException, and the same holds for the other text and color setters.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Turns the permission names in the array into display text through
     * PermissionUtils.translateLanguage and wraps that text in a fixed sentence ending in a full
     * stop.
     */
    public void setMessage(String[] array) {
        String language = PermissionUtils.translateLanguage(getContext(), array);

        String message = "允许游戏访问您的" + language + "。";

        setMessage(message);
    }

    public void setMessageTextColor(int color) {
        messageView.setTextColor(color);
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    public void setNegativeButtonTextColor(int color) {
        negativeButton.setTextColor(color);
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    public void setPositiveButtonTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    /**
     * Only wires the click handlers; bindViews calls it during creation, and a later call replaces
     * them with identical handlers.
     */
    public void setTypeTwoButton() {
        setButtonListeners();
    }
}
