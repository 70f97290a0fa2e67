package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click coming within half a second of the one before.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    protected abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS && lastClick >= 0) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    public View.OnClickListener build() {
        return this;
    }
}
