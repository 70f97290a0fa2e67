package netease.permission.sdk.utils;

import android.content.Context;
import android.view.View;

import netease.permission.sdk.UIKitSDK;

/**
 * Right-to-left drawing: when the kit's RTL switch is on, or the configuration lays out right to left.
 */
public class LayoutDirectionUtils {
    public static boolean isRtl(Context context) {
        if (UIKitSDK.getInstance(context).isEnableRTL()) {
            return true;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
