/*
 * Connects a permission prompt to the system request and to a PermissionListener for one
 * permission. proceed asks the system for the permissions through the SdkUiKit's context, while
 * refuse and cancel both report denial. onNeed, onPermissionDenied and onNeverAskAgain pass on
 * only the first permission name.
 */
package com.netease.ntunisdk;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import static com.netease.ntunisdk.base.UniSdkUtils.d;

import com.netease.ntunisdk.callback.PermissionListener;

import java.lang.ref.WeakReference;

import netease.permission.sdk.PermissionRequest;

import org.json.JSONObject;

public class PermissionRequestActivity implements PermissionRequest {
    private static final String TAG = "UniSDK UiKit";
    /**
     * Weak, so this object does not keep the SdkUiKit alive; proceed does nothing once the
     * reference is cleared.
     */
    public final WeakReference<SdkUiKit> weakTarget;
    private final JSONObject json;
    private String[] PERMISSION_NEED;
    private PermissionListener permissionListener;

    public PermissionRequestActivity(JSONObject json, String[] permissionArray, SdkUiKit sdkUiKit, PermissionListener listener) {
        this.json = json;
        this.PERMISSION_NEED = permissionArray;
        this.weakTarget = new WeakReference<>(sdkUiKit);
        permissionListener = listener;
    }

    @Override
    public void refuse() {
        onPermissionDenied();
    }

    @Override
    public void proceed() {
        final SdkUiKit sdkUiKit = weakTarget.get();
        if (sdkUiKit == null) return;
        // The context must be an Activity or the cast throws; results arrive in that Activity's
        // onRequestPermissionsResult with request code 1009.
        ActivityCompat.requestPermissions((Activity) sdkUiKit.getContext(), PERMISSION_NEED, 1009);
    }

    @Override
    public void cancel() {
        onPermissionDenied();
    }

    public void onNeverAskAgain() {
        if (permissionListener != null) {
            permissionListener.onPermissionNeverAskAgain(PERMISSION_NEED[0]);
        }
        d(TAG, "onNeverAskAgain");
    }

    public void onPermissionDenied() {
        if (permissionListener != null) {
            permissionListener.onPermissionDenied(PERMISSION_NEED[0]);
        }
        d(TAG, "onPermissionDenied");
    }

    public void onNeed() {
        if (permissionListener != null) {
            permissionListener.onPermissionGet(PERMISSION_NEED[0]);
        }
        d(TAG, "onNeed");
    }
}
