/*
 * Checks Android runtime permissions and asks the host SDK to request missing ones by sending a
 * JSON command through SdkMgr.ntExtendFunc. The command carries CODE_REQ and the caller's own JSON
 * under jsonFromCcMoment. When a result comes back, checkRequestCode tells whether it answers this
 * request and getOriJsonInput recovers the original input. handleRequestResult then decides
 * whether every permission was granted.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {

    public static final String jsonFromCcMoment = "jsonFromCcMoment";

    /**
     * Reduced modulo 65535, so the code stays below 65535.
     */
    public static final int CODE_REQ = Math.abs(-635658054) % 65535;

    public static boolean checkPermission(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so true is returned without checking;
        // an empty list also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }
        return true;
    }

    public static void requestPermission(String requestChannel, Context context, JSONObject jsonInput, String... permissions)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("methodId", "requestPermission");
        jsonObject.put("channel", "netease_permission_kit");
        jsonObject.put("requestChannel", requestChannel);
        jsonObject.put("requestCode", CODE_REQ);
        // Joins with commas and no spaces, e.g. android.permission.CAMERA and
        // android.permission.RECORD_AUDIO become
        // "android.permission.CAMERA,android.permission.RECORD_AUDIO".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i == 0) {
                sb.append(permissions[i]);
            } else {
                sb.append(",").append(permissions[i]);
            }
        }
        Resources resources = context.getResources();
        // The UNISDK_CCMT_PERMISSION_TIPS property overrides the tips text, with the bundled
        // string resource as fallback.
        String manPermission = SdkMgr.getInst().getPropStr(
                "UNISDK_CCMT_PERMISSION_TIPS",
                resources.getString(R.string.unisdk_ccmt_permission_tips));

        String english_yes = resources.getString(android.R.string.ok);
        String english_no = resources.getString(android.R.string.cancel);
        String manSettingReason = resources.getString(R.string.unisdk_ccmt_permission_to_setting_ression);

        jsonObject.put("permissionName", sb.toString());
        jsonObject.put("positiveText", english_yes);
        jsonObject.put("negativeText", english_no);
        jsonObject.put("firstText", manPermission);
        jsonObject.put("isCallGame", true);
        jsonObject.put("shouldRetry", false);
        jsonObject.put("gotoSetting", true);
        jsonObject.put("gotoSettingReason", manSettingReason);

        jsonObject.put(jsonFromCcMoment, jsonInput);
        SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
    }

    public static JSONObject getOriJsonInput(JSONObject input) throws JSONException {
        return input.getJSONObject(jsonFromCcMoment);
    }

    public static boolean checkRequestCode(JSONObject result) {
        return result.optInt("requestCode") == CODE_REQ;
    }

    public static boolean handleRequestResult(JSONObject result) {
        int respCode = result.optInt("respCode", -1);
        String rets = result.optString("result");
        // A missing respCode defaults to -1, so an absent or non-zero code or an empty result
        // counts as not granted.
        if (respCode != 0 || TextUtils.isEmpty(rets)) {
            return false;
        }

        // result lists one code per permission, and only all zeros means granted: "0,0" gives true
        // and "0,-1" gives false. A non-numeric entry makes parseInt throw.
        String[] ret = rets.split(",");
        if (ret.length > 0) {
            for (String r : ret) {
                if (Integer.parseInt(r) != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
