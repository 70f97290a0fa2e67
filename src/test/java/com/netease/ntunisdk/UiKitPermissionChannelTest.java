/*
 * Drives the permission-request path of the UI kit channel under Robolectric. Each test sends a
 * requestPermission JSON through extendFunc, then checks three things: which prompt dialog
 * appeared, what the shadow activity asked Android for, and the status in the newest answer. The
 * helpers run in a fixed order: request sends and idles, prompt checks the latest dialog's text,
 * and allowAndExpectSystemRequest presses allow and checks request code 1009. After that the test
 * passes the system's verdict to sdkOnRequestPermissionsResult itself. uiKit, answers, activity,
 * idle, json and lastAnswer come from UiKitChannelTestBase.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import netease.permission.sdk.R;
import netease.permission.sdk.dialog.UIOneBtnPermissionDialog;
import netease.permission.sdk.dialog.UITwoBtnPermissionDialog;

/** UNI-UIKIT-PERM: requestPermission with its rationale prompts; granted, denied and never-ask-again come back. */
public class UiKitPermissionChannelTest extends UiKitChannelTestBase {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * firstText is the text of the first prompt, retryText the text of the prompt shown after a
     * denial with rationale, and positiveText the label of the allow button. Idling afterwards
     * lets the dialog work that the channel posts run before any assertion looks for it.
     */
    private void request(String permission) {
        uiKit.extendFunc(json("methodId", "requestPermission", "permissionName", permission,
                "firstText", "需要相机拍摄头像", "retryText", "没有相机无法拍摄头像", "positiveText", "去允许"));
        idle();
    }

    private String status() {
        // The status comes from the result object of the newest answer the channel sent, so it
        // always reflects the last callback only.
        return lastAnswer().optJSONObject("result").optString("status");
    }

    private UITwoBtnPermissionDialog prompt(String expectedText) {
        // This fails unless the newest dialog is a showing two-button prompt whose content view
        // holds exactly the expected text. It returns the dialog cast, so callers can press its
        // buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UITwoBtnPermissionDialog);
        assertTrue(dialog.isShowing());
        assertEquals(expectedText, ((TextView) dialog.findViewById(R.id.netease_uikit_sdk__dialog_ui_content)).getText().toString());
        return (UITwoBtnPermissionDialog) dialog;
    }

    /** The prompt's "allow" asks Android for the permission with request 1009. */
    private void allowAndExpectSystemRequest(Dialog prompt) {
        // The one-button prompt has no positive button, so findViewById returns null there and the
        // single button is clicked instead; this lets one helper serve both prompt kinds.
        View allow = prompt.findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_positive);
        (allow != null ? allow : prompt.findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn)).performClick();
        idle();
        // Only the first requested permission is checked, because each request here names CAMERA
        // alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1009, asked.requestCode);
        assertEquals(CAMERA, asked.requestedPermissions[0]);
    }

    @Test
    public void alreadyGrantedComesBackAtOnce() {
        // The permission is granted before the request, so the channel must answer onPermissionGet
        // with no prompt at all.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        request(CAMERA);
        assertEquals("onPermissionGet", status());
    }

    @Test
    public void promptThenSystemGrant() {
        request(CAMERA);
        UITwoBtnPermissionDialog prompt = prompt("需要相机拍摄头像");
        assertEquals("去允许", ((TextView) prompt.findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_positive)).getText().toString());
        allowAndExpectSystemRequest(prompt);
        // The grant must add exactly one answer; a missing or doubled callback breaks the count +
        // 1 check.
        int count = answers.size();
        // The system's verdict is delivered by hand with the same code 1009 that the prompt's
        // request used, so the channel can match it to the pending request.
        uiKit.sdkOnRequestPermissionsResult(1009, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(count + 1, answers.size());
        assertEquals("onPermissionGet", status());
        assertEquals("requestPermission", lastAnswer().optString("methodId"));
    }

    @Test
    public void deniedOnceShowsRetryPromptThenRefusal() {
        request(CAMERA);
        allowAndExpectSystemRequest(prompt("需要相机拍摄头像"));
        // With shouldShowRequestPermissionRationale true, a denial counts as an ordinary refusal,
        // so the channel shows the retry prompt carrying retryText.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        uiKit.sdkOnRequestPermissionsResult(1009, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        UITwoBtnPermissionDialog retry = prompt("没有相机无法拍摄头像");
        // Pressing the negative button of the retry prompt both closes it and ends the request as
        // onPermissionDenied.
        retry.findViewById(R.id.netease_uikit_sdk__dialog_ui_btn_negative).performClick();
        idle();
        assertFalse(retry.isShowing());
        assertEquals("onPermissionDenied", status());
    }

    @Test
    public void deniedWithoutRationaleIsNeverAskAgain() {
        request(CAMERA);
        allowAndExpectSystemRequest(prompt("需要相机拍摄头像"));
        // Rationale is left false here, so the same denial is read as never-ask-again instead of
        // producing a retry prompt.
        uiKit.sdkOnRequestPermissionsResult(1009, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onPermissionNeverAskAgain", status());

        // Asked before and no rationale: the next request answers at once, with no prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        request(CAMERA);
        assertEquals("onPermissionNeverAskAgain", status());
        // The latest dialog is the very same object as before the second request, which proves no
        // new prompt was built.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsScreensForWriteSettingsAndOverlay() {
        // Neither is allowed yet on this device.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the app-op check for write-settings fail; together with
        // canDrawOverlays false, both special permissions must be sent to their settings screens
        // rather than to a runtime request.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        request(Manifest.permission.WRITE_SETTINGS);
        // The settings screen is started for result with the same code 1009. Its data URI is
        // "package:" plus this app's name, so the screen opens on this app.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(1009, settings.requestCode);
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // The overlay permission takes the same route, to the overlay settings screen with code
        // 1009.
        request(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1009, overlay.requestCode);
    }

    @Test
    public void propsChooseTheOneButtonPrompt() {
        // Setting UI_KIT_FIRST_TWO_BTN to "0" switches the first prompt to the one-button dialog,
        // whose single button carries positiveText and still leads to the system request.
        SdkMgr.getInst().setPropStr("UI_KIT_FIRST_TWO_BTN", "0");
        request(CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UIOneBtnPermissionDialog);
        assertEquals("去允许", ((TextView) dialog.findViewById(R.id.netease_uikit_sdk__dialog_ui_one_btn)).getText().toString());
        allowAndExpectSystemRequest(dialog);
    }

    @Test
    public void badRequestsAreRefusedWithAReason() {
        // These answers are checked without idling, so the refusals come back synchronously. A
        // request without firstText is a Parameter exception.
        uiKit.extendFunc(json("methodId", "requestPermission", "permissionName", CAMERA));
        assertEquals("Parameter exception", status());
        // An unknown permission name is also a Parameter exception even with firstText present.
        // INTERNET, an Android install-time permission, instead gives Permission invalid
        // exception.
        uiKit.extendFunc(json("methodId", "requestPermission", "permissionName", "com.example.permission.X", "firstText", "x"));
        assertEquals("Parameter exception", status());
        uiKit.extendFunc(json("methodId", "requestPermission", "permissionName", "android.permission.INTERNET", "firstText", "x"));
        assertEquals("Permission invalid exception", status());
    }
}
