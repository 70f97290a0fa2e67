package com.netease.mpay.view.content;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view a pay page shows over its own content; destroy takes it off the screen.
 */
public class PayContentView {
    private final View view;

    public PayContentView(View view) {
        this.view = view;
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
