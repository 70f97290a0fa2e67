/*
 * Holds the dialog texts and retry state for requesting a single permission, read from a JSON
 * object. It also owns the PermissionRequestActivity that performs the request and reports results
 * to the listener. Callers read the flags and texts through getters and advance the request count
 * with requestTimesPlus.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.callback.PermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHandler {

    private boolean firstTwoBtn;
    private String firstText;
    private String retryText;
    private String positiveText;
    private String negativeText;
    private String[] permissionArray;
    private PermissionRequestActivity permissionRequestActivity;
    // 此处自行添加、维护了request 次数，需要根据实际情况进行判断是否单纯依赖这套机制
    private int requestTimes;
    private boolean shouldRetry;
    private boolean neverAskAgain;

    PermissionHandler(SdkUiKit sdkUiKit, PermissionListener listener, JSONObject data, boolean firstTwoBtn, boolean shouldRetry) {
        try {
            requestTimes = 0;
            neverAskAgain = false;
            this.firstTwoBtn = firstTwoBtn;
            this.shouldRetry = shouldRetry;
            // getString throws when firstText is absent; the catch then leaves every later field
            // null, including the request activity.
            firstText = data.getString("firstText");
            // Retry text falls back to firstText, and the button labels fall back to 继续 and 取消.
            retryText = data.optString("retryText", firstText);
            positiveText = data.optString("positiveText", "继续");
            negativeText = data.optString("negativeText", "取消");
            // Holds exactly one permission name; optString gives an empty string when the key is
            // missing.
            permissionArray = new String[1];
            permissionArray[0] = data.optString("permissionName");
            permissionRequestActivity = new PermissionRequestActivity(data, permissionArray, sdkUiKit, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean getNeverAskAgain() {
        return neverAskAgain;
    }

    public void setNeverAskAgain(boolean never) {
        neverAskAgain = never;
    }

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    public boolean getFirstTwoBtn() {
        return firstTwoBtn;
    }

    public int getRequestTimes() {
        return requestTimes;
    }

    /**
     * This call is the only thing here that changes the count, and nothing here resets it.
     */
    public void requestTimesPlus() {
        requestTimes += 1;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getRetryText() {
        return retryText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String[] getPermissionArray() {
        return permissionArray;
    }

    public PermissionRequestActivity getPermissionRequestActivity() {
        return permissionRequestActivity;
    }
}
