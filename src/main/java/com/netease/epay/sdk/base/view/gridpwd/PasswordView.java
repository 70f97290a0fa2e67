/*
 * LinearLayout base for the password inputs. It adds only a way to hide the soft keyboard for the
 * window this view belongs to.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * Base of the password input views (tagged "GridPasswordView" in their layouts).
 */
public class PasswordView extends LinearLayout {
    public PasswordView(Context context) {
        super(context);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token picks the window whose keyboard is hidden; flag 0 asks for no
            // special hide behaviour.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
