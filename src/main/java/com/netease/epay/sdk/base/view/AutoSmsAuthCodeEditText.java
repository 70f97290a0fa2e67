/*
 * The SMS code input of the older SMS layout: a plain numeric input.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoSmsAuthCodeEditText extends EditText {
    public AutoSmsAuthCodeEditText(Context context) {
        super(context);
    }

    public AutoSmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
