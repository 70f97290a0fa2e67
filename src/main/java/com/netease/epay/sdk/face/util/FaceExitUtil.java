/*
 * Keeps a list of the face check's open screens and ends the check. finishFace finishes every
 * listed screen and then the caller's activity, if any. It then hands code and msg to the "face"
 * controller as a BaseEvent, or to ExitUtil.failCallback when no such controller is running. A
 * screen stays listed until unRegActivity removes it; finishFace does not clear the list.
 */
package com.netease.epay.sdk.face.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends the face check: its open screens close and the "face" controller gets the code.
 */
public class FaceExitUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void regActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void unRegActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishFace(FragmentActivity activity, String code, String msg) {
        List<Activity> open;
        synchronized (FaceExitUtil.class) {
            // The loop walks a copy taken under the lock, so regActivity and unRegActivity calls
            // made meanwhile cannot change the list being iterated.
            open = new ArrayList<>(activities);
        }
        for (Activity a : open) {
            a.finish();
        }
        if (activity != null) {
            activity.finish();
        }
        BaseFaceController controller = (BaseFaceController) ControllerRouter.getController("face");
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, activity));
        } else {
            ExitUtil.failCallback(code, msg);
        }
    }
}
