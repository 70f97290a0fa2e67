/*
 * A root frame layout that measures the time from its construction to its first drawing of
 * children. It reports that time once to SpeedManager under the page's title.
 */
package com.netease.epay.sdk.base.speed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root of a page whose showing time is measured, named by its title.
 */
public class SpeedFrameLayout extends FrameLayout {
    private final String title;
    /**
     * Taken when the view is built, so the time includes layout and the first draw.
     */
    private final long createTime = System.currentTimeMillis();
    private boolean reported;

    public SpeedFrameLayout(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        // The flag makes only the first dispatchDraw report. Later redraws add nothing.
        if (!reported) {
            reported = true;
            SpeedManager.getInstance().record(title, System.currentTimeMillis() - createTime);
        }
    }
}
