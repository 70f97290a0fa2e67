/*
 * A FrameLayout whose only added behaviour is logging each touch event it receives through
 * NgWebviewLog before returning FrameLayout's own result, so touch handling itself is unchanged.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

public class UniWebviewViewGroup extends FrameLayout {
    private static transient /* synthetic */ boolean[] $jacocoData;


    /**
     * The four constructors mirror FrameLayout's and add only coverage recording.
     */
    public UniWebviewViewGroup(Context context) {
        super(context);
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    public UniWebviewViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean[] probes = $jacocoInit();
        probes[1] = true;
    }

    public UniWebviewViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        boolean[] probes = $jacocoInit();
        probes[2] = true;
    }

    public UniWebviewViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        boolean[] probes = $jacocoInit();
        probes[3] = true;
    }

    /**
     * A ViewGroup's onTouchEvent runs only for touches that no child consumed or that it
     * intercepted, so events a child handles are not logged here.
     */
    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniWebviewViewGroup onTouchEvent", "UniWebviewViewGroup event: " + event);
        probes[4] = true;
        boolean onTouchEvent = super.onTouchEvent(event);
        probes[5] = true;
        return onTouchEvent;
    }

    /**
     * Lazily fetches six probe flags from the JaCoCo runtime and caches them for later calls.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-8787088165736986187L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebviewViewGroup", 6);
            $jacocoData = probes;
        }
        return probes;
    }
}
