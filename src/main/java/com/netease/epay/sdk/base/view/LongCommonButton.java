/*
 * The SDK's wide main button.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Adds nothing to Button: both constructors pass straight through, so the look comes only from
 * layout attributes and styles.
 */
public class LongCommonButton extends Button {
    public LongCommonButton(Context context) {
        super(context);
    }

    public LongCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
