package com.netease.epay.sdk.base.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * Base of every SDK page. It registers the page with FrameworkActivityManager, locks the
 * orientation to BaseData.screenOrientation when asked (transparent pages that ask to unlock stay
 * unlocked on Android 8.0, which refuses it), then hands over to onCreateSdkActivity. Back on a
 * page of a controller tells the controller the user left (USER_ABORT).
 */
public abstract class SdkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().add(this);
        if (shouldLockScreenOrientation()
                && !(shouldUnlockScreenOrientation() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O)) {
            setRequestedOrientation(BaseData.screenOrientation);
        }
        if (isTransparentStatusBar()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        onCreateSdkActivity(savedInstanceState);
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    protected boolean shouldLockScreenOrientation() {
        return false;
    }

    protected boolean shouldUnlockScreenOrientation() {
        return false;
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * The router key of the controller this page works for, or null.
     */
    public String getControllerAction() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().remove(this);
    }

    @Override
    public void onBackPressed() {
        String key = getControllerAction();
        BaseController controller = key == null ? null : (BaseController) ControllerRouter.getController(key);
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isLandScape() {
        return UiUtil.isLandScape(this);
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * The dimmed background behind the SDK's dialog pages.
     */
    public void setPayDialogBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    /**
     * In landscape a dialog window is as wide as the short side of the screen.
     */
    public void adjustLandLayout(Window window) {
        if (window == null || !UiUtil.isLandScape(this)) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Math.min(UiUtil.getScreenWidthInPixels(this), UiUtil.getScreenHeightInPixels(this));
        window.setAttributes(lp);
    }

    /**
     * Asks for the permissions: held ones go straight to onSDKPermissionGranted, else the system
     * asks and onSDKPermissionGranted / onSDKPermissionDenied follow.
     */
    public void requestSDKPermission(final int requestCode, final String... permissions) {
        String warming = getPermissionWarmingInfo();
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            onSDKPermissionGranted(requestCode);
        } else if (warming == null || warming.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            // the page says why first; its left button gives up, the right one lets the system ask
            final String desc = getSDKPermissionDesc(warming);
            LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return desc;
                }

                @Override
                public String getLeft() {
                    return getSDKPermissionDescLeftBtn();
                }

                @Override
                public String getRight() {
                    return getSDKPermissionDescRightBtn();
                }

                @Override
                public void leftClick() {
                    onSDKPermissionCanceled();
                }

                @Override
                public void rightClick() {
                    ActivityCompat.requestPermissions(SdkActivity.this, permissions, requestCode);
                }
            }), this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            onSDKPermissionCanceled();
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                onSDKPermissionDenied(requestCode, permissions[i]);
                return;
            }
        }
        onSDKPermissionGranted(requestCode);
    }

    protected void onSDKPermissionGranted(int requestCode) {
    }

    protected void onSDKPermissionDenied(int requestCode, String permission) {
    }

    protected void onSDKPermissionCanceled() {
    }

    protected String getPermissionWarmingInfo() {
        return null;
    }

    protected String getSDKPermissionDesc(String permissionDesc) {
        return permissionDesc;
    }

    protected String getSDKPermissionDescLeftBtn() {
        return "取消";
    }

    protected String getSDKPermissionDescRightBtn() {
        return "确定";
    }
}
